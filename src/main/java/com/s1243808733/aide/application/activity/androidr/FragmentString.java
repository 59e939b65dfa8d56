/*
 * Lists each android.R.string id by name, with the string's text in the current locale as the
 * second line.
 */
package com.s1243808733.aide.application.activity.androidr;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * android.R.string: each row shows the string's name and its value.
 */
public class FragmentString extends BaseRFragment {

	static Map<String, Integer> getIds() {
		return getIds(android.R.string.class, "");
	}

	@Override
	protected List<BaseRItem> loadItems(Context context) {
		List<BaseRItem> items = new ArrayList<>();
		for (Map.Entry<String, Integer> e : getIds().entrySet()) {
			TwoLineItem item = new TwoLineItem(e.getKey(), BaseRItem.GROUP_STRING);
			item.id = e.getValue();
			try {
				// A string missing on this device gives an empty second line, and the row is kept
				// so it can still be found by name.
				item.subname = context.getString(item.id);
			} catch (Resources.NotFoundException ex) {
				item.subname = "";
			}
			items.add(item);
		}
		return items;
	}

	@Override
	protected CharSequence getTitle() {
		return "android.R.string";
	}
}
