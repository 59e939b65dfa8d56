/*
 * Wraps click handling for the completion list. Each click is first handled by a delegate built
 * reflectively from "com.aide.ui.f" with the same host and list, and then input is restarted on
 * the view returned by AIDEUtils.getOConsole().
 */
package com.s1243808733.aide.completion;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.aide.ui.j;
import com.aide.ui.views.CompletionListView;
import com.blankj.utilcode.util.ReflectUtils;
import com.s1243808733.aide.util.AIDEUtils;

public class MyOnItemClickListener implements AdapterView.OnItemClickListener {

	final j uiHost;
	final CompletionListView listView;
	private AdapterView.OnItemClickListener delegate;
	private InputMethodManager inputMethodManager;

	public MyOnItemClickListener(j host, CompletionListView view){

		this.uiHost = host;
		this.listView = view;

		delegate = ReflectUtils.reflect("com.aide.ui.f").newInstance(host, view).get();

		inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		delegate.onItemClick(parent, view, position, id);
		// This runs after the delegate, so the input method restarts against whatever state the
		// click left behind.
		inputMethodManager.restartInput(AIDEUtils.getOConsole());
	}
}
