package abcd;

// Stand-in for the host's "Format" command (abcd.FormatAction). The host has no formatter here:
// the add-on formats the file on disk, and this action reloads the current file from disk.

import com.aide.ui.AIDEEditorPager;
import com.aide.ui.AppUi;

public class FormatAction {

	public void run() {
		AIDEEditorPager pager = AppUi.get().getEditorPager();
		pager.reloadFile(pager.getCurrentFile());
	}
}
