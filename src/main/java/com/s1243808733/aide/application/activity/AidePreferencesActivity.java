/*
 * Settings screen built on the app's preferences activity. When started with the boolean extra
 * "from_main", onCreate puts an advanced-settings fragment into the content area, adds two action
 * bar tabs, and onTabSelected switches between the header list and that fragment. A drag-back
 * delegate is created in onPostCreate, takes a snapshot before each startActivity(Intent), and is
 * released in onDestroy. updateTitle runs on create and again on every configuration change.
 */
package com.s1243808733.aide.application.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.aide.ui.preferences.PreferencesActivity;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.s1243808733.aide.AdvancedSetting;
import com.s1243808733.aide.application.AppTheme;
import com.s1243808733.util.Utils;

import org.tordaria.dragbackactivity.DragBackDelegate;

import mivaria.top.R;

public class AidePreferencesActivity extends PreferencesActivity implements ActionBar.TabListener {
	
	@Override
	public void onHeaderClick(PreferenceActivity.Header header, int position) {
		super.onHeaderClick(header, position);
	}
	
	/**
	 * Set in onCreateOptionsMenu, so it stays null until the menu is first built.
	 */
	Menu mOptionMenu;
	public Menu getOptionMenu() {
		return mOptionMenu;
	}
	private ListView headerList;
	private AdvancedSettingsFragment mAdvancedSettingsFragment;
	private final String TAG_TAB_SETTING = "tag_tab_settings";
	private final String TAG_TAB_ADVANCED_SETTING = "tag_tab_advance_settings";
	private final String TAG_FRAGMENT_ADVANCED_SETTING = "tag_fragment_advance_settings";
	/**
	 * Read from the intent extra; when false, no tab setup runs and both fm and
	 * mAdvancedSettingsFragment stay null.
	 */
	boolean fromMain;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppTheme.initTheme(this);
		super.onCreate(savedInstanceState);
		headerList = getListView();
		fromMain = getIntent().getBooleanExtra("from_main", false);
		if(fromMain){
			updateTitle();
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setElevation(0f);
			fm = getFragmentManager();
			FragmentTransaction ft;
			// After the activity is recreated, the fragment manager restores the tagged fragment,
			// so looking it up by tag avoids adding a second copy.
			if (fm.findFragmentByTag(TAG_FRAGMENT_ADVANCED_SETTING) == null) {
				// Add the advanced settings fragment hidden; tabs toggle it against the header list
				mAdvancedSettingsFragment = new AdvancedSettingsFragment();
				ft = fm.beginTransaction();
				ft.add(android.R.id.content, mAdvancedSettingsFragment, TAG_FRAGMENT_ADVANCED_SETTING);
				ft.hide(mAdvancedSettingsFragment);
				ft.commit();
			} else {
				mAdvancedSettingsFragment = (AdvancedSettingsFragment) fm.findFragmentByTag(TAG_FRAGMENT_ADVANCED_SETTING);
			}
			
			ActionBar ab = getActionBar();
			ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			ab.addTab(ab
					.newTab()
					.setText(R.string.command_settings)
					.setTag(TAG_TAB_SETTING)
					.setTabListener(this));
			ab.addTab(ab
					.newTab()
					.setText(R.string.advanced_settings)
					.setTag(TAG_TAB_ADVANCED_SETTING)
					.setTabListener(this));
			// Selecting the first tab runs onTabSelected with TAG_TAB_SETTING, which shows the
			// header list and hides the fragment.
			ab.getTabAt(0).select();
			AppTheme.customTabView(getActionBar());
		}
	}
	/**
	 * Only assigned in the fromMain branch of onCreate, in the same place the fragment field is
	 * set.
	 */
	private FragmentManager fm;
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// The fragment field is null whenever the tab setup in onCreate did not run, and fm is
		// null too, so returning here keeps the code below from using either.
		if (mAdvancedSettingsFragment == null) {
			return;
		}
		// The transaction passed in by the action bar is replaced with a new one from fm, which
		// this method commits itself.
		ft = fm.beginTransaction();
		// Tags are the two constants set on the tabs in onCreate; any other tag matches no case
		// and leaves the transaction empty.
		switch (tab.getTag().toString()) {
			case TAG_TAB_SETTING:
				headerList.setVisibility(View.VISIBLE);
				ft.hide(mAdvancedSettingsFragment);
				break;
			
			case TAG_TAB_ADVANCED_SETTING:
				headerList.setVisibility(View.GONE);
				ft.show(mAdvancedSettingsFragment);
				break;
		}
		
		// commitNow, from API 24 on, applies the hide or show right away, so the fragment matches
		// the header list's visibility at once; older versions schedule the change with commit.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			ft.commitNow();
		}else{
			ft.commit();
		}
	}
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateTitle();
	}

	// The title is only shown in portrait; landscape leaves the room to the tabs
	private void updateTitle() {
		if(ScreenUtils.isPortrait()){
			getActionBar().setTitle(AppUtils.getAppName());
		}else{
			getActionBar().setTitle(null);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			// This is the up arrow enabled in onCreate; it closes the activity.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mOptionMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Reads about.html from assets and renders it as HTML, passing flags 0 on API 24 and up and
	 * using the one-argument form below that; the two Utils calls run only after show().
	 */
	private void showAboutDialog(Activity activity,CharSequence title){
		String message=ResourceUtils.readAssets2String(Utils.getAssetsDataFile("about.html"));
		Spanned spanned=null;
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			spanned = Html.fromHtml(message,0);
		}else{
			spanned = Html.fromHtml(message);
		}
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(spanned)
				.setPositiveButton(android.R.string.ok, null).create();
		dialog.show();
		Utils.setMessageIsSelectable(dialog);
		Utils.setAlertDialogMovementMethod(dialog);
	}

	private DragBackDelegate mDragBackDelegate;
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDragBackDelegate =
				new DragBackDelegate(this);
		// Drag-back is on only when isDisableDrag returns false and the advanced setting enables
		// it.
		mDragBackDelegate.setEnableDragBack(!isDisableDrag() && AdvancedSetting.isEnableDragBack());
		mDragBackDelegate.onPostCreate(savedInstanceState);
	}

	@Override
	public void startActivity(Intent intent) {
		// Snapshot the open preference screen dialog if there is one, otherwise the activity window
		if(mAdvancedSettingsFragment!=null && mAdvancedSettingsFragment.currentPreferenceScreen!=null && mAdvancedSettingsFragment.currentPreferenceScreen.getDialog()!=null && mAdvancedSettingsFragment.currentPreferenceScreen.getDialog().isShowing()){
			mDragBackDelegate.snapshot(mAdvancedSettingsFragment.currentPreferenceScreen.getDialog().getWindow());
		}else{
			mDragBackDelegate.snapshot();
		}
		super.startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The delegate is only created in onPostCreate, so it may still be null here.
		if(mDragBackDelegate!=null)
		{
			mDragBackDelegate.onDestroy();
		}
	}

	/**
	 * Subclasses can return true to turn off drag-back whatever the setting says.
	 */
	protected boolean isDisableDrag() {
		return false;
	}
}
