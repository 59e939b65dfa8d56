// Stand-in for the host: its checks on a project folder (here only whether it builds native code
// with ndk-build).
package abcd;

import java.io.File;

public class ProjectPathChecks {

	/**
	 * A project builds native code when it holds the ndk-build script that the build arguments
	 * name, src/main/jni/Android.mk.
	 */
	public static boolean isNdkProject(String path) {
		return new File(path, "src/main/jni/Android.mk").isFile();
	}
}
