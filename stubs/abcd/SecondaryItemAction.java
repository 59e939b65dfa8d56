package abcd;

// Stand-in for the host's file-tab "Close" command (abcd.SecondaryItemAction). As in the patched
// host, run hands the command to the add-on's hook FileTabListener.editorMenuClose, which calls
// run_(), the host's own close (save the current file and close its tab), and then lets the tab
// bar and the keyboard follow.

import com.aide.ui.AIDEEditorPager;
import com.aide.ui.AppUi;
import com.s1243808733.aide.FileTabListener;

public class SecondaryItemAction {

	public void run() {
		FileTabListener.editorMenuClose(this);
	}

	public boolean run_() {
		AIDEEditorPager pager = AppUi.get().getEditorPager();
		String path = pager.getCurrentFile();
		if (path == null) {
			return false;
		}
		pager.saveCurrentFile();
		AppUi.get().closeFile(path);
		return true;
	}
}
