/*
 * Shows a list of Permission objects as ItemView rows, each with a ViewHolder that binds the
 * label, the name and a check box that is visible only in selection mode. The selection lives in a
 * map keyed by permission name, not by position, so it survives when the list is replaced or
 * reordered. setSelected updates that map and reports to the listener; notifyDataSetChanged also
 * reports to it. setCurrentList and the remove methods change data without a refresh, so rows
 * update only when notifyDataSetChanged is called.
 */
package com.s1243808733.aide.application.activity.permission;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.s1243808733.util.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The rows of the permission editor: label and name of each permission, with a check box in
 * selection mode. The selection is kept by permission name.
 */
public class ManifestAdapter extends BaseAdapter
{
	public interface Listener
	{
		void onDataSetChanged();

		void onSelection(Permission item, boolean selected);
	}

	private final Context context;
	private List<Permission> currentList;
	/**
	 * Holds only true values: unselecting removes the key, so the map's size is the number of
	 * selected names.
	 */
	private final Map<String, Boolean> selected = new HashMap<>();
	private boolean selectMode;
	private Listener listener;

	public ManifestAdapter(Context context, List<Permission> list)
	{
		this.context = context;
		this.currentList = list;
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	public List<Permission> getCurrentList()
	{
		return currentList;
	}

	public void setCurrentList(List<Permission> list)
	{
		this.currentList = list;
	}

	public boolean isSelectMode()
	{
		return selectMode;
	}

	/**
	 * Leaving selection mode forgets the selection.
	 */
	public void setSelectMode(boolean selectMode)
	{
		this.selectMode = selectMode;
		// Clears the map without notifying the listener or refreshing rows.
		if(!selectMode)
			selected.clear();
	}

	/**
	 * Returns the live map itself, so changes made through it change what isSelected reports.
	 */
	public Map<String, Boolean> getSelected()
	{
		return selected;
	}

	public boolean isSelected(String name)
	{
		// A missing key reads as not selected.
		return Boolean.TRUE.equals(selected.get(name));
	}

	public void setSelected(Permission item, boolean value)
	{
		// The listener is told on every call, even when the state does not change.
		if(value)
			selected.put(item.getName(), true);
		else
			selected.remove(item.getName());
		if(listener != null)
			listener.onSelection(item, value);
	}

	/**
	 * Removes the item from the list only; the selection is left as it is.
	 */
	public void remove(List<Permission> list, Permission item)
	{
		// Permission does not override equals, so this removes the first occurrence of this same
		// object.
		list.remove(item);
	}

	/**
	 * Removes every item of that name from the list only, so that callers can walk the selection
	 * while they remove.
	 */
	public void remove(List<Permission> list, String name)
	{
		Iterator<Permission> iter = list.iterator();
		while(iter.hasNext())
		{
			if(iter.next().getName().equals(name))
				iter.remove();
		}
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Rows are refreshed first, then the listener is told.
		super.notifyDataSetChanged();
		if(listener != null)
			listener.onDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return currentList.size();
	}

	@Override
	public Permission getItem(int position)
	{
		return currentList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled view is reused only if it is an ItemView; anything else gets a new row.
		ItemView view = convertView instanceof ItemView ? (ItemView)convertView : new ItemView(context);
		Permission item = getItem(position);
		// The box is set from the name-keyed map on every bind, so recycled rows never keep
		// another row's state.
		view.holder.bind(item, selectMode, isSelected(item.getName()));
		return view;
	}

	public static class ItemView extends LinearLayout
	{
		public final ViewHolder holder;

		public ItemView(Context context)
		{
			super(context);
			setGravity(Gravity.CENTER_VERTICAL);
			int padding = Utils.dp2px(16);
			setPadding(padding, Utils.dp2px(10), padding, Utils.dp2px(10));

			CheckBox check = new CheckBox(context);
			// The row takes the clicks; the box only shows the state.
			check.setFocusable(false);
			check.setClickable(false);
			addView(check);

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			TextView label = new TextView(context);
			label.setTextSize(16);
			TextView name = new TextView(context);
			name.setTextSize(12);
			texts.addView(label);
			texts.addView(name);
			// Width 0 with weight 1 lets the text column take all space beside the check box.
			addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

			holder = new ViewHolder(check, label, name);
		}
	}

	public static class ViewHolder
	{
		private final CheckBox check;
		private final TextView label;
		private final TextView name;

		ViewHolder(CheckBox check, TextView label, TextView name)
		{
			this.check = check;
			this.label = label;
			this.name = name;
		}

		void bind(Permission item, boolean selectMode, boolean selected)
		{
			label.setText(item.getLabel());
			name.setText(item.getName());
			check.setVisibility(selectMode ? View.VISIBLE : View.GONE);
			check.setChecked(selected);
		}

		/**
		 * Changes only the box; the adapter's map is untouched, so the next bind shows the map's
		 * state again.
		 */
		public void setSelection(boolean selection)
		{
			check.setChecked(selection);
		}

		/**
		 * Flips the check box and returns its new state.
		 */
		public boolean invertSelection()
		{
			// For example, a box that was checked becomes unchecked, and false is returned. The
			// map is not updated.
			check.setChecked(!check.isChecked());
			return check.isChecked();
		}
	}
}
