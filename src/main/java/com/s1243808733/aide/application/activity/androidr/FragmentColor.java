/*
 * Lists every public int in android.R.color as a two-line row. The second line is the hex of the
 * default colour of the resource's colour state list. The swatch is drawn by parsing that hex back
 * into a colour.
 */
package com.s1243808733.aide.application.activity.androidr;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.s1243808733.aide.highlight.HighlightUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * android.R.color: each row shows the colour as a swatch and as hex; a colour state list shows its
 * default colour.
 */
public class FragmentColor extends BaseRFragment {

	static Map<String, Integer> getIds() {
		// An empty prefix keeps every field.
		return getIds(android.R.color.class, "");
	}

	@Override
	protected List<BaseRItem> loadItems(Context context) {
		List<BaseRItem> items = new ArrayList<>();
		for (Map.Entry<String, Integer> e : getIds().entrySet()) {
			TwoLineItem item = new TwoLineItem(e.getKey(), BaseRItem.GROUP_COLOR);
			item.id = e.getValue();
			try {
				// A colour the resources cannot resolve gets an empty second line instead of
				// stopping the load.
				item.subname = HighlightUtils.toHex(context.getResources().getColorStateList(item.id).getDefaultColor());
			} catch (RuntimeException ex) {
				item.subname = "";
			}
			items.add(item);
		}
		return items;
	}

	@Override
	protected void bindPreview(ImageView preview, TextView name, BaseRItem item) {
		String hex = ((TwoLineItem) item).subname;
		// A row without a resolved colour gets no swatch.
		preview.setImageDrawable(hex.isEmpty() ? null : new ColorDrawable(HighlightUtils.parseColor(hex)));
	}

	@Override
	protected CharSequence getTitle() {
		return "android.R.color";
	}
}
