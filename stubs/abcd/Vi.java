package abcd;

// Stand-in for the host's project-folder queries (abcd.Vi), which the add-on calls by reflection
// before it adds dependencies: BT tells whether a folder lies in a Gradle project, v5 gives that
// project's module folder (the one whose build.gradle takes the dependencies).

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Vi {

	public static boolean BT(String dir) {
		return v5(dir) != null;
	}

	/**
	 * The nearest folder at or above dir that holds a build.gradle or a settings.gradle. When it
	 * holds settings.gradle (the root of a multi-module build), the first included module with its
	 * own build.gradle is taken instead. Null outside a Gradle project.
	 */
	public static String v5(String dir) {
		File folder = dir == null ? null : new File(dir).getAbsoluteFile();
		while (folder != null && !new File(folder, "build.gradle").isFile()
			   && !new File(folder, "settings.gradle").isFile()) {
			folder = folder.getParentFile();
		}
		if (folder == null) {
			return null;
		}
		File settings = new File(folder, "settings.gradle");
		if (settings.isFile()) {
			try {
				String text = new String(Files.readAllBytes(settings.toPath()), StandardCharsets.UTF_8);
				Matcher m = Pattern.compile("['\"]:?([^'\"]+)['\"]").matcher(text);
				while (m.find()) {
					File module = new File(folder, m.group(1).replace(':', '/'));
					if (new File(module, "build.gradle").isFile()) {
						return module.getAbsolutePath();
					}
				}
			} catch (IOException e) {
			}
		}
		return new File(folder, "build.gradle").isFile() ? folder.getAbsolutePath() : null;
	}
}
