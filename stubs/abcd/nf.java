package abcd;

// Stand-in for the host's "Create new project" command (abcd.nf). The patched host hands itself to
// the add-on's hook MainListener.onShowCreateDialog, which shows the add-on's dialog instead of
// the host's.

import com.s1243808733.aide.MainListener;

public class nf {

	public void run() {
		MainListener.onShowCreateDialog(this);
	}
}
