package com.s1243808733.aide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Finds views on a screen and reads the texts of a list's rows as the adapter draws them. */
public final class ScreenViews {
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) found.addAll(all(g.getChildAt(i), type));
        }
        return found;
    }

    public static <T extends View> T first(View root, Class<T> type) {
        return all(root, type).get(0);
    }

    /** Each row's visible texts joined by " | ". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            for (TextView t : all(list.getAdapter().getView(i, null, list), TextView.class)) {
                if (t.getVisibility() != View.VISIBLE) continue;
                if (sb.length() > 0) sb.append(" | ");
                sb.append(t.getText());
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    public static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
