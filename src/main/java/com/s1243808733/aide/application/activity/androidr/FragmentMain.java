/*
 * Shows one row per resource group with its size, and a click opens that group's fragment on the
 * activity's back stack. The row's group_pos also serves as the index into NAMES, TAGS and counts.
 * Those three arrays and the GROUP_ constants must therefore stay in the same order.
 */
package com.s1243808733.aide.application.activity.androidr;

import android.app.Fragment;
import android.content.Context;

import com.s1243808733.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The resource groups, each with the number of resources it holds; picking one opens its list.
 */
public class FragmentMain extends BaseRFragment {
	private static final String[] NAMES = {
		"android.R.string", "android.R.color", "android.R.drawable",
		"android.R.style (Theme)", "android.R.style (TextAppearance)"
	};
	private static final String[] TAGS = {
		FragmentTag.TAG_STRING, FragmentTag.TAG_COLOR, FragmentTag.TAG_DRAWABLE,
		FragmentTag.TAG_THEME, FragmentTag.TAG_TEXTAPPEARANCE
	};

	@Override
	protected List<BaseRItem> loadItems(Context context) {
		// Each getIds call reflects over a whole android.R class, so building this list scans all
		// five classes.
		int[] counts = {
			FragmentString.getIds().size(), FragmentColor.getIds().size(), FragmentDrawable.getIds().size(),
			FragmentTheme.getIds().size(), FragmentTextAppearance.getIds().size()
		};
		List<BaseRItem> items = new ArrayList<>();
		for (int group = 0; group < NAMES.length; group++) {
			TwoLineItem item = new TwoLineItem(NAMES[group], group);
			// For example, a count of 42 gives "42 items".
			item.subname = counts[group] + (Utils.isCN() ? " 项" : " items");
			items.add(item);
		}
		return items;
	}

	@Override
	protected void onItemClick(BaseRItem item) {
		Fragment fragment;
		switch (item.group_pos) {
			case BaseRItem.GROUP_STRING:
				fragment = new FragmentString();
				break;
			case BaseRItem.GROUP_COLOR:
				fragment = new FragmentColor();
				break;
			case BaseRItem.GROUP_DRAWABLE:
				fragment = new FragmentDrawable();
				break;
			case BaseRItem.GROUP_THEME:
				fragment = new FragmentTheme();
				break;
			// GROUP_TEXTAPPEARANCE, the last group, reaches this default branch.
			default:
				fragment = new FragmentTextAppearance();
				break;
		}
		((AndroidRActivity) getActivity()).showFragment(fragment, TAGS[item.group_pos]);
	}

	@Override
	protected boolean isSearchable() {
		return false;
	}

	@Override
	protected CharSequence getTitle() {
		return Utils.isCN() ? "查看系统资源" : "View system resources";
	}
}
