package com.s1243808733.aide.application.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

/**
 * The advanced settings narrowed to the one nested screen whose key the "screen_id" argument
 * gives; without it, or with a key of no screen, all of them.
 */
public class AdvancedSettingsFragment2 extends AdvancedSettingsFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String screenId = getArguments() == null ? null : getArguments().getString("screen_id");
		if (screenId == null) {
			return;
		}
		Preference screen = findPreference(screenId);
		if (screen instanceof PreferenceScreen) {
			setPreferenceScreen((PreferenceScreen) screen);
			getActivity().setTitle(screen.getTitle());
		}
	}
}
