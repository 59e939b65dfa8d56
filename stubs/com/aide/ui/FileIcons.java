package com.aide.ui;

// Stand-in for the host's file icon table (com.aide.ui.FileIcons): the drawable for a file name.

import mivaria.top.R;

public class FileIcons {

	public static int getIconRes(String fileName) {
		String name = fileName.toLowerCase();
		if (name.endsWith(".java")) {
			return R.drawable.file_type_java;
		}
		if (name.endsWith(".xml")) {
			return R.drawable.file_type_xml;
		}
		if (name.endsWith(".txt")) {
			return R.drawable.file_type_txt;
		}
		return R.drawable.file_type_unknown;
	}
}
