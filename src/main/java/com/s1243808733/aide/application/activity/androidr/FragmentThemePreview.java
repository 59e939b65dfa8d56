/*
 * Builds a sample screen entirely in code, with no layout resource, showing a text field, a button
 * and a seek bar. onCreateView hands off to getContentView, which stacks the three widgets
 * vertically, each at full width and wrapped height. Pressing the button opens a dialog titled
 * with the button's own text.
 */
package com.s1243808733.aide.application.activity.androidr;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class FragmentThemePreview extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getContentView();
	}

	private LinearLayout getContentView() {
		// The fragment must be attached here, since getActivity() returns null before attachment
		// and the widgets need a context.
		Activity context=getActivity();
		LinearLayout layout=new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		EditText edit=new EditText(context);
		edit.setHint(android.R.string.untitled);
		layout.addView(edit,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

		Button btn=new Button(context);
		btn.setText("AlertDialog");
		btn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The title is read from the clicked view, so it reads "AlertDialog". Both buttons
				// get a null listener, so tapping either one just closes the dialog.
				new AlertDialog.Builder(getActivity()).setTitle(((Button)view).getText()).setMessage(AlertDialog.class.getCanonicalName()).setPositiveButton(android.R.string.ok,null).setNegativeButton(android.R.string.cancel,null).create().show();
			}
		});
		layout.addView(btn,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		layout.addView(new SeekBar(context),ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		
		return layout;
	}
}
