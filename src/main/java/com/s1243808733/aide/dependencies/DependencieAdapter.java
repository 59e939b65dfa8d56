// PLACEHOLDER: written for real by issue 13
package com.s1243808733.aide.dependencies;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DependencieAdapter extends BaseAdapter {

	public interface OnSelectionListener {
		void onSelection(Dependencie dependencie, boolean isSelected);
	}

	public Map<Dependencie, Boolean> selectedMap = new HashMap<>();

	public DependencieAdapter(Context context, List<Dependencie> list) {
	}

	public void setOnSelectionListener(OnSelectionListener listener) {
	}

	public void setBackuplist(List<Dependencie> list) {
	}

	public void setList(List<Dependencie> list) {
	}

	public void search(String s) {
	}

	public boolean isSelection(Dependencie d) {
		return false;
	}

	public void setSelected(Dependencie d, boolean selected) {
	}

	public List<Dependencie> getSelectedList() {
		return new ArrayList<>();
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Dependencie getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
