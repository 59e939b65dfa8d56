/*
 * Builds its whole layout in code: a preview, a search field, and a list that fills the rest of
 * the screen. mItems is the fixed set of colours; mShown is the filtered subset that both
 * ColorAdapter and item clicks index into. HighlightUtils.init loads the saved colours before
 * anything reads them. An edit is saved through HighlightUtils.setColor, and then refresh()
 * repaints the preview and the swatches.
 */
package com.s1243808733.aide.highlight;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.s1243808733.aide.application.AppTheme;
import com.s1243808733.aide.highlight.color.ColorDefault;
import com.s1243808733.aide.highlight.color.ColorItem;
import com.s1243808733.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The colour-scheme editor: a preview of highlighted sample code above a searchable list of the
 * scheme's colours. Tapping a colour edits it as hex; a saved colour is what HighlightUtils returns.
 */
public class HighlightActivity extends Activity {

	/**
	 * Contains one example of each token group the highlighter colours: line and block comments,
	 * an annotation, keywords, a number and a string.
	 */
	static final String SAMPLE =
		"/* Sample */\n"
		+ "@Override\n"
		+ "public void onCreate(Bundle state) {\n"
		+ "    // count the items\n"
		+ "    int count = 42;\n"
		+ "    String name = \"Hello\";\n"
		+ "    if (count > 0 && name != null) {\n"
		+ "        return;\n"
		+ "    }\n"
		+ "}";

	/**
	 * Never changes; filter() rebuilds mShown from it.
	 */
	private final ColorItem[] mItems = new ColorDefault().getItems();
	private final List<ColorItem> mShown = new ArrayList<>();
	private TextView mPreview;
	private ColorAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Applied before super.onCreate so that the theme is in place when the window is set up.
		AppTheme.initTheme(this);
		super.onCreate(savedInstanceState);
		CharSequence title = getIntent().getCharSequenceExtra("title");
		if (title != null) {
			setTitle(title);
		}
		// The up arrow shown here is handled in onOptionsItemSelected, which finishes the
		// activity.
		if (getIntent().getBooleanExtra("from_main", false)) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		HighlightUtils.init();

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		mPreview = new TextView(this);
		mPreview.setTypeface(Typeface.MONOSPACE);
		mPreview.setPadding(Utils.dp2px(16), Utils.dp2px(12), Utils.dp2px(16), Utils.dp2px(12));
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		layout.addView(mPreview, -1, -2);
		EditText search = new EditText(this);
		search.setSingleLine();
		search.setHint(Utils.isCN() ? "搜索" : "Search");
		search.addTextChangedListener(new SearchWatcher());
		layout.addView(search, -1, -2);

		ListView listView = new ListView(this);
		mAdapter = new ColorAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new ItemClickListener());
		// Zero height with weight 1 gives the list whatever height remains below the preview and
		// the search field.
		layout.addView(listView, new LinearLayout.LayoutParams(-1, 0, 1));
		setContentView(layout);
		// Until this call mShown is empty and the list shows nothing.
		filter("");
		refresh();
	}

	/**
	 * Keeps the colours whose name holds the query, ignoring case; an empty query keeps them all.
	 */
	void filter(String query) {
		// Example: "  KEY " becomes "key", which matches "Keywords".
		String q = query.trim().toLowerCase(Locale.getDefault());
		mShown.clear();
		for (ColorItem item : mItems) {
			if (item.getName().toLowerCase(Locale.getDefault()).contains(q)) {
				mShown.add(item);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void refresh() {
		ColorDefault colors = new ColorDefault();
		// Set on the view because highlight() only colours tokens.
		mPreview.setBackgroundColor(HighlightUtils.getColorInt(colors.BACKGROUND));
		mPreview.setTextColor(HighlightUtils.getColorInt(colors.TEXT));
		mPreview.setText(HighlightUtils.highlight(SAMPLE));
		mAdapter.notifyDataSetChanged();
	}

	private void showEditDialog(final ColorItem item) {
		final EditText edit = new EditText(this);
		edit.setSingleLine();
		// The current colour is shown as #AARRGGBB; for example, the default keyword colour
		// 0xFF7F0055 gives "#FF7F0055".
		edit.setText(HighlightUtils.toHex(HighlightUtils.getColorInt(item)));
		LinearLayout layout = new LinearLayout(this);
		layout.setPadding(Utils.dp2px(24), Utils.dp2px(8), Utils.dp2px(24), 0);
		layout.addView(edit, -1, -2);
		final AlertDialog dialog = new AlertDialog.Builder(this)
			.setTitle(item.getName())
			.setView(layout)
			.setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) null)
			.setNegativeButton(android.R.string.cancel, null)
			.create();
		dialog.show();
		// Set after show() so that an invalid value keeps the dialog open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int color;
					try {
						// Example: "7f0055" parses to 0xFF7F0055, while "#FF" throws, so the field
						// shows an error and the dialog stays open.
						color = HighlightUtils.parseColor(edit.getText().toString());
					} catch (IllegalArgumentException e) {
						edit.setError(Utils.isCN() ? "无效的颜色，格式：#RRGGBB 或 #AARRGGBB" : "Invalid colour, use #RRGGBB or #AARRGGBB");
						return;
					}
					HighlightUtils.setColor(item, color);
					refresh();
					dialog.dismiss();
				}
			});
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
			filter(s.toString());
		}
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position counts rows of the filtered mShown, not mItems.
			showEditDialog(mShown.get(position));
		}
	}

	private class ColorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShown.size();
		}

		@Override
		public ColorItem getItem(int position) {
			return mShown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused row keeps the structure built below, a swatch at child 0 and a vertical
			// pair of texts at child 1, and the code after this relies on it.
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(parent.getContext());
				row.setGravity(android.view.Gravity.CENTER_VERTICAL);
				row.setPadding(Utils.dp2px(16), Utils.dp2px(10), Utils.dp2px(16), Utils.dp2px(10));
				View swatch = new View(parent.getContext());
				row.addView(swatch, Utils.dp2px(32), Utils.dp2px(32));
				LinearLayout texts = new LinearLayout(parent.getContext());
				texts.setOrientation(LinearLayout.VERTICAL);
				texts.setPadding(Utils.dp2px(16), 0, 0, 0);
				texts.addView(new TextView(parent.getContext()));
				texts.addView(new TextView(parent.getContext()));
				row.addView(texts, -1, -2);
			}
			ColorItem item = getItem(position);
			// The saved colour, or the item's default when it was never changed.
			int color = HighlightUtils.getColorInt(item);
			row.getChildAt(0).setBackgroundColor(color);
			ViewGroup texts = (ViewGroup) row.getChildAt(1);
			((TextView) texts.getChildAt(0)).setText(item.getName());
			((TextView) texts.getChildAt(1)).setText(HighlightUtils.toHex(color));
			return row;
		}
	}
}
