// PLACEHOLDER: written for real by issue 13
package com.s1243808733.aide.dependencies;

import java.util.List;
import java.util.Map;

public class DependencieAdapter extends android.widget.BaseAdapter {
	public interface OnSelectionListener {
		void onSelection(Dependencie dependencie, boolean isSelected);
	}

	public Map<Dependencie, Boolean> selectedMap;

	public DependencieAdapter(android.content.Context context, List<Dependencie> list) {
	}

	public void setOnSelectionListener(OnSelectionListener l) {
	}

	public boolean isSelection(Dependencie o) {
		return false;
	}

	public void setSelected(Dependencie o, boolean b) {
	}

	public void setBackuplist(List<Dependencie> list) {
	}

	public void setList(List<Dependencie> list) {
	}

	public void search(String s) {
	}

	public List<Dependencie> getSelectedList() {
		return null;
	}

	public int getCount() {
		return 0;
	}

	public Dependencie getItem(int pos) {
		return null;
	}

	public long getItemId(int pos) {
		return pos;
	}

	public android.view.View getView(int pos, android.view.View v, android.view.ViewGroup parent) {
		return null;
	}
}
