package abcd;

// Stand-in for the host's build-file editor (abcd.Be), which the add-on creates by reflection:
// j6(moduleDir) takes the module's build.gradle, Hw(dependency) adds "implementation '<dependency>'"
// to its top-level dependencies block (made when missing) and saves the file.

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Be {

	private File buildFile;

	public Be j6(String moduleDir) {
		buildFile = new File(moduleDir, "build.gradle");
		return this;
	}

	public void Hw(String dependency) throws IOException {
		String line = "    implementation '" + dependency.trim() + "'";
		List<String> lines = buildFile.isFile()
			? new ArrayList<>(Files.readAllLines(buildFile.toPath(), StandardCharsets.UTF_8))
			: new ArrayList<String>();
		int depth = 0;
		int open = -1;
		int close = -1;
		for (int i = 0; i < lines.size() && close < 0; i++) {
			String s = lines.get(i);
			if (depth == 0 && s.trim().matches("dependencies\\s*\\{.*")) {
				open = i;
			}
			for (char c : s.toCharArray()) {
				depth += c == '{' ? 1 : c == '}' ? -1 : 0;
			}
			if (open >= 0 && depth == 0) {
				close = i;
			}
		}
		if (close < 0) {
			lines.addAll(Arrays.asList("", "dependencies {", line, "}"));
		} else if (close == open) {
			// "dependencies { }" on one line
			lines.set(open, "dependencies {");
			lines.addAll(open + 1, Arrays.asList(line, "}"));
		} else {
			lines.add(close, line);
		}
		Files.write(buildFile.toPath(), lines, StandardCharsets.UTF_8);
	}
}
