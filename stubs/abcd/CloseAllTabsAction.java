package abcd;

// Stand-in for the host's file-tab "Close all" command. As in the patched host, run hands the
// command to the add-on's hook FileTabListener.filetabMenuCloseAll, which calls run_(), the host's
// own close: save the open files and close every tab.

import com.aide.ui.AIDEEditorPager;
import com.aide.ui.AppUi;
import com.s1243808733.aide.FileTabListener;

public class CloseAllTabsAction {

	public void run() {
		FileTabListener.filetabMenuCloseAll(this);
	}

	public boolean run_() {
		AIDEEditorPager pager = AppUi.get().getEditorPager();
		pager.saveFiles();
		for (String path : pager.getOpenFiles()) {
			AppUi.get().closeFile(path);
		}
		return true;
	}
}
