/*
 * Starts the app under Robolectric the way a device launch would, then prints what the main screen
 * shows. A demo project with a manifest, a string resource and a Java source is written, and that
 * source is recorded as the open file. The launcher activity is built next. Each intent it starts
 * is built in turn until the main screen appears or nothing more is started. The action bar's
 * title, subtitle and tabs, and the visible options-menu tree, are then written to standard
 * output.
 */
package com.s1243808733.aide;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.android.internal.view.menu.MenuBuilder;
import com.s1243808733.aide.application.activity.LightLaunchActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, run under Robolectric (the Android host here): a project folder and an open file are
 * made, the launcher activity starts, and the activity it asks for is started in turn until the
 * main screen is up; then what the screen shows is printed. Run it with the command in README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The path is kept separately so it can be joined onto the module folder that project()
        // returns.
        String path = "src/main/java/com/example/demo/MainActivity.java";
        File main = new File(ScreenViews.project(path, "package com.example.demo;\n\npublic class MainActivity {\n}\n",
                "src/main/AndroidManifest.xml", "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"com.example.demo\">"
                + "<application android:label=\"@string/app_name\"/></manifest>",
                "src/main/res/values/strings.xml", "<resources><string name=\"app_name\">Demo</string></resources>"), path);
        app.getSharedPreferences("OpenFileService", Context.MODE_PRIVATE).edit()
                .putString("CurrentFiles", main.getAbsolutePath()).commit();

        // setup() takes the launcher through create, start and resume, so any activity it requests
        // during those steps is queued.
        Activity activity = Robolectric.buildActivity(LightLaunchActivity.class).setup().get();
        System.out.println("started: " + activity.getClass().getName());
        Intent next;
        // getNextStartedActivity removes the intent it returns, so each one is built only once.
        // The loop stops at the main screen or when an activity starts nothing; in the second case
        // the casts below assume an action bar is present.
        while (!(activity instanceof AideMainActivity) && (next = shadowOf(activity).getNextStartedActivity()) != null) {
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            System.out.println("started: " + activity.getClass().getName());
        }
        ActionBar bar = activity.getActionBar();
        System.out.println("title: " + bar.getTitle());
        System.out.println("subtitle: " + bar.getSubtitle());
        for (int i = 0; i < bar.getTabCount(); i++) {
            System.out.println("tab: " + bar.getTabAt(i).getText());
        }
        // The menu is built and prepared by hand, then passed through onMenuOpened, so items the
        // screen sets while opening are printed as well.
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        activity.onMenuOpened(Window.FEATURE_ACTION_BAR, menu);
        print(menu, "menu: ");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Prints only visible items. Each sub-menu level gets two more leading spaces, so "menu: "
     * becomes "  menu: ".
     */
    private static void print(Menu menu, String indent) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                System.out.println(indent + item.getTitle());
                if (item.hasSubMenu()) {
                    print(item.getSubMenu(), "  " + indent);
                }
            }
        }
    }
}
