/*
 * Lists the TextAppearance styles as rows built by FragmentTheme.styleItems, so names read as
 * style resources with dots, and previews each style by applying it to the row's own name text.
 */
package com.s1243808733.aide.application.activity.androidr;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The text appearances of android.R.style: each row's name is shown in its own appearance.
 */
public class FragmentTextAppearance extends BaseRFragment {

	static Map<String, Integer> getIds() {
		return getIds(android.R.style.class, "TextAppearance");
	}

	@Override
	protected List<BaseRItem> loadItems(Context context) {
		return FragmentTheme.styleItems(getIds(), BaseRItem.GROUP_TEXTAPPEARANCE);
	}

	@Override
	protected void bindPreview(ImageView preview, TextView name, BaseRItem item) {
		// No image is shown: the row's name, restyled, is the whole preview.
		preview.setVisibility(ImageView.GONE);
		name.setTextAppearance(name.getContext(), item.id);
	}

	@Override
	protected CharSequence getTitle() {
		return "android.R.style (TextAppearance)";
	}
}
