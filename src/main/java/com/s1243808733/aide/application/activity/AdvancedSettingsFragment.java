package com.s1243808733.aide.application.activity;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import com.s1243808733.aide.preference.PreferenceTheme;
import com.s1243808733.util.Utils;

import mivaria.top.R;

/**
 * The add-on's advanced settings (res/xml/advanced_settings.xml): the app theme and a nested
 * screen per group, each opened as a dialog.
 */
public class AdvancedSettingsFragment extends PreferenceFragment {

	/**
	 * The nested screen opened last; its dialog is showing while the user is in it.
	 */
	PreferenceScreen currentPreferenceScreen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.advanced_settings);
		initTranslateEngine();
	}

	/**
	 * The engine is read as an int (getInt("ytfyssx", 3)), which a list preference cannot
	 * persist: the list shows the saved number and stores the chosen one as an int.
	 */
	private void initTranslateEngine() {
		ListPreference engine = (ListPreference) findPreference("ytfyssx");
		engine.setValue(String.valueOf(Utils.getSp().getInt("ytfyssx", 3)));
		engine.setOnPreferenceChangeListener(new TranslateEngineChangeListener());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The theme row opens its menu anchored to its own row of this list.
		Preference theme = findPreference("apptheme");
		if (theme instanceof PreferenceTheme) {
			((PreferenceTheme) theme).bind((ListView) view.findViewById(android.R.id.list));
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (preference instanceof PreferenceScreen) {
			currentPreferenceScreen = (PreferenceScreen) preference;
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	static class TranslateEngineChangeListener implements Preference.OnPreferenceChangeListener {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Utils.getSp().edit().putInt("ytfyssx", Integer.parseInt((String) newValue)).commit();
			return true;
		}
	}
}
