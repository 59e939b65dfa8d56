/*
 * Stand-in for the host IDE's settings screen, com.aide.ui.preferences.PreferencesActivity, which
 * is not part of this build. The add-on's AidePreferencesActivity extends it. It is a plain
 * PreferenceActivity that lists a couple of the host's setting headers.
 */
package com.aide.ui.preferences;

import android.preference.PreferenceActivity;

import java.util.List;

public class PreferencesActivity extends PreferenceActivity {

    @Override
    public void onBuildHeaders(List<Header> target) {
        target.add(header("General", "Theme, language and start-up"));
        target.add(header("Editor", "Font size, tabs and auto-save"));
    }

    private static Header header(String title, String summary) {
        Header header = new Header();
        header.title = title;
        header.summary = summary;
        return header;
    }
}
