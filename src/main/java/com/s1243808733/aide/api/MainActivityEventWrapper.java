package com.s1243808733.aide.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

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
}
