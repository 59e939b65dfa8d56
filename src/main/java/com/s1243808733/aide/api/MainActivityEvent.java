package com.s1243808733.aide.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;

/**
 * What the main screen and the APK build tell the add-on's event handlers. AideMainActivity calls
 * these through ApiManager.getMainActivityEvent().
 */
public interface MainActivityEvent {

	void onCreate(Activity activity, Bundle savedInstanceState);

	void onCreateOptionsMenu(Menu menu);

	/**
	 * True when the handler took the item, so the main screen does nothing more with it.
	 */
	boolean onOptionsItemSelected(MenuItem item);

	void onMenuOpened(int featureId, Menu menu);

	void onPrepareOptionsMenu(Menu menu);

	/**
	 * The unsigned APK is built and about to be signed; self is the host's build task.
	 */
	void onBeforeSigningAPK(File unsignedApk, Object self);
}
