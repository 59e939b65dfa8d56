/*
 * Subclasses supply the rows once through loadItems, and the title through getTitle. onCreateView
 * builds an optional search box above a list, and every text change re-runs filter. filter
 * rebuilds mShown from mItems and notifies the adapter, which reads only mShown, so a click
 * position maps to a shown row. Each row's Highlight gets the query through find while filtering,
 * and the accent colour through apply when the row is drawn.
 */
package com.s1243808733.aide.application.activity.androidr;

import android.app.Fragment;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.s1243808733.util.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A searchable list of BaseRItem rows: the name, for a TwoLineItem its subname, and a preview the
 * subclass draws. The search keeps the rows whose name or subname holds the query and marks it.
 */
public abstract class BaseRFragment extends Fragment {
	/**
	 * This list is loaded once and kept when the view is recreated; onCreateView loads it only
	 * while it is still null.
	 */
	private List<BaseRItem> mItems;
	private final List<BaseRItem> mShown = new ArrayList<>();
	private ItemAdapter mAdapter;
	/**
	 * The last trimmed query is kept so that a recreated view restores the search text and the
	 * same filter.
	 */
	private String mQuery = "";
	private int mHighlightColor;

	protected abstract List<BaseRItem> loadItems(Context context);

	protected abstract CharSequence getTitle();

	protected void onItemClick(BaseRItem item) {
	}

	/**
	 * Shows the row's preview in the image, or styles its name; by default a row has no preview.
	 */
	protected void bindPreview(ImageView preview, TextView name, BaseRItem item) {
		preview.setVisibility(View.GONE);
	}

	/**
	 * FragmentMain turns the search off for its short group list.
	 */
	protected boolean isSearchable() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		if (mItems == null) {
			mItems = loadItems(context);
		}
		// The marks use the theme's accent colour, and 0xFFFF4081 is used when the theme does not
		// set one.
		TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
		mHighlightColor = a.getColor(0, 0xFFFF4081);
		// A TypedArray must be recycled after use.
		a.recycle();

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		if (isSearchable()) {
			EditText search = new EditText(context);
			search.setSingleLine();
			search.setHint(Utils.isCN() ? "搜索" : "Search");
			// The text is set before the watcher is added, so setText does not trigger a filter;
			// filter(mQuery) below runs it once.
			search.setText(mQuery);
			search.addTextChangedListener(new SearchWatcher());
			layout.addView(search, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		ListView listView = new ListView(context);
		mAdapter = new ItemAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new ItemClickListener());
		// A height of 0 with weight 1 gives the list all the height left under the search box.
		layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		// mAdapter must exist before this call, because filter notifies it.
		filter(mQuery);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().setTitle(getTitle());
	}

	void filter(String query) {
		// A query of "  " trims to "" and shows every row.
		mQuery = query.trim();
		mShown.clear();
		for (BaseRItem item : mItems) {
			boolean matched = item.nameHighlight.find(item.name, mQuery);
			if (item instanceof TwoLineItem) {
				TwoLineItem two = (TwoLineItem) item;
				// The |= operator does not short-circuit, so the subname's find still runs when
				// the name has already matched.
				matched |= two.subnameHighlight.find(two.subname, mQuery);
			}
			// An empty query keeps every row, whatever find returned.
			if (matched || mQuery.isEmpty()) {
				mShown.add(item);
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The public static int fields of an android.R class whose names start with prefix, sorted by
	 * name, with their values.
	 */
	static Map<String, Integer> getIds(Class<?> rClass, String prefix) {
		Map<String, Integer> ids = new TreeMap<>();
		for (Field field : rClass.getFields()) {
			// getFields lists only public fields, inherited ones included, and the prefix ""
			// matches every name.
			if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class && field.getName().startsWith(prefix)) {
				try {
					ids.put(field.getName(), field.getInt(null));
				} catch (IllegalAccessException e) {
					// A field that cannot be read is logged and left out of the map.
					LogUtils.e(e);
				}
			}
		}
		return ids;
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
			// The position counts rows in mShown, not in mItems.
			BaseRFragment.this.onItemClick(mShown.get(position));
		}
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShown.size();
		}

		@Override
		public BaseRItem getItem(int position) {
			return mShown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			// A recycled row already holds the preview at child 0 and the two text views at child
			// 1; the lookups below depend on that order.
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(context);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(Utils.dp2px(16), Utils.dp2px(8), Utils.dp2px(16), Utils.dp2px(8));
				ImageView preview = new ImageView(context);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dp2px(40), Utils.dp2px(40));
				lp.rightMargin = Utils.dp2px(16);
				row.addView(preview, lp);
				LinearLayout texts = new LinearLayout(context);
				texts.setOrientation(LinearLayout.VERTICAL);
				texts.addView(new TextView(context));
				texts.addView(new TextView(context));
				row.addView(texts, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			BaseRItem item = getItem(position);
			ImageView preview = (ImageView) row.getChildAt(0);
			ViewGroup texts = (ViewGroup) row.getChildAt(1);
			TextView name = (TextView) texts.getChildAt(0);
			TextView sub = (TextView) texts.getChildAt(1);
			name.setText(item.nameHighlight.apply(item.name, mHighlightColor));
			if (item instanceof TwoLineItem) {
				TwoLineItem two = (TwoLineItem) item;
				sub.setVisibility(View.VISIBLE);
				sub.setText(two.subnameHighlight.apply(two.subname, mHighlightColor));
			} else {
				sub.setVisibility(View.GONE);
			}
			// A recycled row may have been hidden by the default bindPreview, so the preview is
			// made visible again on each bind.
			preview.setVisibility(View.VISIBLE);
			// bindPreview runs after the name text is set, so a subclass can restyle the name.
			bindPreview(preview, name, item);
			return row;
		}
	}
}
