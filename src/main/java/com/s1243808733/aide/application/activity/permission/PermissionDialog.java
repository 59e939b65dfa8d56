/*
 * Builds one combined list: the current permissions in their order, then the platform permissions
 * whose names are not already present. Checks start on exactly the current entries. Toggles update
 * the checked array, and OK reads it to hand back every checked permission, current or new, in
 * list order. Cancel hands back nothing.
 */
package com.s1243808733.aide.application.activity.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;

import com.s1243808733.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks the manifest's permissions from the platform's list: the permissions already in the list
 * come first and are checked, the platform's others follow. OK hands back the checked ones.
 */
public class PermissionDialog
{
	public interface Listener
	{
		void onAdd(List<Permission> list);
	}

	public void show(Activity activity, List<Permission> current, final Listener listener)
	{
		final List<Permission> all = new ArrayList<>(current);
		Set<String> names = new HashSet<>();
		for(Permission p : current)
			names.add(p.getName());
		for(Permission p : PManifestUtils.getPlatformPermissions(activity))
			if(!names.contains(p.getName()))
				all.add(p);

		CharSequence[] items = new CharSequence[all.size()];
		final boolean[] checked = new boolean[all.size()];
		for(int i=0;i < items.length;i++)
		{
			Permission p = all.get(i);
			// PManifestUtils.create labels a permission the platform does not know with its own
			// name, so such rows show the name once; other rows show the name with the label
			// beneath.
			items[i] = p.getLabel().equals(p.getName()) ? p.getName() : p.getName() + "\n" + p.getLabel();
			// The first current.size() entries are the current permissions, so they start checked.
			checked[i] = i < current.size();
		}

		new AlertDialog.Builder(activity)
			.setTitle(Utils.isCN() ? "添加权限": "Add permission")
			.setMultiChoiceItems(items, checked, new OnMultiChoiceClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked)
				{
					checked[which] = isChecked;
				}
			})
			.setPositiveButton(android.R.string.ok, new OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					List<Permission> list = new ArrayList<>();
					for(int i=0;i < checked.length;i++)
						if(checked[i])
							list.add(all.get(i));
					// The list may be empty, and it is the whole chosen set: a current permission
					// that was unchecked is left out.
					listener.onAdd(list);
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.create()
			.show();
	}
}
