package abcd;

// Stand-in for the host's "Clone Git repository" command (abcd.ExtraItemAction), which the
// launcher's "action.git" shortcut runs. The host's git client is not rebuilt here: the command
// shows its dialog, which says so.

import com.aide.common.ma;
import com.aide.ui.AppUi;

public class ExtraItemAction {

	public void run() {
		ma.j6(AppUi.get().getMainActivity(), "Clone Git Repository", "The host's git client is not part of this build.");
	}
}
