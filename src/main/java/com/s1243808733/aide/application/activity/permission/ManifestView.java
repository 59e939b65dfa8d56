package com.s1243808733.aide.application.activity.permission;

import android.content.Context;
import android.widget.ListView;

/**
 * The list of the permission editor.
 */
public class ManifestView extends ListView
{
	public ManifestView(Context context)
	{
		super(context);
		setFastScrollEnabled(true);
	}
}
