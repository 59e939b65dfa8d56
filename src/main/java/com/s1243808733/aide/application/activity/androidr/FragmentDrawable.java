/*
 * Lists each android.R.drawable id as a one-line row in name order. The drawable is loaded only
 * when the row is drawn, using the preview's own context.
 */
package com.s1243808733.aide.application.activity.androidr;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * android.R.drawable: each row shows the drawable beside its name.
 */
public class FragmentDrawable extends BaseRFragment {

	static Map<String, Integer> getIds() {
		return getIds(android.R.drawable.class, "");
	}

	@Override
	protected List<BaseRItem> loadItems(Context context) {
		List<BaseRItem> items = new ArrayList<>();
		for (Map.Entry<String, Integer> e : getIds().entrySet()) {
			BaseRItem item = new BaseRItem(e.getKey(), BaseRItem.GROUP_DRAWABLE);
			item.id = e.getValue();
			items.add(item);
		}
		return items;
	}

	@Override
	protected void bindPreview(ImageView preview, TextView name, BaseRItem item) {
		try {
			// Each bind loads the drawable again, so loadItems stays cheap, but a drawable is
			// re-read each time its row scrolls into view.
			preview.setImageDrawable(preview.getContext().getDrawable(item.id));
		} catch (RuntimeException e) {
			// A drawable this device cannot inflate leaves the row without a preview.
			LogUtils.e(e);
			preview.setImageDrawable(null);
		}
	}

	@Override
	protected CharSequence getTitle() {
		return "android.R.drawable";
	}
}
