/*
 * Renders the rows of the file browser list: static hooks receive the browser's adapter object and
 * reach its entries, its owning browser and its list view by reflection. They build or recycle a
 * custom row view for each position. getView resets a recycled row and classifies command rows by
 * icon id and title. For file entries it picks a preview icon by extension, and for folders it
 * starts a background lookup for a small badge icon. LoadIconTask runs those lookups, caches found
 * icons per absolute path and applies each one only to the row still tagged with that path. The
 * adapter, browser and list view sit in static fields that cacheAdapter refreshes whenever a
 * different adapter object arrives.
 */
package com.s1243808733.aide.filebrowser;

import mivaria.top.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.aide.ui.browsers.FileBrowser;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ReflectUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.caverock.androidsvg.SVG;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.aide.util.ProjectUtils;
import com.s1243808733.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds static state and helpers only; the row view, the layout listener and the badge loader are
 * nested inside it.
 */
public class FileBrowserAdapter {
	// 外部存储根目录下的文件夹名 -> 用于取图标的应用包名
	static String[][] SDCARD_DIR=new String[][]{
		{".aide", Utils.getApp().getPackageName()},
		{".estrongs", "com.estrongs.android.pop"},
		{"360", "com.qihoo360.mobilesafe"},
		{"360LiteBrowser", "com.qihoo.contents"},
		{"ADM", "com.dv.adm", "com.dv.adm.pay"},
		{"Android", "android"},
		{"AndroLua", "com.androlua"},
		{"alipay", "com.eg.android.AlipayGphone"},
		{"baidu", "com.baidu.netdisk", "com.baidu.searchbox"},
		{"BaiduNetdisk", "com.baidu.netdisk"},
		{"DCIM", "com.android.camera"},
		{"Download", "com.android.providers.downloads.ui"},
		{"Documents", "com.google.android.documentsui"},
		{"douban", "com.douban.frodo"},
		{"Pictures", "com.miui.gallery"},
		{"Music", "com.miui.player"},
		{"tencent", "com.tencent.mobileqq", "com.tencent.qqlite", "com.tencent.tim"},
		{"Tencent", "com.tencent.mobileqq", "com.tencent.qqlite", "com.tencent.tim"},
		{"huluxia", "com.huati"},
		{"huluxia", "com.huluxia.gametools"},
		{".iFly", "com.iflytek.inputmethod"},
		{"iFly", "com.iflytek.inputmethod"},
		{"iFlyIME", "com.iflytek.inputmethod"},
		{"NP", "player.normal.np"},
		{"MT2", "bin.mt.plus"},
		{"MiMarket", "com.xiaomi.market"},
		{"sjly", "cn.com.shouji.market"},
		{"sogou", "com.sohu.inputmethod.sogou", "com.sohu.inputmethod.sogou.xiaomi", "sogou.mobile.explorer"},
		{"netease", "com.netease.cloudmusic"},
		{"qqmusic", "com.tencent.qqmusic"},
		{"qqmusicconfig", "com.tencent.qqmusic"},
		{"qqmusicexternalDB", "com.tencent.qqmusic"},
		{"mangshedown", "com.msdown.lbspms"},
		{"iApp", "com.iapp.app"},
		{"Quark", "com.quark.browser"},
		{"QQBrowser", "com.tencent.mtt"},
		{"kugou", "com.kugou.android"},
		{"TomVPN", "me.xhss.tomvpn"},
		{"WoodenLetter", "com.One.WoodenLetter"},
		{"FusionApp", "cn.coldsong.fusionapp"},
		{"VMOSfiletransferstation", "com.vmos.app"},
		{"TaoKDao", "tiiehenry.taokdao"},
		{"JavaNIDE", "com.duy.compiler.javanide"},
		{"自动精灵", "com.zdanjian.zdanjian"},
		{"Apktool_M", "ru.maximoff.apktool"},
		{"AndroidIDEProjects", "com.itsaky.androidide"},
		{"amap", "com.autonavi.minimap"},
		{"MIUI", "com.miui.core"},
		{"Json2Bean", "com.example.java2beans"},
		{"MxPlayerAd", "com.mxtech.videoplayer.ad"},
		{"blued", "com.soft.blued"},
		{"ecloud", "com.cn21.ecloud"},
		{"123云盘", "com.mfcloudcalculate.networkdisk"},
	};

	/**
	 * Direct references to a row's child views, filled once in the ItemView constructor so getView
	 * can update a recycled row without looking its children up.
	 */
	public static class ViewHolder {
		public View bg;
		public View bar_left;
		public ImageView smallicon;
		public ImageView icon;
		public TextView title;
		public TextView subtitle;
	}

	/**
	 * Tags that getView stores on a row for the four command entries; 0 marks an ordinary file or
	 * folder row.
	 */
	public static class ItemType {
		public static final int TYPE_NEW_ADD_CLASS=1;// 新建java类和file
		public static final int TYPE_NEW_ADD_XML=2;// 新建xml
		public static final int TYPE_NEW_PROJECT=3;// 新建工程
		public static final int TYPE_GIT_REPOSITORY=4;// 克隆git
	}

	/**
	 * Row view built entirely in code: a translucent accent background and a left accent bar that
	 * together mark the selected row, an icon with a badge overlay, and a title above a subtitle.
	 */
	public static class ItemView extends RelativeLayout {
		final ItemView itemView;
		private int itemType;

		public void setItemType(int type) {
			itemType = type;
		}
		public int getItemType() {
			return itemType;
		}

		public ViewHolder viewHolder;

		int getColorAccent() {
			return Utils.getColorAccent(ctx);
		}

		/**
		 * Shows or hides the highlight background and left bar together. getView clears it on
		 * every bind and sets it only when the row's file is the one open in the editor.
		 */
		public void selected(boolean is) {
			if (is) {
				viewHolder.bar_left.setVisibility(VISIBLE);
				viewHolder.bg.setVisibility(VISIBLE);
			} else {
				viewHolder.bar_left.setVisibility(GONE);
				viewHolder.bg.setVisibility(GONE);
			}
			itemView.post(new EmptyItemRunnable());
		}

		class EmptyItemRunnable implements Runnable {
			@Override
			public void run() {
			}
		}

		/**
		 * Transparent drawable that, on each draw, stretches the highlight background to the
		 * canvas size and the left bar to the canvas height, the same sizing that
		 * ItemLayoutListener performs.
		 */
		class BackgroundDrawable extends ColorDrawable {

			public BackgroundDrawable() {
				super(Color.TRANSPARENT);
			}
			@Override
			public void draw(Canvas canvas) {
				super.draw(canvas);
				int width = canvas.getWidth();
				int height = canvas.getHeight();
				ViewGroup.LayoutParams lp=itemView.viewHolder.bg.getLayoutParams();
				lp.width = width;lp.height = height;
				itemView.viewHolder.bg.setLayoutParams(lp);
				ViewGroup.LayoutParams lp2=itemView.viewHolder.bar_left.getLayoutParams();
				lp2.height = height;
				itemView.viewHolder.bar_left.setLayoutParams(lp2);
			}
		}
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}
		public ItemView(Context ctx) {
			super(ctx);
			this.ctx = ctx;
			itemView = this;
			View bg=new View(ctx);
			// Alpha 60 of 255 makes the accent highlight roughly a quarter opaque.
			ColorDrawable back=new ColorDrawable(getColorAccent());back.setAlpha(60);
			bg.setBackgroundDrawable(back);
			addView(bg, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			View ripple=new View(ctx);
			ripple.setAlpha(0.26f);
			addView(ripple, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

			LinearLayout contentLayout=new LinearLayout(ctx);
			contentLayout.setPadding(Utils.dp2px(20), Utils.dp2px(4), Utils.dp2px(10), Utils.dp2px(4));
			contentLayout.setGravity(Gravity.CENTER_VERTICAL);

			ImageView icon=new ImageView(ctx);
			icon.setId(R.id.filebrowserEntryFileImage);
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageView smallicon=new ImageView(ctx);
			smallicon.setScaleType(ImageView.ScaleType.CENTER_CROP);

			RelativeLayout iconContainer=new RelativeLayout(ctx);
			// The 16dp badge is offset by half the 34dp icon, 17dp left and top, so it ends at
			// 33dp and covers the icon's lower right quarter.
			int imageSize = Utils.dp2px(34);
			iconContainer.addView(icon, imageSize, imageSize);
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(Utils.dp2px(16), Utils.dp2px(16));
			lp.leftMargin = imageSize / 2;
			lp.topMargin = imageSize / 2;
			iconContainer.addView(smallicon, lp);
			contentLayout.addView(iconContainer, imageSize, imageSize);
			TextView title=new TextView(ctx);
			title.setId(R.id.filebrowserEntryName);
			title.setTextAppearance(ctx, android.R.style.TextAppearance_Large);
			title.setTextSize(16);
			title.setMaxLines(2);
			title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			TextView subtitle=new TextView(ctx);
			subtitle.setTextAppearance(ctx, android.R.style.TextAppearance_Small);
			subtitle.setTextSize(11);
			LinearLayout titleLayout=new LinearLayout(ctx);
			titleLayout.setPadding(Utils.dp2px(6), 0, 0, 0);
			titleLayout.setOrientation(LinearLayout.VERTICAL);
			titleLayout.addView(title, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			titleLayout.addView(subtitle, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			contentLayout.addView(titleLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			View bar_left=new View(ctx);
			bar_left.setBackgroundColor(getColorAccent());

			addView(contentLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Added last so it draws over the content; its height starts at 0 and is set to the
			// row height by ItemLayoutListener after layout.
			addView(bar_left, Utils.dp2px(4), 0);

			viewHolder = new ViewHolder();
			viewHolder.bar_left = bar_left;
			viewHolder.bg = bg;
			viewHolder.icon = icon;
			viewHolder.smallicon = smallicon;
			viewHolder.title = title;
			viewHolder.subtitle = subtitle;
			setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

		}
		/**
		 * Assigned in the constructor before the first getColorAccent call, which reads it.
		 */
		private Context ctx;
	}


	/**
	 * Sizes a row's highlight background to the whole row and its left bar to the row height once
	 * the row has been laid out, because the row's height is only known after its wrapped content
	 * is measured.
	 */
	static class ItemLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
			final ViewTreeObserver.OnGlobalLayoutListener THIS=this;
			// Posting defers the sizing until the current layout pass is over; the listener then
			// removes itself, so each registration runs once.
			itemView.post(new Runnable(){
					@Override
					public void run() {
						int width = rowView.getWidth();
						int height = rowView.getHeight();
						ViewGroup.LayoutParams lp=itemView.viewHolder.bg.getLayoutParams();
						lp.width = width;lp.height = height;
						itemView.viewHolder.bg.setLayoutParams(lp);
						ViewGroup.LayoutParams lp2=itemView.viewHolder.bar_left.getLayoutParams();
						lp2.height = height;
						itemView.viewHolder.bar_left.setLayoutParams(lp2);
						rowView.getViewTreeObserver().removeOnGlobalLayoutListener(THIS);
					}
				});
		}

		final View rowView;
		final ItemView itemView;
		public ItemLayoutListener(ItemView itemView, View rowView) {
			super();
			this.itemView = itemView;
			this.rowView = rowView;
		}}
	/**
	 * Static caches shared by all calls; they describe the adapter seen most recently.
	 */
	private static BaseAdapter sAdapter;
	private static ListView sListView;
	private static FileBrowser sFileBrowser;
	public static BaseAdapter getAdapter() {
		return sAdapter;
	}
	public static ListView getListView() {
		return sListView;
	}
	public static void notifyDataSetChanged() {
		if (sAdapter != null) {
			sAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Kept from shrinking so it can be reached by name; it refreshes the caches, then invokes the
	 * adapter's own notifyDataSetChanged_ method by reflection.
	 */
	@Keep
	public static void OnNotifyDataSetChanged(Object adapter) {
	    cacheAdapter(adapter);
		ReflectUtils.reflect(adapter).method("notifyDataSetChanged_");
	}

	/**
	 * When a different adapter object arrives, the browser and list view caches are cleared and
	 * re-read: the browser from the adapter's Zo field, the list view from the browser's
	 * getListView method. The same adapter keeps all three.
	 */
	private static void cacheAdapter(Object adapter) {
		if (sAdapter == null || sAdapter != adapter) {
			sAdapter = (BaseAdapter)adapter;
			sListView = null;
			sFileBrowser = null;
		}
		if (sFileBrowser == null) {
			sFileBrowser = (FileBrowser)ReflectUtils.reflect(adapter).field("Zo").get();
		}
		if (sListView == null) {
			sListView = (ListView)ReflectUtils.reflect(sFileBrowser).method("getListView").get();
		}
	}

	/**
	 * Creates an ItemView when nothing is recycled, otherwise casts convertView to ItemView, and
	 * reads the entry for the position through the adapter's j6 method by reflection.
	 */
	@Keep
	public static View getView(Object adapter, int position, View convertView, final ViewGroup parent) {
		cacheAdapter(adapter);

		final Context ctx = parent.getContext();
		final View rowView = convertView == null ?new ItemView(ctx): convertView;
		FileBrowser.b entry = (FileBrowser.b)ReflectUtils.reflect(adapter).method("j6", Integer.valueOf(position)).get();
		ItemView itemView = (ItemView)rowView;
		ViewHolder viewHolder = itemView.viewHolder;
		// A recycled row drops the image load it started for its previous file.
		Glide.clear(viewHolder.icon);
		viewHolder.smallicon.setVisibility(View.GONE);
		// No badge task of the row's previous folder finds it by the old path.
		viewHolder.smallicon.setTag(null);
		viewHolder.subtitle.setText("");
		// Clears the highlight so a recycled row that was selected does not keep the mark.
		itemView.selected(false);
		int iconId = entry.VH;
		String title = entry.FH;
		Resources res = ctx.getResources();
		// A command row is recognised only when both the icon id and the localized title match;
		// the file_new icon alone could mean either the new-class or the new-XML command.
		itemView.setItemType(0);
		if (R.drawable.file_new == iconId
			&& res.getString(R.string.command_files_add_new_class).equals(title)) {
		    // 新建
			itemView.setItemType(ItemType.TYPE_NEW_ADD_CLASS);
		} else if (R.drawable.file_new == iconId
			&& res.getString(R.string.command_files_add_new_xml).equals(title)) {
			itemView.setItemType(ItemType.TYPE_NEW_ADD_XML);
		} else if (R.drawable.project_new == iconId
			&& res.getString(R.string.command_files_create_new_project).equals(title)) {
			itemView.setItemType(ItemType.TYPE_NEW_PROJECT);
		} else if (R.drawable.browser_git == iconId
			&& res.getString(R.string.command_files_clone_git_repository).equals(title)) {
			itemView.setItemType(ItemType.TYPE_GIT_REPOSITORY);
		}
		// Only entries with a path and an icon other than folder_open are treated as files or
		// folders; all others show the entry's own icon and title.
		if (entry.v5 != null && iconId != R.drawable.folder_open) {// 正常文件
			File file = new File(entry.v5);
			boolean isArchive = Utils.isFileInArchive(file);
			viewHolder.title.setText(file.getName());
			viewHolder.icon.setImageResource(iconId);
			// Files inside an archive get no subtitle, badge or preview, only the open-in-editor
			// highlight.
			if (isArchive) {
				File editorFile = AIDEUtils.getCurrentEditorFile();
				if (editorFile != null) {
					boolean isOpen = file.getAbsolutePath().equals(editorFile.getAbsolutePath());
					itemView.selected(isOpen);
				}
			} else {
				// Both preferences default to off, so subtitles stay empty and hidden unless
				// enabled.
				boolean showFolderSize = !isArchive && Utils.getSp().getBoolean("file_browser_display_folder_info", false);
				boolean showFileSize = !isArchive && Utils.getSp().getBoolean("file_browser_display_file_info", false);
				if (file.isDirectory()) {
					viewHolder.smallicon.setVisibility(View.VISIBLE);
					// Clearing the badge keeps the previous folder's icon from showing while the
					// new lookup runs.
					viewHolder.smallicon.setImageDrawable(null);
					String[] list = file.list();
					// A null listing, such as for an unreadable folder, counts as 0 children.
					int childCount = list == null ?0: list.length;
					if (showFolderSize) {
						// Example: a folder holding twelve entries shows its modified time, a
						// space, then 12.
						viewHolder.subtitle.setText(TimeUtils.date2String(new Date(file.lastModified()), dateFormat) + " " + childCount);
					}
					LoadIconTask.setIcon(viewHolder.smallicon,file);
				} else if (file.isFile()) {
					if (showFileSize) {
						viewHolder.subtitle.setText(TimeUtils.date2String(new Date(file.lastModified()), dateFormat) + " " + Utils.sizeFormat(file.length()));
					}
					File editorFile = AIDEUtils.getCurrentEditorFile();
					if (editorFile != null) {
						boolean isOpen = file.getAbsolutePath().equals(editorFile.getAbsolutePath());
						itemView.selected(isOpen);
					}
					String name = file.getName();
					// Extension checks are case-sensitive suffix tests, so a name ending in .PNG
					// keeps the entry icon set above.
					if (name.endsWith(".apk") || name.endsWith(".apk.bak")) {
						try {
							// Any failure to read the package, including a damaged APK, falls back
							// to the entry icon.
							viewHolder.icon.setImageDrawable(AppUtils.getApkInfo(file).getIcon());
						} catch (Throwable e) {
							viewHolder.icon.setImageResource(iconId);
						}
					} else if (name.endsWith(".svg")) {
						// The SVG is parsed and rendered on the calling thread; a null picture
						// leaves the entry icon in place, and the stream is closed in every case.
						FileInputStream fis = null;
						try {
							fis = new FileInputStream(file);
							SVG svg = SVG.getFromInputStream(fis);
							Picture renderToPicture = svg.renderToPicture();
							if (renderToPicture != null) {
								viewHolder.icon.setImageDrawable(new PictureDrawable(renderToPicture));
							}
						} catch (Throwable e) {
							viewHolder.icon.setImageResource(iconId);
						} finally {
							CloseUtils.closeIOQuietly(fis);
						}
					} else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".webp")) {
						// Glide loads into the view asynchronously; the Glide.clear at the start
						// of getView cancels this load if the row is rebound first.
						Glide.with(ctx).load(file).crossFade(0).into(viewHolder.icon);
					} else if (name.endsWith(".gif")) {
						// GIFs are loaded as animations, and their source data is kept in Glide's
						// disk cache.
						Glide.with(ctx).load(file).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade(0).into(viewHolder.icon);
					} else if (name.endsWith(".zip") || name.endsWith(".7z") || name.endsWith(".tar") || name.endsWith(".tar.gz") || name.endsWith(".tar.xz") || name.endsWith(".gzip") || name.endsWith(".tar.bz2") || name.endsWith(".bzip2") || name.endsWith(".jar") || name.endsWith(".rar") || name.endsWith(".aar")) {
						// All listed archive and library formats share one zip icon, looked up by
						// resource name.
						viewHolder.icon.setImageResource(ResourceUtils.getDrawableIdByName("file_type_zip"));
					} else if (name.endsWith(".pom")) {
						viewHolder.icon.setImageResource(R.drawable.file_type_xml);
					}
				}
			}   
		} else {
			viewHolder.icon.setImageResource(iconId);
			viewHolder.title.setText(title);
		}
		// An empty subtitle is removed from layout so the row holds only the title line.
		if (viewHolder.subtitle.getText().length() == 0) {
			viewHolder.subtitle.setVisibility(View.GONE);
		} else {
			viewHolder.subtitle.setVisibility(View.VISIBLE);
		}
		// A new listener is added on every bind; each one removes itself after its single run.
		rowView.getViewTreeObserver().addOnGlobalLayoutListener(new ItemLayoutListener(itemView, rowView));
		return rowView;
	}
	/**
	 * Finds a folder's badge icon off the UI thread. Results live in a static map keyed by
	 * absolute path and shared by all tasks, filled only when an icon was found and applied.
	 */
	private static class LoadIconTask extends AsyncTask<Void, Void, Drawable> {
		private static Map<String, Drawable> iconMaps = new ConcurrentHashMap<>();
		final ImageView img;
		final File file;
		public LoadIconTask(ImageView img, File file) {
			this.img = img;
			this.file = file;
		}
		/**
		 * The app-projects folder and the .aide folder under external storage get this app's icon
		 * at once. Other folders use a cached badge or start a task, so a folder without an icon
		 * is looked up again on every bind.
		 */
		public static void setIcon(ImageView smallicon, File dir) {
			Context ctx = smallicon.getContext();
			if(dir.getAbsolutePath().equals(ProjectUtils.getAppProjects().getAbsolutePath())
				|| dir.getAbsolutePath().equals(new File(Environment.getExternalStorageDirectory(),".aide").getAbsolutePath())){
				smallicon.setImageDrawable(AppUtils.getAppIcon());
				return;
			}
			Drawable drawable = iconMaps.get(dir.getAbsolutePath());
			if (drawable == null) {
				new LoadIconTask(smallicon, dir).execute();
			} else {
				smallicon.setImageDrawable(drawable);
			}

		}
		/**
		 * Returns null instead of throwing when the package is missing or the lookup fails.
		 */
		private Drawable getAppIcon(String packageName) {
			Drawable icon = null;
			try {
				icon = AppUtils.getAppIcon(packageName);
			} catch (Throwable e) {}
			return icon;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The path tag lets onPostExecute find the view later; getView clears the tag when the
			// row is rebound, so a reused row is no longer found.
			img.setTag(file.getAbsolutePath());
		}
		@Override
		protected Drawable doInBackground(Void[] params) {
			// 文件夹名含有"."时当作应用包名查找图标
			if (file.isDirectory() && file.getName().indexOf(".") != -1 && file.getName().length() >= 3) {
				// Example: a folder named com.example.app yields that app's icon if it is
				// installed; otherwise the search goes on.
				Drawable icon = getAppIcon(file.getName());
				if (icon != null) return icon;
			}
			File parentFile=file.getParentFile();
			// The folder table applies only to folders directly under the external storage root or
			// under the /sdcard or /mnt/sdcard paths.
			if (parentFile != null && (parentFile.isDirectory() && parentFile.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath())
				|| "/sdcard".equals(parentFile.getAbsolutePath())
				|| "/mnt/sdcard".equals(parentFile.getAbsolutePath()))) {
				// Every row whose first element equals the folder name is tried in table order,
				// and within a row each package in turn; the first installed package wins.
				// Repeated folder names appear as separate rows and are tried one after another.
				// Rows with fewer than two elements are skipped.
				for (int j = 0;j < FileBrowserAdapter.SDCARD_DIR.length;j++) {
					String[] dirs = FileBrowserAdapter.SDCARD_DIR[j];
					if (dirs.length < 2) continue;
					if (dirs[0].equals(file.getName())) {
						for (int i = 1;i < dirs.length;i++) {
							String pkg = dirs[i];
							Drawable icon = getAppIcon(pkg);
							if (icon != null) {
								return icon;
							}
						}
					}
				}
			}
			// Folders not matched above fall back to detecting a project icon; anything else gets
			// no badge.
			if (file.isDirectory()) {
				return getProjectAppIcon();
			}
			return null;
		}
		/**
		 * Tries in order an Eclipse-style project's root manifest, a bundled asset image for a
		 * Java project, a root manifest next to apktool.json, then Gradle modules. Returns null
		 * when none applies or reading fails.
		 */
		private Drawable getProjectAppIcon() {
			Drawable icon = null;
			if (ProjectUtils.isEclipseProject(file)) {
       File androidManifest = new File(file, "AndroidManifest.xml");
       icon = ProjectUtils.getAppIconFromManifest(androidManifest);
      } else if (ProjectUtils.isJavaProject(file)) {
				try (InputStream is = Utils.getApp().getAssets().open(Utils.getAssetsDataFile("java_project.png"))) {
					Bitmap bitmap = ImageUtils.getBitmap(is);
					icon=new BitmapDrawable(bitmap);
				} catch (IOException e) {}
      } else {
				File androidManifest = new File(file, "AndroidManifest.xml");
				File apktool = new File(file, "apktool.json");
				if (androidManifest.exists() && apktool.exists()) {
       icon = ProjectUtils.getAppIconFromManifest(androidManifest);
        } else {
           // 尝试获取app
         File settingsGradle = new File(file, "settings.gradle");
         // Gradle modules are searched only when settings.gradle exists; the parsed module name
         // and every subfolder are then tried.
         if (settingsGradle.exists()) {
           List<String> modules = new ArrayList<String>();
            List<String> lines = FileIOUtils.readFile2List(settingsGradle);
           if (lines != null && !lines.isEmpty()) {
             for (String line : lines) {
               if (line.trim().startsWith("include")) {
								String moduleName = null;
									// The pattern takes the text after a quote and colon up to the
									// last quote of the same kind on the line, so include ':app'
									// gives app. The loop stops at the first non-empty match.
									Pattern pattern = Pattern.compile("(?<=':).*(?=')|(?<=\":).*(?=\")");
									Matcher matcher = pattern.matcher(line);
									if (matcher.find()) {
										moduleName = matcher.group();
										if (!StringUtils.isEmpty(moduleName)) {
											modules.add(moduleName);
											break;
										}
									}
								}}}
                 // Subfolders are appended after the parsed module, so the module named in
                 // settings.gradle is tried first.
                 String[] subfolders = file.list(new DirectoryFilter());
               if (subfolders != null && subfolders.length > 0) {
                 modules.addAll(Arrays.asList(subfolders));
               }
               // The first module whose manifest exists as a file decides the icon; later modules
               // are not checked.
               for (String module : modules) {
                 File child = new File(file, module);
                   if (child.exists()) {
                   androidManifest = ProjectUtils.getAndroidManifest(child);
                   if (androidManifest != null && androidManifest.exists() && androidManifest.isFile()) {
                     icon = ProjectUtils.getAppIconFromManifest(androidManifest);
                     break;
                   }
                 }
               }
             }
         }
       }
     return icon;
		}

		@Override
		protected void onPostExecute(Drawable drawable) {
			super.onPostExecute(drawable);
			// A null result changes nothing and is not cached.
			if (drawable != null) {
				if (getListView()!=null) {
					// The view is found by tag, so the icon lands only on a row still showing this
					// folder.
					ImageView image = (ImageView) getListView().findViewWithTag(file.getAbsolutePath());
					if (image != null) {
						// 设置动画
						iconMaps.put(file.getAbsolutePath(), drawable);
						image.setImageDrawable(drawable);
						ViewCompat.setAlpha(image, 0f);
						ViewCompat.animate(image).alpha(1f).setDuration(100).start();
					}
				}
			}
		}
		/**
		 * Accepts only directory entries, used to list candidate module folders.
		 */
		class DirectoryFilter implements FilenameFilter {
			@Override
			public boolean accept(File dir, String name) {
				return new File(dir, name).isDirectory();
			}

		}
	}

	/**
	 * Pattern for modification times in subtitles: two-digit year, month and day, then 24-hour
	 * time.
	 */
	static String dateFormat = "yy-MM-dd HH:mm";

}
