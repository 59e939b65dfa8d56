package abcd;

// Stand-in for the host's file-tab "Close" command (abcd.SecondaryItemAction): saves the current
// file and closes its tab.

import com.aide.ui.AIDEEditorPager;
import com.aide.ui.AppUi;

public class SecondaryItemAction {

	public void run() {
		AIDEEditorPager pager = AppUi.get().getEditorPager();
		String path = pager.getCurrentFile();
		if (path != null) {
			pager.saveCurrentFile();
			AppUi.get().closeFile(path);
		}
	}
}
