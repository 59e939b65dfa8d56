package abcd;

// Stand-in for the host's file-tab "Close others" command. As in the patched host, run hands the
// command to the add-on's hook FileTabListener.filetabMenuCloseOthers, which calls run_(), the
// host's own close: save the open files and close every tab but the current one.

import com.aide.ui.AIDEEditorPager;
import com.aide.ui.AppUi;
import com.s1243808733.aide.FileTabListener;

public class CloseOtherTabsAction {

	public void run() {
		FileTabListener.filetabMenuCloseOthers(this);
	}

	public boolean run_() {
		AIDEEditorPager pager = AppUi.get().getEditorPager();
		pager.saveFiles();
		for (String path : pager.getOpenFiles()) {
			if (!path.equals(pager.getCurrentFile())) {
				AppUi.get().closeFile(path);
			}
		}
		return true;
	}
}
