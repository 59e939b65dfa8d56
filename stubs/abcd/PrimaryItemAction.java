package abcd;

// Stand-in for the host's file-tab "Save" command (abcd.PrimaryItemAction): saves the current file.

import com.aide.ui.AppUi;

public class PrimaryItemAction {

	public void run() {
		AppUi.get().getEditorPager().saveCurrentFile();
	}
}
