package abcd;

// Stand-in for the host's tab label helper (abcd.TabLabels): a file tab shows the file's name.

import java.io.File;

public class TabLabels {

	public static String getTitle(String path) {
		return new File(path).getName();
	}
}
