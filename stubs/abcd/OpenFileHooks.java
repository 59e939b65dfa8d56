// Stand-in for the host: the two places where its editor, about to open a file (AppUi.openFile), asks the add-on
// first. An AndroidManifest.xml goes to the add-on's permission editor; a .class entry of a jar is
// shown as the text the add-on's AideNdkHelper gives back. Opening any other file as a tab is the
// host's main screen's part, not this stand-in's.
package abcd;

import android.content.Context;

import com.AideNdkHelper;

import java.io.IOException;
import java.io.Reader;

public class OpenFileHooks {

	/**
	 * Returns true when the add-on took the file.
	 */
	public static boolean openFile(Context context, String path) {
		if (AideNdkHelper.isManifestPath(path)) {
			AideNdkHelper.openPermissionEditor(context, path);
			return true;
		}
		return false;
	}

	/**
	 * The text the editor shows for an entry ("com/example/Foo.class") of a jar, or null when the
	 * add-on gives none.
	 */
	public static String openJarEntry(String jarPath, String entryName) throws IOException {
		String className = entryName.replaceAll("\\.class$", "").replace('/', '.');
		Reader reader = AideNdkHelper.openClassFromJar(jarPath, entryName, className);
		if (reader == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		char[] buffer = new char[4096];
		int n;
		while ((n = reader.read(buffer)) != -1) {
			text.append(buffer, 0, n);
		}
		reader.close();
		return text.toString();
	}
}
