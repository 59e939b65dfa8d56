package abcd;

// Stand-in for the host's project helper abcd.gj. DW gives the package of a folder that lies in
// one of the project's source folders ("" for a source folder itself, null outside them). j6 runs
// the "Add to project" entry the user picked, for the folder the file browser shows: "Existing jar
// file" lists the jar files of that folder and copies the chosen one into the project's libs
// folder; the other entries need the host's build system, which is not part of this build, and
// say so.

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.aide.common.ma;
import com.aide.ui.AppUi;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mivaria.top.R;

public class gj {

	public static String DW(String project, List<String> sourceDirs, String dir) {
		String path = new File(dir).getAbsolutePath();
		for (String sourceDir : sourceDirs) {
			String root = new File(sourceDir).getAbsolutePath();
			if (path.equals(root)) {
				return "";
			}
			if (path.startsWith(root + File.separator)) {
				return path.substring(root.length() + 1).replace(File.separatorChar, '.');
			}
		}
		return null;
	}

	public void j6(String dir, String label) {
		final Activity activity = AppUi.get().getMainActivity();
		if (!activity.getString(R.string.dialog_add_to_project_existing_jar_file).equals(label)) {
			ma.j6(activity, label, "This needs the host's build system, which is not part of this build.");
			return;
		}
		final String project = AppUi.get().getCurrentProject();
		if (project == null) {
			ma.j6(activity, label, "No project is open.");
			return;
		}
		final List<File> jars = new ArrayList<>();
		File[] files = new File(dir).listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith(".jar")) {
					jars.add(file);
				}
			}
		}
		if (jars.isEmpty()) {
			ma.j6(activity, label, "There is no jar file in " + dir);
			return;
		}
		String[] names = new String[jars.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = jars.get(i).getName();
		}
		new AlertDialog.Builder(activity)
			.setTitle(label)
			.setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					File jar = jars.get(which);
					FileUtils.copy(jar, new File(new File(project, "libs"), jar.getName()));
					AppUi.get().getFileBrowser().refresh();
				}
			})
			.create().show();
	}
}
