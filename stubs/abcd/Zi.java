package abcd;

// Stand-in for the host's resource-folder check (abcd.Zi): Hw tells whether a folder is a
// resource folder (values, layout, drawable-hdpi, ...), i.e. lies directly in a folder named res.

import java.io.File;

public class Zi {

	public static boolean Hw(String dir) {
		File parent = new File(dir).getParentFile();
		return parent != null && "res".equals(parent.getName());
	}
}
