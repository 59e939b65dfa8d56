package com.s1243808733.aide.api;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.s1243808733.aide.GradleBuildEvent;
import com.s1243808733.aide.DexMergerEvent;
import com.s1243808733.aide.ZipalignEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the add-on's event handlers and hands each main-screen event to all of them, in the order
 * they are registered.
 */
public class ApiManager {

	/**
	 * The handlers, in the order they are called: before signing, the dex files are merged before
	 * the APK is aligned.
	 */
	private static final List<MainActivityEvent> sEvents = new ArrayList<>();

	private static final MainActivityEvent sMainActivityEvent = new MainActivityEvent() {

		@Override
		public void onCreate(Activity activity, Bundle savedInstanceState) {
			for (MainActivityEvent event : sEvents) {
				event.onCreate(activity, savedInstanceState);
			}
		}

		@Override
		public void onCreateOptionsMenu(Menu menu) {
			for (MainActivityEvent event : sEvents) {
				event.onCreateOptionsMenu(menu);
			}
		}

		/**
		 * The first handler that takes the item ends the round; later handlers don't see it.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			for (MainActivityEvent event : sEvents) {
				if (event.onOptionsItemSelected(item)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void onMenuOpened(int featureId, Menu menu) {
			for (MainActivityEvent event : sEvents) {
				event.onMenuOpened(featureId, menu);
			}
		}

		@Override
		public void onPrepareOptionsMenu(Menu menu) {
			for (MainActivityEvent event : sEvents) {
				event.onPrepareOptionsMenu(menu);
			}
		}

		@Override
		public void onBeforeSigningAPK(File unsignedApk, Object self) {
			for (MainActivityEvent event : sEvents) {
				event.onBeforeSigningAPK(unsignedApk, self);
			}
		}
	};

	public static MainActivityEvent getMainActivityEvent() {
		return sMainActivityEvent;
	}

	static {
		// The run menu's Gradle actions and commands.
		sEvents.add(new GradleBuildEvent());
		// The APK build steps.
		sEvents.add(new DexMergerEvent());
		sEvents.add(new ZipalignEvent());
	}
}
