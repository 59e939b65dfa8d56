package abcd;

// Stand-in for the host's "Clone Git repository" command (abcd.ExtraItemAction), which the
// launcher's "action.git" shortcut runs. The host's git client is not rebuilt here: the command
// shows its dialog, which says so.

import android.app.AlertDialog;

import com.aide.ui.AppUi;

public class ExtraItemAction {

	public void run() {
		new AlertDialog.Builder(AppUi.get().getMainActivity())
			.setTitle("Clone Git Repository")
			.setMessage("The host's git client is not part of this build.")
			.setPositiveButton(android.R.string.ok, null)
			.create().show();
	}
}
