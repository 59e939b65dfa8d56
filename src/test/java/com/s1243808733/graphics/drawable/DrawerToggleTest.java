package com.s1243808733.graphics.drawable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import androidj.support.v4.widget.DrawerLayout;

import com.s1243808733.aide.widget.CustomSwipeRefreshLayout;
import com.s1243808733.util.ViewUtil;

import mivaria.top.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DrawerToggleTest {

    @Test
    public void homeOpensAndClosesTheDrawerOfTheDrawerLayout() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(R.layout.main_drawer);
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer_layout);
        View browser = (View) activity.findViewById(R.id.main_file_browser).getParent(); // its pane, the drawer
        // the file browser holds the add-on's refresh layout, found by its tag as the main screen does
        assertNotNull(ViewUtil.<CustomSwipeRefreshLayout>findViewByTag(browser, "SwipeRefreshLayout"));

        DrawerArrowDrawable arrow = new DrawerArrowDrawable(activity);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawer, arrow, android.R.string.ok, android.R.string.cancel);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        assertEquals(0f, arrow.getProgress(), 0f);
        assertEquals(View.GONE, browser.getVisibility());

        assertTrue(toggle.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(View.VISIBLE, browser.getVisibility());
        assertEquals(1f, arrow.getProgress(), 0f);

        assertTrue(toggle.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        assertEquals(0f, arrow.getProgress(), 0f);

        // other items are left to the caller and don't move the drawer
        assertFalse(toggle.onOptionsItemSelected(new RoboMenuItem(R.id.menu_controlPanel)));
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void syncStateFollowsADrawerOpenedBefore() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(R.layout.main_drawer);
        DrawerLayout drawer = activity.findViewById(R.id.main_drawer_layout);
        drawer.openDrawer(Gravity.LEFT, false);
        DrawerArrowDrawable arrow = new DrawerArrowDrawable(activity);
        new ActionBarDrawerToggle(activity, drawer, arrow, android.R.string.ok, android.R.string.cancel).syncState();
        assertEquals(1f, arrow.getProgress(), 0f);
        arrow.setProgress(7f);
        assertEquals(1f, arrow.getProgress(), 0f);
    }
}
