/*
 * Robolectric tests of a browser for the platform's android.R resource classes. The main list
 * shows five groups, each labelled with its field count, and tapping a group opens a list that a
 * search box filters and highlights. Going back pops the fragment back stack to the group list.
 * Tapping a theme row starts the same activity again with a "theme" extra, and that new instance
 * shows a preview fragment drawn in the chosen theme.
 */
package com.s1243808733.aide.application.activity.androidr;

import static com.s1243808733.aide.ScreenViews.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidRActivityTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets a freshly set up
     * activity.
     */
    private final Activity activity = Robolectric.buildActivity(AndroidRActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), AndroidRActivity.class)).setup().get();

    private ListView list() {
        return first(activity.getWindow().getDecorView(), ListView.class);
    }

    /** Opens a group from the main list and types the query into its search box. */
    private List<String> openGroup(int group, String query) {
        // The BaseRItem group constants serve as row positions in the main list.
        click(list(), group);
        idle();
        first(activity.getWindow().getDecorView(), EditText.class).setText(query);
        return rows(list());
    }

    /** What the platform's onBackPressed does here (Robolectric's shadow of it only finishes). */
    private void back() {
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
    }

    @Test
    public void stringGroupShowsRealValuesAndFilters() {
        List<String> groups = rows(list());
        assertEquals(5, groups.size());
        // The row's count is compared with the number of public fields that reflection finds on
        // android.R.string.
        assertEquals("android.R.string | " + android.R.string.class.getFields().length + " items", groups.get(0));

        List<String> rows = openGroup(BaseRItem.GROUP_STRING, "cancel");
        assertEquals("android.R.string", activity.getTitle().toString());
        assertTrue(rows.contains("cancel | Cancel"));
        // Every remaining row must contain the query, compared case-insensitively.
        for (String row : rows) assertTrue(row, row.toLowerCase().contains("cancel"));
        // The match is marked in the value line too ("Cancel" of "cancel").
        Spanned value = (Spanned) all(list().getAdapter().getView(rows.indexOf("cancel | Cancel"), null, list()),
                android.widget.TextView.class).get(1).getText();
        // The second TextView of the row is its value line, and its first span starts at 0 because
        // "Cancel" begins with the query.
        assertEquals(0, value.getSpanStart(value.getSpans(0, value.length(), Object.class)[0]));

        // A query that matches nothing empties the adapter, and going back then restores all five
        // groups.
        first(activity.getWindow().getDecorView(), EditText.class).setText("no such resource");
        assertEquals(0, list().getAdapter().getCount());
        back();
        assertEquals(5, rows(list()).size());
    }

    @Test
    public void colourRowShowsItsHexAndThemeRowOpensPreviewInThatTheme() {
        List<String> colours = openGroup(BaseRItem.GROUP_COLOR, "holo_red_dark");
        // Colour rows show the value as uppercase ARGB hex, here with full alpha.
        assertEquals("holo_red_dark | #FFCC0000", colours.get(0));
        back();

        // The lowercase query still matches Theme.Holo, and the NoDisplay variants are left out of
        // the list.
        List<String> themes = openGroup(BaseRItem.GROUP_THEME, "theme.holo");
        assertEquals("Theme.Holo", themes.get(0));
        for (String row : themes) assertFalse(row, row.contains("NoDisplay"));
        click(list(), 0);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        // The preview intent carries the style's resource id in the "theme" extra.
        assertEquals(android.R.style.Theme_Holo, preview.getIntExtra("theme", 0));

        Activity shown = Robolectric.buildActivity(AndroidRActivity.class, preview).setup().get();
        assertEquals("Theme.Holo", shown.getTitle().toString());
        assertTrue(shown.getFragmentManager().findFragmentByTag(FragmentTag.TAG_THEME_PREVIEW) instanceof FragmentThemePreview);
        assertNotNull(first(shown.getWindow().getDecorView(), SeekBar.class));
        // The preview's background colour must equal the one Theme.Holo resolves on its own and
        // must differ from the browsing activity's colour, which shows that the theme was actually
        // applied.
        TypedValue background = new TypedValue();
        shown.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        android.content.res.Resources.Theme holo = shown.getResources().newTheme();
        holo.applyStyle(android.R.style.Theme_Holo, true);
        TypedValue expected = new TypedValue();
        holo.resolveAttribute(android.R.attr.colorBackground, expected, true);
        assertEquals(expected.data, background.data);
        activity.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertNotEquals(expected.data, background.data);
    }
}
