package com.s1243808733.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

	/**
	 * The first view, depth first from v itself, that the filter accepts; null when none.
	 */
	public static View findView(View v, Filter<View> filter) {
		if (v == null) {
			return null;
		}
		if (filter.accept(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View found = findView(vg.getChildAt(i), filter);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The first view, depth first from v itself, whose tag equals the given one; null when none.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewByTag(View v, final Object tag) {
		return (T) findView(v, new Filter<View>() {
				@Override
				public boolean accept(View view) {
					return tag.equals(view.getTag());
				}
			});
	}
}
