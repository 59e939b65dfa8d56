package com.aide.ui;

// Stand-in for the host's project service (com.aide.ui.U): vy() gives the service, yS() reloads the
// project after its build files changed. The stand-in has no project model: reloading lists the
// file browser's folder again. Zo() gives the application, lg() the main screen; j6(Runnable) runs
// a task on the main thread, and j6(activity, message, task, done) shows the message in a progress
// dialog while the task runs on a worker thread, then runs done (if any) on the main thread.

import android.app.ProgressDialog;
import android.content.Context;

import com.aide.ui.browsers.FileBrowser;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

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

	public static Context Zo() {
		return Utils.getApp();
	}

	public static MainActivity lg() {
		return AppUi.get().getMainActivity();
	}

	public static void j6(Runnable task) {
		ThreadUtils.runOnUiThread(task);
	}

	public static void j6(final MainActivity activity, final String message, final Runnable task, final Runnable done) {
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ProgressDialog dialog = ProgressDialog.show(activity, null, message, true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						task.run();
						ThreadUtils.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								if (done != null) {
									done.run();
								}
							}
						});
					}
				}).start();
			}
		});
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
