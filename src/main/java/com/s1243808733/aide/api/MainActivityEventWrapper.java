package com.s1243808733.aide.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ReflectUtils;
import com.blankj.utilcode.util.ThreadUtils;

import java.io.File;

/**
 * A MainActivityEvent that does nothing, so a handler overrides only what it needs.
 */
public class MainActivityEventWrapper implements MainActivityEvent {

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onCreateOptionsMenu(Menu menu) {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	public void onMenuOpened(int featureId, Menu menu) {
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}

	@Override
	public void onBeforeSigningAPK(File unsignedApk, Object self) {
	}

	/**
	 * Shows text as the current step in the host's build dialog. self is the host's build task,
	 * which holds the dialog; the text is set on the main thread. A task without a dialog shows
	 * nothing.
	 */
	protected void updateBuildDialog(Object self, final String text) {
		try {
			final ProgressDialog dialog = ReflectUtils.reflect(self).field("buildDialog").get();
			if (dialog != null) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.setMessage(text);
					}
				});
			}
		} catch (Throwable e) {
			LogUtils.e(e);
		}
	}
}
