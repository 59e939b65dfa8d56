/*
 * Robolectric tests of the settings screens: the main preferences screen, the second screen that
 * shows a single sub-screen chosen by id, the theme popup menu and the theme launch activities.
 * The helpers read row titles from list adapters whose items are either Preference objects or
 * PreferenceActivity.Header entries, tap rows by title, and switch the main screen to its advanced
 * tab. The tests check that values chosen in dialogs are what AdvancedSetting and the shared
 * preferences then return. They also check that picking a theme enables exactly one launcher
 * component and restarts through it, and that launch activities set or keep the theme code.
 */
package com.s1243808733.aide.application.activity;

import static com.s1243808733.aide.ScreenViews.idle;
import static com.s1243808733.aide.ScreenViews.item;
import static com.s1243808733.aide.ScreenViews.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.s1243808733.aide.AdvancedSetting;
import com.s1243808733.aide.application.AppTheme;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * These are the five launcher components; picking a theme must leave only the matching one
     * enabled, and index 0, the light launcher, must keep its default state when the
     * already-checked theme is picked again.
     */
    private static final String[] LAUNCHERS = {
            "com.s1243808733.aide.application.activity.LightLaunchActivity",
            "com.aide.ui.DarkActivity", "com.aide.ui.IndigoActivity",
            "com.aide.ui.TealActivity", "com.aide.ui.RedActivity"};

    /**
     * An adapter item that is neither a Preference nor a Header fails the cast, and a null title
     * is added as the text "null".
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            titles.add(String.valueOf(item instanceof Preference ? ((Preference) item).getTitle()
                    : ((PreferenceActivity.Header) item).title));
        }
        return titles;
    }

    /** Taps the row with this title, as a finger on the list does. */
    private static void tap(ListView list, String title) {
        // The assert message is the missing title, so a renamed row fails with its name instead of
        // a bad position.
        int position = titles(list).indexOf(title);
        assertTrue(title, position >= 0);
        // getChildAt counts only the rows on screen, so the adapter position is shifted by the
        // first visible position to find the row's view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getAdapter().getItemId(position));
        idle();
    }

    private static ListView dialogList() {
        // The row list of a preference sub-screen dialog is found under android.R.id.list inside
        // the latest dialog, which must still be showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (ListView) dialog.findViewById(android.R.id.list);
    }

    private static AidePreferencesActivity openSettings() {
        // The from_main extra is what gives the screen its two tabs; the first test shows that
        // without it only the host's headers appear.
        Intent intent = new Intent(Utils.getApp(), AidePreferencesActivity.class).putExtra("from_main", true);
        AidePreferencesActivity activity = Robolectric.buildActivity(AidePreferencesActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static ListView advancedList(AidePreferencesActivity activity) {
        // Tab 1 is the advanced tab; the idle lets its fragment transaction run, so the fragment
        // has a view when its list is looked up by tag.
        activity.getActionBar().getTabAt(1).select();
        idle();
        return (ListView) activity.getFragmentManager().findFragmentByTag("tag_fragment_advance_settings")
                .getView().findViewById(android.R.id.list);
    }

    @Test
    public void tabsSwitchBetweenHostHeadersAndAdvancedSettingsOnlyFromTheMainScreen() {
        AidePreferencesActivity activity = openSettings();
        ActionBar bar = activity.getActionBar();
        assertEquals(2, bar.getTabCount());
        assertEquals("Settings", bar.getTabAt(0).getText().toString());
        assertEquals("Advanced settings", bar.getTabAt(1).getText().toString());
        Fragment advanced = activity.getFragmentManager().findFragmentByTag("tag_fragment_advance_settings");
        // At first the host's header list is shown and the advanced fragment is hidden; selecting
        // a tab swaps the two, with the header list set to GONE.
        assertEquals(View.VISIBLE, activity.getListView().getVisibility());
        assertEquals("[General, Editor]", titles(activity.getListView()).toString());
        assertTrue(advanced.isHidden());

        ListView list = advancedList(activity);
        assertEquals(View.GONE, activity.getListView().getVisibility());
        assertFalse(advanced.isHidden());
        assertEquals("[App Theme, Interface, Editor, Code completion, File browser, Class header comment, Build]",
                titles(list).toString());

        bar.getTabAt(0).select();
        assertEquals(View.VISIBLE, activity.getListView().getVisibility());
        assertTrue(advanced.isHidden());

        // opened not from the main screen: the host's headers only
        activity = Robolectric.buildActivity(AidePreferencesActivity.class).setup().get();
        // Without the extra, the action bar stays in standard mode and the advanced fragment is
        // never added.
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, activity.getActionBar().getNavigationMode());
        assertNull(activity.getFragmentManager().findFragmentByTag("tag_fragment_advance_settings"));
        assertEquals("[General, Editor]", titles(activity.getListView()).toString());
    }

    @Test
    public void changedSettingsAreWhatTheirReadersReturn() {
        ListView list = advancedList(openSettings());
        // Drag back starts enabled, and tapping its row in the Interface dialog turns it off.
        assertTrue(AdvancedSetting.isEnableDragBack());
        tap(list, "Interface");
        tap(dialogList(), "Drag back");
        assertFalse(AdvancedSetting.isEnableDragBack());
        // The Interface dialog is dismissed so that dialogList, which reads the latest dialog,
        // finds the Code completion dialog next.
        ShadowDialog.getLatestDialog().dismiss();

        // The engine is read with getInt: the list must store a number, not its text.
        tap(list, "Code completion");
        ListView completion = dialogList();
        tap(completion, "Translate completion items");
        assertTrue(AdvancedSetting.isEnableTranslate());
        tap(completion, "Translation engine");
        // Picking the engine at position 1 must store the number 2; the default of 3 passed to
        // getInt makes a missing key fail the assert as well.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(2, Utils.getSp().getInt("ytfyssx", 3));
        // The service address field shows the address the translators use by default.
        tap(completion, "Bing translation service address");
        // This reads the edit field of the preference dialog that opens for the address row.
        assertEquals("http://localhost:8790", ((EditText) ShadowAlertDialog.getLatestAlertDialog()
                .findViewById(android.R.id.edit)).getText().toString());
    }

    /**
     * The second screen places its preference fragment directly in android.R.id.content, so it is
     * found by id and not by tag.
     */
    private static ListView shownList(Activity activity) {
        return (ListView) activity.getFragmentManager().findFragmentById(android.R.id.content)
                .getView().findViewById(android.R.id.list);
    }

    @Test
    public void secondScreenShowsTheScreenNamedByItsId() {
        // The screen_build id selects the Build sub-screen, whose title becomes the activity title
        // and whose rows exclude the top-level App Theme row.
        Intent intent = new Intent(Utils.getApp(), AidePreferencesActivity2.class).putExtra("screen_id", "screen_build");
        ActivityController<AidePreferencesActivity2> controller = Robolectric.buildActivity(AidePreferencesActivity2.class, intent);
        Activity activity = controller.setup().get();
        idle();
        List<String> rows = titles(shownList(activity));
        assertEquals("Build", activity.getTitle().toString());
        assertEquals("Build with Gradle", rows.get(0));
        assertTrue(rows.contains("V3 signature"));
        assertFalse(rows.contains("App Theme"));

        controller.destroy();

        // A key of no screen shows all the advanced settings.
        intent.putExtra("screen_id", "no_such_screen");
        activity = Robolectric.buildActivity(AidePreferencesActivity2.class, intent).setup().get();
        idle();
        assertEquals("App Theme", titles(shownList(activity)).get(0));
    }

    /**
     * Tapping the App Theme row opens a popup menu and not a dialog, so the theme choices are read
     * from the latest popup menu.
     */
    private static Menu themeMenu() {
        AidePreferencesActivity activity = openSettings();
        tap(advancedList(activity), "App Theme");
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    @Test
    public void pickingIndigoSavesItSwitchesTheLauncherAndRestartsAndTheCheckedOneChangesNothing() {
        Menu menu = themeMenu();
        // Picking the theme that is already checked keeps the code "default", leaves the light
        // launcher untouched and starts no activity.
        assertTrue(item(menu, "Default").isChecked());
        pick(menu, "Default");
        assertEquals("default", AppTheme.getThemeCode());
        Application app = Utils.getApp();
        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(new ComponentName(app, LAUNCHERS[0])));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Picking Indigo saves its code, marks the theme as not light, enables only the Indigo
        // launcher and restarts into it with FLAG_ACTIVITY_CLEAR_TASK set.
        pick(menu, "Indigo");
        assertEquals("indigo", AppTheme.getThemeCode());
        assertFalse(AIDEUtils.isLightTheme());
        for (String launcher : LAUNCHERS) {
            assertEquals(launcher, launcher.endsWith("IndigoActivity")
                            ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    pm.getComponentEnabledSetting(new ComponentName(app, launcher)));
        }
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals("com.aide.ui.IndigoActivity", restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void firstLightStartSetsTheDefaultLightThemeAndALaterStartKeepsTheChosenOne() {
        // commit writes the values synchronously, so they are in place before the launcher reads
        // them; a red, non-light choice is reset to default and light by the light launcher.
        Utils.getSp().edit().putString("app_theme_code", "red").putBoolean("light_theme", false).commit();
        Activity launcher = Robolectric.buildActivity(LightLaunchActivity.class).setup().get();
        idle();
        assertEquals("default", AppTheme.getThemeCode());
        assertTrue(AIDEUtils.isLightTheme());
        assertEquals("com.s1243808733.aide.AideMainActivity",
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // a later start keeps the chosen theme
        Utils.getSp().edit().putString("app_theme_code", "teal").putBoolean("light_theme", false).commit();
        // A start through the Indigo launcher leaves the stored teal theme as it is and still
        // forwards to the main activity.
        launcher = Robolectric.buildActivity(IndigoLaunchActivity.class).setup().get();
        idle();
        assertEquals("teal", AppTheme.getThemeCode());
        assertEquals("com.s1243808733.aide.AideMainActivity",
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
