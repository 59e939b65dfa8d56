package abcd;

// Stand-in for the host's file writer (abcd.Vl): j6 writes a text file, making its folders.

import com.blankj.utilcode.util.FileIOUtils;

public class Vl {

	public static void j6(String path, String content) {
		FileIOUtils.writeFileFromString(path, content);
	}
}
