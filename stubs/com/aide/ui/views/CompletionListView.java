package com.aide.ui.views;

// Stand-in for the host's completion popup list (com.aide.ui.views.CompletionListView). Its
// adapter draws each entry in the row layout completion_entry and hands the row to the add-on's
// CompletionAdapter.setView, as the patched host does; the add-on reads the adapter's field FH
// (the completion, com.aide.ui.j). A long press goes to CompletionAdapter.onItemLongClick with a
// listener whose field FH is this list; a tap goes to the add-on's MyOnItemClickListener, which
// wraps the host's stock listener com.aide.ui.f, as the patched host does.
// With no matching entry the list holds one null item, the host's "no match" row.

import mivaria.top.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aide.engine.SourceEntity;
import com.aide.ui.j;
import com.s1243808733.aide.completion.CompletionAdapter;
import com.s1243808733.aide.completion.MyOnItemClickListener;

import java.util.List;

public class CompletionListView extends ListView {

	private EntryAdapter adapter;

	public CompletionListView(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void bind(j host) {
		adapter = new EntryAdapter(getContext(), host);
		setAdapter(adapter);
		setOnItemClickListener(new MyOnItemClickListener(host, this));
		setOnItemLongClickListener(new EntryLongClickListener(this));
	}

	public void show(List<SourceEntity> entries) {
		adapter.clear();
		if (entries.isEmpty()) {
			adapter.add(null);
		} else {
			adapter.addAll(entries);
		}
		setVisibility(VISIBLE);
	}

	static class EntryAdapter extends ArrayAdapter<Object> {

		final j FH;

		EntryAdapter(Context context, j host) {
			super(context, 0);
			FH = host;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(R.layout.completion_entry, parent, false);
			}
			Object item = getItem(position);
			TextView name = (TextView) view.findViewById(R.id.completionEntryName);
			name.setText(item instanceof SourceEntity ? ((SourceEntity) item).we() : "No match");
			CompletionAdapter.setView(this, position, view);
			return view;
		}
	}

	static class EntryLongClickListener implements AdapterView.OnItemLongClickListener {

		final CompletionListView FH;

		EntryLongClickListener(CompletionListView list) {
			FH = list;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			CompletionAdapter.onItemLongClick(this, view, position);
			return true;
		}
	}
}
