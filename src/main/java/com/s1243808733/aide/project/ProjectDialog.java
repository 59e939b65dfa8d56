// PLACEHOLDER: written for real by issue 7
package com.s1243808733.aide.project;

public class ProjectDialog {
	public static void showCreateDialog(android.app.Activity activity) {
	}
}
