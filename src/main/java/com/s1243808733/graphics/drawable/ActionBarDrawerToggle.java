package com.s1243808733.graphics.drawable;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidj.support.v4.widget.DrawerLayout;

/**
 * Ties the action bar's Home button to the main drawer: the button shows the DrawerArrowDrawable,
 * which follows the drawer, and tapping it opens or closes the drawer.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

	private final Activity mActivity;
	private final DrawerLayout mDrawerLayout;
	private final DrawerArrowDrawable mDrawable;
	private final int mOpenDescRes;
	private final int mCloseDescRes;

	/**
	 * The two string resources describe the button for accessibility: openDescRes while the drawer
	 * is closed, closeDescRes while it is open.
	 */
	public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, DrawerArrowDrawable drawable, int openDescRes, int closeDescRes) {
		mActivity = activity;
		mDrawerLayout = drawerLayout;
		mDrawable = drawable;
		mOpenDescRes = openDescRes;
		mCloseDescRes = closeDescRes;
	}

	/**
	 * Puts the arrow on the Home button and matches it to the drawer's current state.
	 */
	public void syncState() {
		boolean open = mDrawerLayout.isDrawerOpen(Gravity.LEFT);
		mDrawable.setProgress(open ? 1f : 0f);
		ActionBar actionBar = mActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setHomeAsUpIndicator(mDrawable);
			actionBar.setHomeActionContentDescription(open ? mCloseDescRes : mOpenDescRes);
		}
	}

	/**
	 * Home toggles the drawer and is taken (true); any other item is left to the caller.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null && item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		mDrawable.setProgress(slideOffset);
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		mDrawable.setProgress(1f);
		ActionBar actionBar = mActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setHomeActionContentDescription(mCloseDescRes);
		}
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		mDrawable.setProgress(0f);
		ActionBar actionBar = mActivity.getActionBar();
		if (actionBar != null) {
			actionBar.setHomeActionContentDescription(mOpenDescRes);
		}
	}

	@Override
	public void onDrawerStateChanged(int newState) {
	}
}
