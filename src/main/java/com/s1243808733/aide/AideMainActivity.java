/*
 * Runs the main editor screen on top of MainActivity: it sets up the window, action bar, drawer,
 * file browser refresh, overlay window and background user files in onCreate, then adjusts tabs,
 * titles and menus as the editor state changes. While storage permission is missing, the saved
 * open-file list is moved under a backup key before the superclass starts and is restored once
 * requestPermission succeeds. Menu callbacks go to the ApiManager event hook first, then to this
 * class, then to the superclass. mOptionsMenu is captured in handlePrepareOptionsMenu, and
 * openFileTabMenu, onKeyDown and superRebuildItemSelected read items from it. Preferences from
 * Utils.getSp() carry drawer-open state, subtitle hiding and button visibility across launches.
 */
package com.s1243808733.aide;

import abcd.FileSpan;
import abcd.FormatAction;
import abcd.PrimaryItemAction;
import abcd.ExtraItemAction;
import abcd.SecondaryItemAction;
import abcd.TabLabels;

import mivaria.top.R;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidj.support.v4.widget.DrawerLayout;
import androidj.support.v4.widget.SwipeRefreshLayout;

import com.aide.common.ThemeUtils;
import com.aide.ui.AIDEEditorPager;
import com.aide.ui.AppUi;
import com.aide.ui.FileIcons;
import com.aide.ui.MainActivity;
import com.aide.ui.views.editor.OConsole;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ReflectUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ShellUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.common.base.Charsets;
import com.google.common.io.CharSink;
import com.google.common.io.CharSource;
import com.google.common.io.Files;
import com.google.googlejavaformat.java.Formatter;
import com.s1243808733.aide.api.ApiManager;
import com.s1243808733.aide.api.MainActivityEvent;
import com.s1243808733.aide.application.AppTheme;
import com.s1243808733.aide.application.activity.AidePreferencesActivity;
import com.s1243808733.aide.application.activity.androidr.AndroidRActivity;
import com.s1243808733.aide.application.activity.icons.IconActivity;
import com.s1243808733.aide.completion.apiversion.ApiVersion;
import com.s1243808733.aide.highlight.HighlightActivity;
import com.s1243808733.aide.highlight.HighlightUtils;
import com.s1243808733.aide.highlight.color.ColorDefault;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.aide.util.ConvertProject;
import com.s1243808733.aide.util.MenuCode;
import com.s1243808733.aide.util.ProjectUtils;
import com.s1243808733.aide.widget.CustomSwipeRefreshLayout;
import com.s1243808733.graphics.drawable.ActionBarDrawerToggle;
import com.s1243808733.graphics.drawable.DrawerArrowDrawable;
import com.s1243808733.util.BatchReplace;
import com.s1243808733.util.EscapeUtils;
import com.s1243808733.util.Filter;
import com.s1243808733.util.ItemText;
import com.s1243808733.util.JavaEscape;
import com.s1243808733.util.Json2Bean;
import com.s1243808733.util.Toasty;
import com.s1243808733.util.Utils;
import com.s1243808733.util.ViewUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.xutils.x;

public class AideMainActivity extends MainActivity {

	/**
	 * Sends the rebuild item straight to the superclass handler, skipping the event hook and this
	 * class's own routing. mOptionsMenu is null until handlePrepareOptionsMenu has run, so this
	 * needs a prepared menu.
	 */
	public void superRebuildItemSelected() {
		superOnOptionsItemSelected(mOptionsMenu.findItem(R.id.menuRun_rebuild));
	}

	/**
	 * Read once in onCreate. In trainer mode the logo and up arrow are shown, checkOpenFile,
	 * setActionBarTitle and setMenuCode are skipped, and the home item is not routed to the drawer
	 * toggle.
	 */
	private boolean mIsTrainerMode;

	/**
	 * Non-null only when showDrawOverlays managed to add its window; onDestroy removes it.
	 */
	private View mDrawOverlaysView;

	/**
	 * Null when there is no main drawer layout. Drawer restore, menu-key toggling and the width
	 * change on rotation all depend on it.
	 */
	private DrawerLayout mDrawer;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Created in initDrawerToggle; its progress is set directly to 1 or 0 in onCreate so it
	 * matches the restored drawer state.
	 */
	private DrawerArrowDrawable mDrawerArrow;

	/**
	 * Holds the most recently created instance, assigned first thing in onCreate, and read by the
	 * static inputMethodChangeValid through getActivity().
	 */
	protected static AideMainActivity sActivity;

	/**
	 * Replaced on every handlePrepareOptionsMenu call, because that method clears and re-stores
	 * the menu it is given.
	 */
	private Menu mOptionsMenu;
	/**
	 * Makes handleIntent act at most once per activity instance.
	 */
	private boolean mIsHandledIntent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		sActivity = this;
		Utils.setMainActivity(this);
		HighlightUtils.init();

		// Writes the configured editor typeface into OConsole's static field j6 by reflection; any
		// failure is swallowed so startup continues.
		try {
			ReflectUtils.reflect(OConsole.class).field("j6", AdvancedSetting.getEditorTypeface());
		} catch (Throwable t) {
		}
		// Makes sure a .nomedia file exists in the projects root; onSharedPreferenceChanged
		// repeats this when project_home changes.
		checkAppProjectsNomediaExistsAndWrite();

		mIsTrainerMode = AIDEUtils.isTrainerMode();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Before super.onCreate, when storage is not granted on API 23+, the CurrentFiles list is
		// copied to CurrentFiles_ and then emptied, so the superclass starts with no saved files.
		// The copy must be committed before the clear, or the list would be lost; onGranted in
		// requestPermission copies it back.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			SharedPreferences sp_openfiles = AIDEUtils.getOpenFileService();
			sp_openfiles.edit().putString("CurrentFiles_", sp_openfiles.getString("CurrentFiles", "")).commit();
			sp_openfiles.edit().putString("CurrentFiles", "").commit();
		}

		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setElevation(0F);
		if (mIsTrainerMode) {
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		} else {
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
		}

		// The same permission test after super.onCreate closes the split view, sets tab visibility
		// on API 29+, and shows the explanatory dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			AIDEUtils.closeSplit(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				if (AIDEUtils.getCurrentFiles().isEmpty()) {
					setFileTabVisible(false);
				} else {
					setFileTabVisible(true);
				}
			}
			showRequestWritePermissionDialog(this);
		}

		// Runs unconditionally, so it overrides the API 29 branch above: tabs are shown only when
		// an editor file is current.
		setFileTabVisible(AIDEUtils.getCurrentEditorFile() != null);

		if (!mIsTrainerMode) {
			checkOpenFile();
		}

		// Call DW(true) on the inherited "er" field by reflection
		ReflectUtils.reflect(this).field("er").method("DW", true);

		mDrawer = AIDEUtils.getMainDrawerLayout();
		if (mDrawer != null) {
			//drawer layout mode
			mDrawer.setScrimColor(0x40000000);
			mDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {

					@Override
					public void onDrawerOpened(View p1) {
						Utils.getSp().edit().putBoolean("split_view_open", true).commit();
					}

					@Override
					public void onDrawerClosed(View p1) {
						Utils.getSp().edit().putBoolean("split_view_open", false).commit();
					}

					@Override
					public void onDrawerSlide(View p1, float p2) {
					}

					@Override
					public void onDrawerStateChanged(int p1) {
					}

				});

			setNoOpenFileView();

			setFABVisible(Utils.getSp().getBoolean("enableMainMasterButton", false));

			// initDrawerToggle must run before the restore below, because the restore sets
			// mDrawerArrow's progress.
			initDrawerToggle();

			setDrawerToggleVisible(Utils.getSp().getBoolean("enableDrawerToggle", true));

			if (Utils.getSp().getBoolean("split_view_open", false)) {
				mDrawer.openDrawer(Gravity.LEFT, false);
				mDrawerArrow.setProgress(1f);
			} else {
				mDrawer.closeDrawer(Gravity.LEFT, false);
				mDrawerArrow.setProgress(0f);
			}
		}

		// The refresh spinner is stopped right after either branch, so it never waits for the
		// permission result or the browser reload.
		final CustomSwipeRefreshLayout swipeRefreshLayout = ViewUtil.findViewByTag(AIDEUtils.getFileBrowser(), "SwipeRefreshLayout");
		if (swipeRefreshLayout != null) {
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if (!PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							requestPermission();
						} else {
							AIDEUtils.reloadFileBrowser();
						}
						swipeRefreshLayout.setRefreshing(false);
					}
				});
		}

		// Handled after the drawer and file browser are ready, because the actions it starts may
		// show dialogs.
		handleIntent(getIntent());
		showDrawOverlays();
		adjustActionBar();
		adjustLayout();

		// The red theme outside trainer mode swaps the first no-open-file layout for the second.
		// The second is looked up without a null check once the first is found.
		if (!AIDEUtils.isTrainerMode() && "red".equals(AppTheme.getThemeCode())) {
			View v;
			v = findViewById(R.id.no_open_file_layout1);
			if (v != null) {
				v.setVisibility(View.GONE);
				findViewById(R.id.no_open_file_layout2).setVisibility(View.VISIBLE);
			}
		}

		//初始化用户文件
		x.task().run(new Runnable() {
				@Override
				public void run() {
					ApiVersion.preload();
					initUserFiles();
				}
			});

		// A height of 0 means the soft keyboard was hidden. If that happens while the drawer is
		// open, j6(false) is called reflectively on the pager's hz field, and a com.aide.ui.K
		// runnable built with the pager is posted after 100 ms.
		KeyboardUtils.registerSoftInputChangedListener(this, new KeyboardUtils.OnSoftInputChangedListener() {
				@Override
				public void onSoftInputChanged(int height) {
					if (height == 0 && AIDEUtils.getMainDrawerLayout() != null && AIDEUtils.isDrawerOpen()) {
						AIDEEditorPager aIDEEditorPager = AIDEUtils.getAIDEEditorPager();
						if (aIDEEditorPager != null) {
							ReflectUtils.reflect((Object) ReflectUtils.reflect(aIDEEditorPager).field("hz").get()).method("j6", false);
							aIDEEditorPager.postDelayed(ReflectUtils.reflect("com.aide.ui.K").newInstance(aIDEEditorPager).<Runnable>get(), 100);
						}
					}
				}
			});
		// The event hook runs last, after every local setup step has finished.
		getMainActivityEvent().onCreate(this, savedInstanceState);
	}

	/**
	 * Copies the asset usr tree into filesDir/usr and marks every file in the recursive listing
	 * executable. When busybox exists but the applets directory does not, it creates that
	 * directory and runs busybox --install -s into it, logging the shell output. The directory's
	 * existence is the only marker, so installation is attempted only while the directory is
	 * absent.
	 */
	private void initUserFiles() {
		final File usr_dir = new File(getFilesDir(), "usr");
		final File usr_bin_dir = new File(usr_dir, "bin");
		final File busybox = new File(usr_bin_dir, "busybox");
		final File busybox_applets_dir = new File(usr_bin_dir, "applets");

		ResourceUtils.copyFileFromAssets(Utils.getAssetsDataFile("usr"), usr_dir.getAbsolutePath());
		List<File> files = FileUtils.listFilesInDir(usr_dir, true);
		if (files != null) {
			for (File file : files) {
				file.setExecutable(true);
			}
		}
		if (!busybox_applets_dir.exists() && busybox.exists()) {
			busybox_applets_dir.mkdirs();
			// install the busybox applets as symlinks
			String install_cmd = String.format("%s --install -s %s", busybox.getAbsolutePath(), busybox_applets_dir.getAbsolutePath());
			LogUtils.i(ShellUtils.execCmd(install_cmd, false));
		}
	}

	/**
	 * Every hook call in this class goes through this accessor, so the ApiManager registration
	 * decides who observes lifecycle and menu events.
	 */
	public MainActivityEvent getMainActivityEvent() {
		return ApiManager.getMainActivityEvent();
	}

	/**
	 * Reads the framework action bar's private mTabScrollView and mTabLayout by reflection. The
	 * anchor is the first TextView in the tab layout that is selected. Without a tab scroll view
	 * it passes null, and openFileTabMenu then anchors on the editor header.
	 */
	@Override
	public void showFileTabMenu() {
		ActionBar actionBar = getActionBar();
		Object mTabScrollView = ReflectUtils.reflect(actionBar).field("mTabScrollView").get();
		if (mTabScrollView != null) {
			ViewGroup vg = ReflectUtils.reflect(mTabScrollView).field("mTabLayout").get();
			View selectedTabView = ViewUtil.findView(vg, new Filter<View>() {
					@Override
					public boolean accept(View v) {
						if (v instanceof TextView) {
							return v.isSelected();
						}
						return false;
					}
				});
			openFileTabMenu(selectedTabView);
		} else {
			openFileTabMenu(null);
		}
	}

	/**
	 * When the tab menu's close or save entry is enabled, the inflated tab menu goes into a
	 * submenu and direct Save and Close Tab items are added beside it. Otherwise the tab menu is
	 * inflated flat. Enabled states are read from mOptionsMenu, so it must already be prepared.
	 */
	public void openFileTabMenu(View v) {
		if (v == null) {
			v = ((ViewGroup)findViewById(R.id.editor_header)).getChildAt(0);
		}
		PopupMenu popupMenu = new PopupMenu(this, v);
		final Menu m = popupMenu.getMenu();
		SubMenu sub = null;

		if (mOptionsMenu.findItem(R.id.menuTab_close).isEnabled() || mOptionsMenu.findItem(R.id.menuTab_save).isEnabled()) {
			sub = m.addSubMenu(R.string.tab__menu);
			popupMenu.getMenuInflater().inflate(R.menu.menu_tab, sub);
			if (mOptionsMenu.findItem(R.id.menuTab_save).isEnabled()) {
				m.add(R.string.save).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						PrimaryItemAction instance = new PrimaryItemAction();
						//R.id: menuTab_save
						@Override
						public boolean onMenuItemClick(MenuItem p1) {
							// Returning false leaves the click unconsumed, so the platform also
							// passes it on to the popup-wide listener set below.
							instance.run();
							return false;
						}		
					});	
			}

			if (mOptionsMenu.findItem(R.id.menuTab_close).isEnabled()) {
				m.add(R.string.tab_close_tab).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						SecondaryItemAction instance = new SecondaryItemAction();
						//R.id: menuTab_close
						@Override
						public boolean onMenuItemClick(MenuItem p1) {
							instance.run();
							return false;
						}		
					});	
			}
		} else {
			popupMenu.getMenuInflater().inflate(R.menu.menu_tab, m);
		}

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					// Each popup item is forwarded to optionsMenuHandler's method j6 by
					// reflection, and its Boolean result is returned as the consumed flag.
					return ReflectUtils.reflect(optionsMenuHandler).<Boolean>method("j6", item).get();
				}
			});
		popupMenu.show();
	}

	@Override
	public void onPrimaryModeChanged(boolean p1) {
		super.onPrimaryModeChanged(p1);
	}

	@Override
	public void onSecondaryModeChanged(boolean p1) {
		super.onSecondaryModeChanged(p1);
	}

	/**
	 * Returns false while the drawer is open. Otherwise it returns true when nothing has focus or
	 * when the focused view's class name does not contain android.widget.SearchView; the test is a
	 * substring match, so any class name containing it counts.
	 */
	public static boolean inputMethodChangeValid() {
		if (AIDEUtils.getMainDrawerLayout() != null && AIDEUtils.isDrawerOpen()) {
			return false;
		}
		View currentFocus = getActivity().getWindow().getCurrentFocus();
		return currentFocus == null || !currentFocus.getClass().getName().contains("android.widget.SearchView");
	}

	/**
	 * Switches the action bar into tab mode if needed. When tab_display_file_icon is on, it sets
	 * the type icon found from the title, scaled to 32 dp square with 5 dp of right inset. Any
	 * failure leaves the tab without an icon. addTab(newTab, false) adds the tab without selecting
	 * it.
	 */
	@Override
	public void addFileTab(final String p1) {
		String title = TabLabels.getTitle(p1);
		final ActionBar actionBar = getActionBar();
		if (actionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
		ActionBar.Tab newTab = actionBar.newTab();
		if (Utils.getSp().getBoolean("tab_display_file_icon", false)) {
			//only set icon when the icon is correct
			try {
				Drawable drawable = getDrawable(FileIcons.getIconRes(title));
				Bitmap bitmap = ImageUtils.drawable2Bitmap(drawable);
				bitmap = ImageUtils.scale(bitmap, Utils.dp2px(32), Utils.dp2px(32));
				drawable = ImageUtils.bitmap2Drawable(bitmap);
				// padding right
				InsetDrawable inset = new InsetDrawable(drawable, 0, 0, Utils.dp2px(5), 0);
				newTab.setIcon(inset);
			} catch (Throwable t) {

			}
		}
		newTab.setText(new ItemText(p1, title));
		newTab.setTabListener(new FileTabListener(this, newTab, p1));
		actionBar.addTab(newTab, false);
		// Theming and tab-view customisation run after addTab so that they also reach the view of
		// the new tab.
		applyActionBarTheme();
		AppTheme.customTabView(getActionBar());
	}

	@Override
	public void applyActionBarTheme() {
		ThemeUtils.applyTheme(this);
	}

	@Override
	protected void onStart() {
		// A failure inside super.onStart is logged and swallowed so the activity keeps starting.
		try {
			super.onStart();
		} catch (Throwable e) {
			LogUtils.e(e);
		}
	}

	/**
	 * When action_bar_container_use_elevation is on, the background and elevation from the theme's
	 * actionBarStyle are moved onto the framework action_bar_container. The elevation falls back
	 * to 4 px if the style has none; onCreate already set the bar itself to elevation 0.
	 */
	public void adjustActionBar() {
		if (Utils.getSp().getBoolean("action_bar_container_use_elevation", false)) {
			try {
				Resources resources = getResources();
				View mainActionBar = getWindow().getDecorView().findViewById(resources.getIdentifier("action_bar_container", "id", "android"));
				TypedValue tv;

				tv = new TypedValue();
				getTheme().resolveAttribute(android.R.attr.actionBarStyle, tv, true);

				int[] values = new int[]{
					android.R.attr.background,
					android.R.attr.elevation
				};
				TypedArray ta = getTheme().obtainStyledAttributes(tv.resourceId, values);
				mainActionBar.setBackgroundDrawable(ta.getDrawable(0));
				mainActionBar.setElevation(ta.getDimension(1, 4f));
				ta.recycle();
			} catch (Throwable t) {
				LogUtils.e(t);
			}
		}
	}

	/**
	 * Lets adjustActionBarTitle run only once, on the first call that has a non-null subtitle.
	 */
	private boolean mFirstSetActionBarTitle = true;
	/**
	 * Looks for the TextView whose current text equals the given subtitle and makes it clickable.
	 * Each click flips hideMainActionBarSubTitle and redraws the title. With hiding on, the text
	 * passed and matched is "******". Any exception is logged and the title stays unclickable.
	 */
	public void adjustActionBarTitle(final String actionSubTitle) {
		try {
			Resources resources = getResources();
			View mainActionBar = getWindow().getDecorView().findViewById(resources.getIdentifier("action_bar_container", "id", "android")).
				findViewById(resources.getIdentifier("action_bar", "id", "android"));
			TextView actionTitle = (TextView) ViewUtil.findView((ViewGroup)mainActionBar, new Filter<View>() {
					@Override
					public boolean accept(View v) {
						if (v instanceof TextView) {
							return(((TextView)v).getText().toString()).equals(actionSubTitle);
						}
						return false;
					}
				});
			actionTitle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View p1) {
						Utils.getSp().edit().putBoolean("hideMainActionBarSubTitle", !Utils.getSp().getBoolean("hideMainActionBarSubTitle", false)).commit();
						setActionBarTitle();
					}
				});
		} catch (Throwable e) {
			LogUtils.e(e);
		}
	}

	/**
	 * On API 23+ this does nothing unless overlay permission is granted. It adds a 10x10 px
	 * translucent window at top centre that takes neither focus nor touches. The window type is
	 * TYPE_APPLICATION_OVERLAY from API 26 and TYPE_PHONE before that.
	 */
	private void showDrawOverlays() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.isGrantedDrawOverlays()) {
			return;
		}
		WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
		localLayoutParams.width = 10;
		localLayoutParams.height = 10;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			localLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			localLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		localLayoutParams.packageName = getPackageName();
		localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		localLayoutParams.x = 0;
		localLayoutParams.y = 0;
		localLayoutParams.verticalMargin = 0;
		localLayoutParams.horizontalMargin = 0;
		localLayoutParams.format = PixelFormat.TRANSLUCENT;
		localLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		View localView = new View(this);
		localView.setFocusable(false);
		localView.setFocusableInTouchMode(false);
		localView.setClickable(false);
		localLayoutParams.windowAnimations = android.R.style.Animation_Toast;
		try {
			getWindowManager().addView(localView, localLayoutParams);
			mDrawOverlaysView = localView;
			LogUtils.i("showDrawOverlays", true);
		} catch (Throwable e) {
			LogUtils.eTag("addView error", e);
		}
	}

	/**
	 * The arrow is created before the null check so that onCreate can always set its progress. The
	 * toggle is added as a second drawer listener beside the one that persists the state, and the
	 * ok string serves as both accessibility descriptions.
	 */
	private void initDrawerToggle() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		mDrawerArrow = new DrawerArrowDrawable(this);
		DrawerLayout dl = AIDEUtils.getMainDrawerLayout();
		if (dl == null) {
			return;
		}
		actionBar.setDisplayHomeAsUpEnabled(true);
		mDrawerToggle = new ActionBarDrawerToggle(this, dl, mDrawerArrow, android.R.string.ok, android.R.string.ok);
		mDrawerToggle.syncState();
		dl.addDrawerListener(mDrawerToggle);
		mDrawerArrow.setProgress(0);
		try {
			TypedValue tv = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.actionBarTheme, tv, true);
			int[] values = new int[]{
				android.R.attr.colorControlNormal
			};
			TypedArray ta = getTheme().obtainStyledAttributes(tv.resourceId, values);
			// 0 is the fallback value, so when colorControlNormal does not resolve, the arrow
			// keeps its own colour.
			int colorNormal = ta.getColor(0, 0);
			if (colorNormal != 0) {
				mDrawerArrow.setColor(colorNormal);
			}
			ta.recycle();
		} catch (Throwable t) {
			LogUtils.i(t);
		}
	}

	public static AideMainActivity getActivity() {
		return sActivity;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Teardown order: unregister the keyboard listener, record the current editor file in the
		// open-file record, and remove the overlay window, all before super.onDestroy.
		KeyboardUtils.unregisterSoftInputChangedListener(getWindow());
		AIDEUtils.appendOpenFile(AIDEUtils.getCurrentEditorFile(), 0);
		if (mDrawOverlaysView != null) getWindowManager().removeViewImmediate(mDrawOverlaysView);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Cancels any pending toast so it does not outlive the activity.
		Toasty.cancel();
		super.finish();
	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
		} catch (Throwable t) {
			// If super.onResume throws, open files are saved first. An error text containing
			// java.util.List.iterator is treated as a deleted project: the user is told and the
			// projects are closed. Other errors are only logged.
			AIDEUtils.saveFiles();
			LogUtils.eTag("onResume Exception", t);
			if (t.toString().contains("java.util.List.iterator")) {
				Utils.showMsgDialog(this, null,
					Utils.isCN() ? "找不到当前工程，可能已被删除。" : "The current project cannot be found and may have been deleted.");
				AIDEUtils.closeProjects();
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences p1, String p2) {
		try {
			// A superclass failure saves files, and a NullPointerException brings up a
			// non-cancelable dialog offering a relaunch. The project_home check below runs either
			// way.
			super.onSharedPreferenceChanged(p1, p2);
		} catch (Throwable e) {
			LogUtils.e(e);
			AIDEUtils.saveFiles();
			if (e instanceof NullPointerException) {
				new AlertDialog.Builder(this)
					.setCancelable(false)
					.setTitle(Utils.zhOrEn("出了点问题", "Fatal error"))
					.setMessage(Utils.zhOrEn("请重新启动", "Please restart"))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface p1, int p2) {
							AppUtils.relaunchApp();
						}
					}).setNegativeButton(android.R.string.cancel, null).create().show();
			}
		}
		if ("project_home".equals(p2)) {
			checkAppProjectsNomediaExistsAndWrite();
		}
	}

	private void checkAppProjectsNomediaExistsAndWrite() {
		File root_nomedia_path = new File(ProjectUtils.getAppProjects(), ".nomedia");
		checkNomediaExistsAndWrite(root_nomedia_path);
	}

	/**
	 * A preference path that is a file is loaded with Glide; a lower-cased ".gif" ending, such as
	 * "BG.GIF", is loaded as an animated GIF. The source data is disk-cached. With no preference,
	 * a non-file path or a load error, the view gets the default highlight background colour.
	 */
	public void setEditorBackground() {
		final ImageView iv = findViewById(R.id.editor_background);
		try {
			String path = Utils.getSp().getString("advanced_setting_editor_bg", null);
			if (FileUtils.isFile(path)) {
				GenericRequestBuilder<String, ?, ?, ?> builder ;
				final RequestManager manager = Glide.with(this);
				if (path.toLowerCase().endsWith(".gif")) {
					builder = manager.load(path).asGif();
				} else {
					builder = manager.load(path);
				}
				builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
				builder.into(iv);
				return;
			}
		} catch (Throwable e) {
			LogUtils.e(e);
		}
		iv.setImageDrawable(new ColorDrawable(HighlightUtils.getColorInt(new ColorDefault().BACKGROUND)));
	}

	/**
	 * Writes "0" only when the file is missing; an existing file is left as it is.
	 */
	private void checkNomediaExistsAndWrite(final File path) {
		if (path.exists() == false) {
			FileIOUtils.writeFileFromString(path, "0");
		}
	}

	/**
	 * Only the two custom actions are acted on: one opens the create-project dialog, the other
	 * runs ExtraItemAction. Any other action, or none, does nothing.
	 */
	private void handleIntent(Intent intent) {
		if (mIsHandledIntent) return;
		mIsHandledIntent = true;
		String action = intent.getAction();
		if (action != null) {
			if ("action.new.project".equals(action)) {
				MainListener.onShowCreateProjectDialog(this);
			} else if ("action.git".equals(action)) {
				new ExtraItemAction().run();
			}
		}
	}

	/**
	 * Back is handled in priority order: close an open drawer, else collapse the expanded editor
	 * search view, else collapse the expanded find view, else defer to super. The Menu key toggles
	 * the split view only when a drawer exists. The back path reads mOptionsMenu, so the menu must
	 * already be prepared.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (AIDEUtils.getMainDrawerLayout() != null && AIDEUtils.isDrawerOpen()) {
				AIDEUtils.closeSplit(false);
				return true;
			}
			MenuItem actionItem = mOptionsMenu.findItem(R.id.menuEditor_search);
			if (actionItem != null && actionItem.isActionViewExpanded()) {
				actionItem.collapseActionView();
				return true;
			}
			actionItem = mOptionsMenu.findItem(R.id.menuFind);
			if (actionItem != null && actionItem.isActionViewExpanded()) {
				actionItem.collapseActionView();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mDrawer != null) {
				AIDEUtils.toggleSplit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration p1) {
		super.onConfigurationChanged(p1);
		try {
			if (mDrawer != null) {
				// The drawer's last child gets 1/1.2 of the screen width in portrait, rounded:
				// 1080 px gives 900 px. Any other orientation gives half the width: 2340 px gives
				// 1170 px. Failures are ignored.
				View fp = mDrawer.getChildAt(mDrawer.getChildCount() - 1);
				if (fp != null) {
					ViewGroup.LayoutParams p = null;
					switch (p1.orientation) {
						case Configuration.ORIENTATION_PORTRAIT :
							p = fp.getLayoutParams();
							p.width = (int)(ScreenUtils.getScreenWidth() / 1.2 + 0.5);
							fp.setLayoutParams(p);
							break;
						default :
							p = fp.getLayoutParams();
							p.width = (ScreenUtils.getScreenWidth() / 2);
							fp.setLayoutParams(p);
							break;
					}
				}
			}
		}
		catch (Throwable e) {
			//do nothing
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The hook sees the menu before the superclass fills it.
		getMainActivityEvent().onCreateOptionsMenu(menu);
		return handleCreateOptionsMenu(menu);
	}

	private boolean handleCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleOptionsItemSelected(item);
	}

	/**
	 * The event hook can consume the item first. The home item goes to the drawer toggle only
	 * outside trainer mode and when a toggle exists. The control panel opens the preferences with
	 * from_main set. Everything else goes to the guarded superclass call.
	 */
	public boolean handleOptionsItemSelected(MenuItem item) {
		if (getMainActivityEvent().onOptionsItemSelected(item)) {
			return true;
		}
		int id = item.getItemId();

		if (id == android.R.id.home && !mIsTrainerMode) {
			if (mDrawerToggle != null) {
				mDrawerToggle.onOptionsItemSelected(item);
				return true;
			}
		}
		if (id == R.id.menu_controlPanel) {
			Utils.startActivity(this, new Intent(this, AidePreferencesActivity.class).putExtra("from_main", true));
			return true;
		}
		return superOnOptionsItemSelected(item);
	}

	/**
	 * A superclass exception is shown as an error toast and reported as not handled (false).
	 */
	public boolean superOnOptionsItemSelected(MenuItem item) {
		try {
			return super.onOptionsItemSelected(item);
		} catch (Throwable t) {
			Toasty.error(t.toString()).show();
		}
		return false;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return handleMenuOpened(featureId, menu);
	}

	/**
	 * For the action-bar menu it hides Help and fills the tools submenu only while it is empty.
	 * That keeps items from being duplicated on reopening, but their enabled states and captured
	 * project are fixed at first fill.
	 */
	private boolean handleMenuOpened(int featureId, Menu menu) {
		if (menu == null) {
			return false;
		}
		if (featureId == Window.FEATURE_ACTION_BAR) {
			MenuItem m = menu.findItem(R.id.menuHelp);
			if (m != null) {
				m.setVisible(false);
			}
			m = menu.findItem(R.id.others_tools);
			if (m != null && m.getSubMenu().size() == 0) {
				SubMenu tools = m.getSubMenu();
				addMainToolMenu(this, tools);
				addOtherToolMenu(this, tools);
			}
		}
		getMainActivityEvent().onMenuOpened(featureId, menu);
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return handlePrepareOptionsMenu(menu);
	}

	/**
	 * The menu is cleared and stored on every prepare. Title, menu-code items and tab visibility
	 * are refreshed before the superclass runs. The red-theme tint and the forced action items are
	 * looked up after it, because the clear removed every earlier item.
	 */
	private boolean handlePrepareOptionsMenu(Menu m) {
		m.clear();
		mOptionsMenu = m;
		getActionBar().setDisplayShowTitleEnabled(true);
		if (!mIsTrainerMode) {
			setActionBarTitle();
			setMenuCode(m);
		}
		if (hasTabView()) {
			if (AIDEUtils.getCurrentEditorFile() == null) {
				setFileTabVisible(false);
			} else {
				setFileTabVisible(true);
			}
		}
		//call super 
		boolean result = super.onPrepareOptionsMenu(m);

		if ("red".equals(AppTheme.getThemeCode())) {
			MenuItem moreActionItem = m.findItem(R.id.menuGlobal_more);
			if (moreActionItem != null) {
				View actionView = moreActionItem.getActionView();
				if (actionView != null) {
					ImageView img = actionView.findViewById(R.id.more_btn);
					img.setColorFilter(Color.WHITE);
				}
			}
		}

		MenuItem fishing = m.findItem(R.id.menuEditor_fishing);
		MenuItem enter = m.findItem(R.id.menuEditor_fishingEnter);
		if (fishing != null && enter != null) {
			// The two fishing items are pinned to the bar only for .java or .class editor files;
			// otherwise they keep the visibility the superclass gave them.
			if (AIDEUtils.checkEditorFileNameSuffix(".java") || AIDEUtils.checkEditorFileNameSuffix(".class")) {
				fishing.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				enter.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

		}

		if (mIsTrainerMode) {
			MenuItem findItem = m.findItem(R.id.menuRun_closeEditorView);
			MenuItem findItem2 = m.findItem(R.id.menuRun_closeClassesView);
			if (findItem != null && findItem2 != null) {
				findItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				findItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
		getMainActivityEvent().onPrepareOptionsMenu(m);
		return result;
	}

	/**
	 * The subtitle comes from the current project. A Java project uses its directory name.
	 * Otherwise the app label is used, or, if that is empty, the parent directory name for Gradle
	 * projects, so …/MyApp/app gives "MyApp", else the directory's own name. With a subtitle, the
	 * title becomes "Current Project" unless an editor is open and hasTabView() is false, in which
	 * case both are cleared.
	 */
	private void setActionBarTitle() {
		ActionBar actionBar = getActionBar();
		CharSequence subTitle = null;
		CharSequence title;

		File project = ProjectUtils.getCurrentProject();
		title = AppUtils.getAppName();
		if (project != null && project.exists()) {

			if (ProjectUtils.isJavaProject(project)) {
				subTitle = project.getName();
			} else {
				subTitle = ProjectUtils.getAppLabelFromProject(project);
				if (StringUtils.isEmpty(subTitle)) {
					if (ProjectUtils.isGradleProject(project)) {
						subTitle = project.getParentFile().getName();
					} else {
						subTitle = project.getName();
					}
				}
			}
		}
		CharSequence temp = new SpannableString(Utils.isCN() ? "当前项目" : "Current Project");
		if (hasTabView()) {
			if (subTitle != null) {
				title = temp;
			} else {
				subTitle = null;
			}
		} else {
			if (AIDEUtils.isCurrentEditorNull()) {
				if (subTitle != null) {
					title = temp;
				} else {
					subTitle = null;
				}
			} else {
				title = null;
				subTitle = null;
			}
		}

		actionBar.setTitle(title);

		if (subTitle != null && Utils.getSp().getBoolean("hideMainActionBarSubTitle", false)) {
			subTitle = "******";
		}
		actionBar.setSubtitle(subTitle);
		if (mFirstSetActionBarTitle && subTitle != null) {
			//first handle to hide the subTitle
			adjustActionBarTitle(subTitle.toString());
			mFirstSetActionBarTitle = false;
		}
	}

	/**
	 * Finds the framework action_bar and returns true when it exists and the recursive search
	 * below finds no tab container inside it. A missing bar or any exception gives false;
	 * setFileTabVisible and the title logic branch on this result.
	 */
	private boolean hasTabView() {
		try {
			Resources resources = getResources();
			View mainActionBar = getWindow().getDecorView().findViewById(resources.getIdentifier("action_bar", "id", "android"));
			if (mainActionBar == null) return false;
			return !hasTabView(mainActionBar);
		} catch (Throwable t) {
		}
		return false;
	}

	/**
	 * Depth-first search that skips children whose id is android.R.id.content. It returns true at
	 * the first descendant, or the view itself, whose class simple name ends with
	 * ScrollingTabContainerView.
	 */
	private boolean hasTabView(View v) {
		boolean result = false;
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View childView = vg.getChildAt(i);
				if (android.R.id.content == childView.getId()) {
					continue;
				}
				result = hasTabView(childView);
				if (result) {
					return true;
				}
			}
		}
		return v.getClass().getSimpleName().endsWith("ScrollingTabContainerView");
	}

	/**
	 * Only with storage permission, feeds the saved current-file list back through
	 * AIDEUtils.setCurrentFiles; a null list is skipped.
	 */
	void checkOpenFile() {
		if (PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			List<File> files = AIDEUtils.getCurrentFiles();
			if (files != null) {
				AIDEUtils.setCurrentFiles(files);
			}
		}
	}

	static void addMainToolMenu(final Activity activity, SubMenu tools) {
		tools.add(Utils.isCN() ? "图标中心" : "Material Icon").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem p1) {
					Utils.startActivity(activity, IconActivity.class);
					return false;
				}
			});

		// Enabled only when the current editor file ends in .java; no open file means disabled.
		tools.add(Utils.isCN() ? "代码格式化" : "Code formatting")
			.setEnabled(AIDEUtils.getCurrentEditorFile() != null ?
				AIDEUtils.getCurrentEditorFile().getAbsolutePath().endsWith(".java") : false)
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem p1) {
					try {
						// Open buffers are saved first so the formatter reads the latest text from
						// disk and rewrites the same file in UTF-8. The editor position is
						// captured before FormatAction runs and restored after it.
						AIDEUtils.saveFiles();
						CharSource source = Files.asCharSource(AIDEUtils.getCurrentEditorFile(), Charsets.UTF_8);
						CharSink sink = Files.asCharSink(AIDEUtils.getCurrentEditorFile(), Charsets.UTF_8);
						new Formatter().formatSource(source, sink);
						FileSpan span = AppUi.get().getEditorPager().getCurrentFileSpan();
						new FormatAction().run();
						AppUi.get().restoreFileSpan(span);
					} catch (Exception e) {
						Utils.showExDialog(activity, e);
					}
					return false;
				}
			});
		tools.add(Utils.isCN() ? "代码高亮" : "Color Scheme")
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem p1) {
					Utils.startActivityTransition(activity,
						new Intent(activity, HighlightActivity.class).putExtra("title", p1.getTitle()).putExtra("from_main", true));
					return false;
				}
		});
		SubMenu escape = tools.addSubMenu(Utils.isCN() ? "代码转义" : "Code escape");
		escape.add("Java").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem p1) {
					JavaEscape.showDialog(activity, null);
					return false;
				}
			});
		escape.add("XML").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem p1) {
					EscapeUtils.showDialog(activity, null, EscapeUtils.XML);
					return false;
				}
			});
	}

	/**
	 * The current project is captured when the submenu is built, so batch replacement and project
	 * conversion act on that project even if another is opened later. The conversion entry exists
	 * only for Gradle projects.
	 */
	protected void addOtherToolMenu(final Activity activity, SubMenu menu) {
		final File  project = ProjectUtils.getCurrentProject();
		SubMenu others_tools = menu.addSubMenu(Utils.isCN() ? "其他功能..." : "Other...");
		others_tools.add(Utils.isCN() ? "批量替换" : "Batch replacement")
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem p1) {
					File dir = ProjectUtils.getMain(project);
					// A project with no main directory opens the batch dialog with a null path.
					BatchReplace.showDialog(activity, dir == null ? null : dir.getAbsolutePath());
					return false;
				}
			});
		others_tools.add("Json2Bean").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem p1) {
					Json2Bean.showDialog(activity, null);
					return false;
				}
			});
		if (ProjectUtils.isGradleProject(project)) {
			others_tools.add(Utils.isCN() ? "转换工程" : "Conversion project")
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem p1) {
						ConvertProject.showDialog(activity, p1.getTitle(), project);
						return false;
					}
				});
		}
		others_tools.add(Utils.isCN() ? "查看系统资源" : "View system resources").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem p1) {
					Utils.startActivityTransition(activity, new Intent(activity, AndroidRActivity.class));
					return false;
				}
			});
		others_tools.add(Utils.isCN() ? "跳转到目录" : "Goto to dir").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem p1) {
					LinearLayout layout = new LinearLayout(activity);
					layout.setPadding(Utils.dp2px(24), Utils.dp2px(10), Utils.dp2px(24), 0);
					final EditText et = new EditText(activity);
					// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height for the edit field.
					layout.addView(et, -1, -2);
					et.setText(getFilesDir().getAbsolutePath());
					new AlertDialog.Builder(activity)
						.setTitle(p1.getTitle())
						.setView(layout)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface p1, int p2) {
								AIDEUtils.setFileBrowserCurrentDir(et.getText().toString());
							}
						}).setNegativeButton(android.R.string.cancel, null).create().show();
					return false;
				}
			});
	}

	/**
	 * Runs only when menu codes are enabled, a file is open and it is not a .class file. The XML
	 * source is, in order: the file named by menucode_file, the SD-data copy of the locale's
	 * default file, or the asset itself, which is also copied to SD data at that point. Any error
	 * just leaves the menu without these items.
	 */
	void setMenuCode(Menu m) {
		File file = AIDEUtils.getCurrentEditorFile();
		if (AdvancedSetting.isEnableMenuCode() && file != null) {
			if (AIDEUtils.checkEditorFileNameSuffix(".class")) {
				return;
			}
			InputStream is = null;
			try {
				String filePath = Utils.getSp().getString("menucode_file", null);
				if (!TextUtils.isEmpty(filePath)) {
					File xmlFile = new File(filePath);
					if (xmlFile.isFile()) {
						is = new FileInputStream(xmlFile);
					}
				}
			} catch (Throwable throwable) {
			}
			try {
				if (is == null) {
					StringBuffer defaultMenuFilePath = new StringBuffer("menucode/");
					if (Utils.isCN()) {
						defaultMenuFilePath.append("menu_code_zh.xml");
					} else {
						defaultMenuFilePath.append("menu_code.xml");
					}
					//copy
					File sdDataFile = Utils.getSdDataFile(defaultMenuFilePath.toString());
					if (sdDataFile.exists() && sdDataFile.isFile()) {
						is = new FileInputStream(sdDataFile);
					} else {
						String assetsDataFile = Utils.getAssetsDataFile(defaultMenuFilePath.toString());
						ResourceUtils.copyFileFromAssets(assetsDataFile, sdDataFile.getAbsolutePath());
						is = getAssets().open(assetsDataFile);
					}
				}
				MenuCode.add(m, is, file.getAbsolutePath(), new MenuCode.OnMenuItemClickListener() {
						@Override
						public void onMenuItemClick(MenuItem item, String command) {
							// The command text is trimmed before it is inserted into the editor.
							AIDEUtils.addToEditor(command.trim());
						}     
					});
			} catch (Throwable t) {
				//do nothing
			}
		}
	}

	public void setFABVisible(boolean visible) {
		//横屏情况下始终隐藏 且开启了drawer
		if ((Utils.isLandscape(getResources().getConfiguration()) && AdvancedSetting.isEnableDrawer())) {
			visible = false;
		}
		View fabContainer = findViewById(R.id.fab);
		if (fabContainer == null) {
			return;
		}
		ViewGroup.LayoutParams lp = fabContainer.getLayoutParams();
		// The natural size is measured once and cached. A measurement of 0, for example before
		// layout, falls back to 50 dp. Hiding sets the size to 0x0 instead of changing visibility.
		if (mFabBtnSourceSize <= 0) {
			mFabBtnSourceSize = SizeUtils.getMeasuredWidth(fabContainer);
		}
		if (mFabBtnSourceSize <= 0) {
			mFabBtnSourceSize = SizeUtils.dp2px(50);
		}
		if (visible) {
			lp.width = mFabBtnSourceSize;
			lp.height = mFabBtnSourceSize;
		} else {
			//gone
			lp.width = 0;
			lp.height = 0;
		}
		fabContainer.setLayoutParams(lp);
	}

	/**
	 * -1 means the button's natural size has not been measured yet.
	 */
	private int mFabBtnSourceSize = -1;

	@Override
	protected boolean isDisableDrag() {
		// Always reports drag as disabled to the superclass.
		return true;
	}

	/**
	 * Both branches show the same dialog and differ only in language: OK starts requestPermission
	 * and No just dismisses it.
	 */
	private void showRequestWritePermissionDialog(final Activity activity) {
		if (Utils.isCN()) {
			new AlertDialog.Builder(activity)
				.setTitle("请求权限")
				.setMessage("请授予读写权限，否则无法正常使用。\n\n另外：你可以到设置里授予其它权限，这有助于稳定后台，避免构建服务不被系统回收。")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface p1, int p2) {
						requestPermission();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface p1, int p2) {
					}
				})
				.create().show();
		} else {
			new AlertDialog.Builder(activity)
				.setTitle("Request permission")
				.setMessage("Please grant storage permission, otherwise it cannot be used normally\n\n" +
					"In addition, you can grant other permissions in the settings to help maintain background stability")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface p1, int p2) {
						requestPermission();
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface p1, int p2) {
					}
				})
				.create().show();
		}
	}

	/**
	 * Does nothing once storage is granted. On grant, it moves the CurrentFiles_ backup back to
	 * CurrentFiles and removes the backup. It then reopens the current project with those files
	 * and shows a toast, or opens the files alone when there is no project, and finally refreshes
	 * tabs and the browser. The split view is closed only when there is no drawer.
	 */
	private void requestPermission() {
		if (!PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			PermissionUtils.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.callback(new PermissionUtils.FullCallback() {
					@Override
					public void onGranted(List<String> permissionsGranted) {
						SharedPreferences sp_openfiles = AIDEUtils.getOpenFileService();
						if (sp_openfiles.contains("CurrentFiles_")) {
							sp_openfiles.edit().putString("CurrentFiles", sp_openfiles.getString("CurrentFiles_", "")).commit();
							sp_openfiles.edit().remove("CurrentFiles_").commit();
						}
						checkOpenFile();
						List<File> currentFiles = AIDEUtils.getCurrentFiles();
						File project = ProjectUtils.getCurrentProject();
						if (project != null) {
							AIDEUtils.openProject(project.getAbsolutePath(), currentFiles);
							Toasty.info((Utils.isCN() ? "打开工程：" : "Open project: ") + project.getAbsolutePath()).show();
						} else {
							if (currentFiles != null) {
								AIDEUtils.openFile(currentFiles);
							}
						}
						setFileTabVisible();
						AIDEUtils.reloadFileBrowser();
						if (mDrawer == null) {
							AIDEUtils.closeSplit(false);
						}
					}

					@Override
					public void onDenied(final List<String> permissionsDeniedForever,
											 List<String> permissionsDenied) {
						new AlertDialog.Builder(AideMainActivity.this)
							.setTitle(Utils.zhOrEn("请求权限", "Request permission"))
							.setMessage(Utils.isCN() ? "由于没有读写权限，软件无法正常使用。" :
								"Without storage permissions, the application cannot be used properly")
							.setPositiveButton(Utils.isCN() ? "授权" : "Authorize", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// While no permission is denied forever, the request can be
									// asked again; otherwise only the app's system settings page
									// can grant it.
									if (permissionsDeniedForever.isEmpty()) {
										requestPermission();
									} else {
										PermissionUtils.launchAppDetailsSettings();
									}
								}
							})
							.setNegativeButton(android.R.string.cancel, null)
							.create().show();
					}
				}).request();
		}
	}

	public void setFileTabVisible() {
		setFileTabVisible(AIDEUtils.getCurrentEditorFile() != null);
	}

	/**
	 * Changes the navigation mode only when hasTabView() is true; otherwise the call does nothing.
	 */
	public void setFileTabVisible(boolean visible) {
		if (hasTabView()) {
			ActionBar actionBar = getActionBar();
			if (visible) {
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			} else {
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			}
		}
	}

	private void setNoOpenFileView() {
		// In dark themes, the first child under the parent of the find-in-files scope icon is
		// dimmed to 60% opacity.
		if (!AIDEUtils.isLightTheme()) {
			final ViewGroup parent = (ViewGroup) findViewById(R.id.findInFiles_autoScopeIcon).getParent();
			parent.getChildAt(0).setAlpha(0.6F);
		}
	}

	/**
	 * Only shows or hides the home affordance; the drawer can still be toggled with the Menu key.
	 */
	public void setDrawerToggleVisible(boolean visible) {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(visible);
	}

	private void adjustLayout() {
	}

}
