/*
 * Loads the icon metadata and SVGs from assets once, at creation, into mIcons, then shows a
 * filtered subset, mShown, in a list under a search box. Each edit of the search text reruns
 * filter. Filter rebuilds mShown, records where the query hits each name, and notifies the
 * adapter, whose getView colours that range. Tapping a row opens a dialog that either copies the
 * icon's asset SVG unchanged, or renders it at a typed pixel size, recolours it with
 * ImageUtils.drawColor and writes a PNG, into a typed folder. Bad input marks its field, and a
 * failed write shows a toast; either way the dialog stays open.
 */
package com.s1243808733.aide.application.activity.icons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.caverock.androidsvg.SVG;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.s1243808733.aide.application.AppTheme;
import com.s1243808733.aide.util.ProjectUtils;
import com.s1243808733.util.Utils;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The icon centre: the icons listed in the metadata file, searchable by name, aliases and tags.
 * Picking one saves it as SVG, or as a PNG of a chosen size and colour, into a folder.
 */
public class IconActivity extends Activity {
	/**
	 * Asset paths: loadIcons opens META_FILE with getAssets().open and builds each SVG path as
	 * SVG_DIR + name + ".svg".
	 */
	static final String META_FILE = Utils.getAssetsDataFile("icons/meta.json");
	static final String SVG_DIR = Utils.getAssetsDataFile("icons/svg/");

	/**
	 * mIcons holds every icon that loaded, filled once by loadIcons. mShown is the filtered subset
	 * that the adapter counts and that click positions index.
	 */
	private final List<Icon> mIcons = new ArrayList<>();
	private final List<Icon> mShown = new ArrayList<>();
	private IconAdapter mAdapter;
	/**
	 * The theme's accent colour, or 0xFFFF4081 when the theme does not set it, used to colour the
	 * matched part of a name.
	 */
	private int mHighlightColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppTheme.initTheme(this);
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(Utils.isCN() ? "图标中心" : "Material Icon");
		// The TypedArray is recycled right after the single read.
		TypedArray a = obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
		mHighlightColor = a.getColor(0, 0xFFFF4081);
		a.recycle();
		// Runs before the adapter exists, so no refresh is needed here; the first fill of mShown
		// happens in filter("") below.
		loadIcons();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		EditText search = new EditText(this);
		search.setSingleLine();
		search.setHint(Utils.isCN() ? "搜索名称、别名或标签" : "Search name, aliases or tags");
		search.addTextChangedListener(new SearchWatcher());
		layout.addView(search, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ListView listView = new ListView(this);
		mAdapter = new IconAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new ItemClickListener());
		// Height 0 with weight 1 gives the list all the height left under the search box.
		layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		// Must come after mAdapter is set, as filter calls mAdapter.notifyDataSetChanged. An empty
		// query puts every loaded icon into mShown.
		filter("");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the metadata records and each one's SVG; a record whose SVG cannot be read is left out.
	 */
	private void loadIcons() {
		List<Meta> metas;
		// Any failure to open or parse the file logs it, shows it in a toast and returns with
		// mIcons empty, so the list stays blank.
		try (Reader reader = new InputStreamReader(getAssets().open(META_FILE), "UTF-8")) {
			metas = new Gson().fromJson(reader, new TypeToken<List<Meta>>(){}.getType());
		} catch (Exception e) {
			LogUtils.e(e);
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			return;
		}
		for (Meta meta : metas) {
			Icon icon = new Icon(meta);
			icon.setFilePath(SVG_DIR + meta.getName() + ".svg");
			try {
				// Parsing each SVG here means rows never hit a broken file; a failure skips only
				// that icon.
				icon.setSvg(SVG.getFromAsset(getAssets(), icon.getFilePath()));
			} catch (Exception e) {
				LogUtils.e(e);
				continue;
			}
			mIcons.add(icon);
		}
	}

	/**
	 * Keeps the icons whose name, an alias or a tag holds the query (ignoring case); a match in the
	 * name is marked in icon.highlight.title. An empty query keeps every icon.
	 */
	void filter(String query) {
		// Example: " Home " becomes "home"; for the name "home_work", pos is 0, so the highlight
		// spans 0 to 4.
		String q = query.trim().toLowerCase(Locale.ENGLISH);
		mShown.clear();
		for (Icon icon : mIcons) {
			Icon.Highlight title = icon.highlight.title;
			// Cleared for every icon on each call, so a highlight from an earlier query never
			// lingers on an icon that no longer matches by name.
			title.start = title.end = -1;
			int pos = icon.getName().toLowerCase(Locale.ENGLISH).indexOf(q);
			// For an empty q, indexOf gives 0, which keeps the icon, but no highlight is set.
			if (!q.isEmpty() && pos >= 0) {
				title.start = pos;
				title.end = pos + q.length();
			}
			// Aliases and tags are checked only when the name fails. Both lists must be non-null,
			// since contains iterates them.
			if (pos >= 0 || contains(icon.meta.getAliases(), q) || contains(icon.meta.getTags(), q)) {
				mShown.add(icon);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Substring test on each lower-cased word; q arrives already trimmed and lower-cased from
	 * filter.
	 */
	private static boolean contains(List<String> words, String q) {
		for (String word : words) {
			if (word.toLowerCase(Locale.ENGLISH).contains(q)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The folder offered first in the save dialog: the current project's res/drawable, or none
	 * when no project is open, and the user picks the folder.
	 */
	File getProjectDrawableDir() {
		File project = ProjectUtils.getCurrentProject();
		return project == null ? null : ProjectUtils.getRes(project, "drawable");
	}

	/**
	 * Copies the asset SVG unchanged into dir under the icon's file name. Returns the new file, or
	 * null when the copy fails, which saved turns into a failure toast.
	 */
	static File saveSvg(Icon icon, File dir) {
		File file = new File(dir, icon.getFileName(".svg"));
		return ResourceUtils.copyFileFromAssets(icon.getFilePath(), file.getAbsolutePath()) ? file : null;
	}

	/**
	 * Renders the icon at size by size pixels, recolours it with drawColor and writes a PNG.
	 * Returns null when writing fails.
	 */
	static File savePng(Icon icon, File dir, int size, int color) {
		File file = new File(dir, icon.getFileName(".png"));
		Bitmap bitmap = ImageUtils.drawColor(icon.createBitmap(size), color);
		return com.blankj.utilcode.util.ImageUtils.save(bitmap, file, Bitmap.CompressFormat.PNG) ? file : null;
	}

	/**
	 * Fields default to 96 px, opaque black and the project's drawable folder, or empty when no
	 * project is open.
	 */
	private void showSaveDialog(final Icon icon) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(Utils.dp2px(24), Utils.dp2px(8), Utils.dp2px(24), 0);
		ImageView preview = new ImageView(this);
		preview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		preview.setImageDrawable(icon.createDrawable(Utils.dp2px(48)));
		layout.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, Utils.dp2px(56));
		final EditText sizeEdit = addField(layout, Utils.isCN() ? "PNG 尺寸 (px)" : "PNG size (px)", "96");
		sizeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		final EditText colorEdit = addField(layout, Utils.isCN() ? "PNG 颜色" : "PNG colour", "#FF000000");
		File projectDir = getProjectDrawableDir();
		final EditText dirEdit = addField(layout, Utils.isCN() ? "保存到文件夹" : "Save to folder",
			projectDir == null ? "" : projectDir.getAbsolutePath());

		final AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(icon.getName())
			.setView(layout)
			.setPositiveButton("PNG", (DialogInterface.OnClickListener) null)
			.setNeutralButton("SVG", (DialogInterface.OnClickListener) null)
			.setNegativeButton(android.R.string.cancel, null)
			.create();
		// getButton returns the buttons only once the dialog is shown, so show() has to run before
		// the listeners below are attached.
		dialog.show();
		// The listeners are set after show() so that a refused value keeps the dialog open.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The SVG path needs only a folder; the size and colour fields are ignored.
					File dir = readDir(dirEdit);
					if (dir != null) {
						saved(dialog, saveSvg(icon, dir));
					}
				}
			});
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int size;
					try {
						// Empty, non-numeric or int-overflowing text all land on 0, which the
						// range check below refuses.
						size = Integer.parseInt(sizeEdit.getText().toString().trim());
					} catch (NumberFormatException e) {
						size = 0;
					}
					// Only 1 to 1024 px is accepted. Size, colour and folder are checked in that
					// order, and the first bad field gets the error.
					if (size < 1 || size > 1024) {
						sizeEdit.setError(Utils.isCN() ? "尺寸须在 1 到 1024 之间" : "The size must be 1 to 1024");
						return;
					}
					int color;
					try {
						// Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB"; the
						// default "#FF000000" is opaque black.
						color = Color.parseColor(colorEdit.getText().toString().trim());
					} catch (IllegalArgumentException e) {
						colorEdit.setError(Utils.isCN() ? "无效的颜色" : "Invalid colour");
						return;
					}
					File dir = readDir(dirEdit);
					if (dir != null) {
						saved(dialog, savePng(icon, dir, size, color));
					}
				}
			});
	}

	/**
	 * Appends a label and then a single-line field to layout, and returns the field so the caller
	 * can read it later.
	 */
	private EditText addField(LinearLayout layout, String label, String text) {
		TextView labelView = new TextView(this);
		labelView.setText(label);
		labelView.setPadding(0, Utils.dp2px(8), 0, 0);
		layout.addView(labelView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		EditText edit = new EditText(this);
		edit.setSingleLine();
		edit.setText(text);
		layout.addView(edit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return edit;
	}

	/**
	 * Only an empty path is refused; the path is turned into a File without checking that it
	 * exists.
	 */
	private File readDir(EditText dirEdit) {
		String path = dirEdit.getText().toString().trim();
		if (path.isEmpty()) {
			dirEdit.setError(Utils.isCN() ? "请选择文件夹" : "Pick a folder");
			return null;
		}
		return new File(path);
	}

	/**
	 * A null file means the write failed, so the dialog stays open for another try. Only success
	 * dismisses it.
	 */
	private void saved(AlertDialog dialog, File file) {
		if (file == null) {
			Toast.makeText(this, Utils.isCN() ? "保存失败" : "Saving failed", Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(this, (Utils.isCN() ? "已保存：" : "Saved: ") + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
		dialog.dismiss();
	}

	public static class ImageUtils {
		/**
		 * The bitmap's shape in one colour: each pixel takes the colour's RGB, with the pixel's alpha
		 * scaled by the colour's alpha.
		 */
		public static Bitmap drawColor(Bitmap src, int color) {
			// Example: colour 0x80FF0000 (alpha 128) and a pixel of alpha 255 give 255*128/255 =
			// 128, so 0x80FF0000. A fully transparent pixel stays transparent. The pixel's own RGB
			// is always dropped.
			int w = src.getWidth();
			int h = src.getHeight();
			int[] pixels = new int[w * h];
			src.getPixels(pixels, 0, w, 0, 0, w, h);
			// The shift binds tighter than the "|" below, so the scaled alpha (0 to 255) fills the
			// top byte and rgb fills the rest.
			int rgb = color & 0x00FFFFFF;
			int alpha = Color.alpha(color);
			for (int i = 0; i < pixels.length; i++) {
				pixels[i] = (Color.alpha(pixels[i]) * alpha / 255) << 24 | rgb;
			}
			// The result is a new bitmap; src is only read.
			Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			result.setPixels(pixels, 0, w, 0, 0, w, h);
			return result;
		}
	}

	private class SearchWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The filter reruns on every edit, so the list follows the text as it is typed.
			filter(s.toString());
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list has no headers, so position indexes mShown, the same list the adapter
			// counts.
			showSaveDialog(mShown.get(position));
		}
	}

	private class IconAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShown.size();
		}

		@Override
		public Icon getItem(int position) {
			return mShown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is built only when none is recycled. Child 0 is the image and child 1 the text
			// column holding the name and the word line; the code below reads them by those
			// indices.
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(parent.getContext());
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(Utils.dp2px(16), Utils.dp2px(8), Utils.dp2px(16), Utils.dp2px(8));
				ImageView image = new ImageView(parent.getContext());
				// Pictures are drawn in software, as older hardware canvases cannot draw them.
				image.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dp2px(36), Utils.dp2px(36));
				lp.rightMargin = Utils.dp2px(16);
				row.addView(image, lp);
				LinearLayout texts = new LinearLayout(parent.getContext());
				texts.setOrientation(LinearLayout.VERTICAL);
				texts.addView(new TextView(parent.getContext()));
				texts.addView(new TextView(parent.getContext()));
				row.addView(texts, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			// A fresh 36 dp drawable is made on every bind.
			Icon icon = getItem(position);
			((ImageView) row.getChildAt(0)).setImageDrawable(icon.createDrawable(Utils.dp2px(36)));
			ViewGroup texts = (ViewGroup) row.getChildAt(1);
			SpannableString name = new SpannableString(icon.getName());
			// The range comes from the last filter call; -1 means the name did not match.
			if (icon.highlight.title.start >= 0) {
				name.setSpan(new ForegroundColorSpan(mHighlightColor), icon.highlight.title.start, icon.highlight.title.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			((TextView) texts.getChildAt(0)).setText(name);
			// Copied first, so addAll extends this new list and not the metadata's alias list.
			List<String> words = new ArrayList<>(icon.meta.getAliases());
			words.addAll(icon.meta.getTags());
			((TextView) texts.getChildAt(1)).setText(TextUtils.join(", ", words));
			return row;
		}
	}
}
