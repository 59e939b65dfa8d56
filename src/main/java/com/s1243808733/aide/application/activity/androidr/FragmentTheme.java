package com.s1243808733.aide.application.activity.androidr;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The themes of android.R.style; picking one opens FragmentThemePreview in that theme.
 */
public class FragmentTheme extends BaseRFragment {

	static Map<String, Integer> getIds() {
		Map<String, Integer> ids = getIds(android.R.style.class, "Theme");
		// An activity in a NoDisplay theme must finish before it resumes, so it cannot show a
		// preview.
		Iterator<String> names = ids.keySet().iterator();
		while (names.hasNext()) {
			if (names.next().contains("NoDisplay")) {
				names.remove();
			}
		}
		return ids;
	}

	@Override
	protected List<BaseRItem> loadItems(Context context) {
		return styleItems(getIds(), BaseRItem.GROUP_THEME);
	}

	/**
	 * Rows named as the style resources are ("Theme.Material.Light"), not as their fields.
	 */
	static List<BaseRItem> styleItems(Map<String, Integer> ids, int group) {
		List<BaseRItem> items = new ArrayList<>();
		for (Map.Entry<String, Integer> e : ids.entrySet()) {
			BaseRItem item = new BaseRItem(e.getKey().replace('_', '.'), group);
			item.id = e.getValue();
			items.add(item);
		}
		return items;
	}

	@Override
	protected void onItemClick(BaseRItem item) {
		((AndroidRActivity) getActivity()).showThemePreview(item);
	}

	@Override
	protected CharSequence getTitle() {
		return "android.R.style (Theme)";
	}
}
