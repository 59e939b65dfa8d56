package com.aide.ui;

// Stand-in for the host's project service (com.aide.ui.U): vy() gives the service, yS() reloads the
// project after its build files changed. The stand-in has no project model: reloading lists the
// file browser's folder again.

import com.aide.ui.browsers.FileBrowser;

public class U {

	private static final U sInstance = new U();

	public static U vy() {
		return sInstance;
	}

	public void yS() {
		FileBrowser browser = AppUi.get().getFileBrowser();
		if (browser != null) {
			browser.refresh();
		}
	}

	// PLACEHOLDER: written for real by issue 7
	public Object J8() {
		return null;
	}

	// PLACEHOLDER: written for real by issue 7
	public Object tp() {
		return null;
	}

	// PLACEHOLDER: written for real by issue 7
	public String QX() {
		return null;
	}
}
