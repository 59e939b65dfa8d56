package abcd;

// Stand-in for the host's "Add new class / XML" command (abcd.ProjectItemAction), which the file
// browser's "add" rows run. As the patched host does, it hands the browser's folder to the add-on's
// MainListener.onCreateClass, whose dialog writes the new file; the file is then opened.

import com.aide.common.ab;
import com.aide.ui.AppUi;
import com.s1243808733.aide.MainListener;

public class ProjectItemAction {

	public void run() {
		ab<String> callback = new ab<String>() {
			@Override
			public void j6(String path) {
				AppUi.get().openFile(path);
			}
		};
		MainListener.onCreateClass(AppUi.get().getFileBrowser().getPath(), callback);
	}
}
