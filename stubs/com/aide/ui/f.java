package com.aide.ui;

// Stand-in for the host's stock click listener of the completion popup (com.aide.ui.f): a tap on
// an entry puts its name in place of the typed prefix. The add-on's MyOnItemClickListener builds
// one by reflection with (j, CompletionListView) and calls it first.

import android.view.View;
import android.widget.AdapterView;

import com.aide.engine.SourceEntity;
import com.aide.ui.views.CompletionListView;

public class f implements AdapterView.OnItemClickListener {

	private final j host;
	private final CompletionListView listView;

	public f(j host, CompletionListView listView) {
		this.host = host;
		this.listView = listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = listView.getItemAtPosition(position);
		if (item instanceof SourceEntity) {
			host.insert((SourceEntity) item);
		}
	}
}
