package com.s1243808733.aide.dependencies;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Rows of the dependency picker, one checkable ItemView each. The picks are kept by entry in
 * selectedMap, in the order they were made, so they survive a search and a switch of the list.
 */
public class DependencieAdapter extends BaseAdapter {

	public interface OnSelectionListener {
		void onSelection(Dependencie dependencie, boolean isSelected);
	}

	final Context ctx;
	/**
	 * The rows shown: fullList, or the part of it that matches the search.
	 */
	private List<Dependencie> list;
	private List<Dependencie> fullList;
	final LinkedHashMap<Dependencie, Boolean> selectedMap = new LinkedHashMap<>();
	private OnSelectionListener onSelectionListener;

	public DependencieAdapter(Context ctx, List<Dependencie> list) {
		this.ctx = ctx;
		this.list = list;
		this.fullList = list;
	}

	public void setOnSelectionListener(OnSelectionListener listener) {
		this.onSelectionListener = listener;
	}

	public void setList(List<Dependencie> list) {
		this.list = list;
	}

	public void setFullList(List<Dependencie> fullList) {
		this.fullList = fullList;
	}

	public boolean isSelected(Dependencie dependencie) {
		return selectedMap.containsKey(dependencie);
	}

	public void setSelected(Dependencie dependencie, boolean selected) {
		if (selected) {
			selectedMap.put(dependencie, true);
		} else {
			selectedMap.remove(dependencie);
		}
		if (onSelectionListener != null) {
			onSelectionListener.onSelection(dependencie, selected);
		}
	}

	public List<Dependencie> getSelectedList() {
		return new ArrayList<>(selectedMap.keySet());
	}

	/**
	 * Shows the rows of fullList whose group:artifact contains the text, ignoring case; blank
	 * text shows them all.
	 */
	public void search(String key) {
		String s = key.trim().toLowerCase(Locale.ENGLISH);
		if (s.length() == 0) {
			list = fullList;
		} else {
			list = new ArrayList<>();
			for (Dependencie d : fullList) {
				if (d.getName().toLowerCase(Locale.ENGLISH).contains(s)) {
					list.add(d);
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Dependencie getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = convertView == null ? new ItemView(ctx) : (ItemView) convertView;
		Dependencie d = getItem(position);
		itemView.setText(d.getName());
		itemView.setChecked(isSelected(d));
		return itemView;
	}
}
