/*
 * Wraps the host editor's own tab listener, built by reflection from class "com.aide.ui.ma" with
 * the same activity, tab and title, and forwards every tab callback to it. After a tab is
 * selected, it records the current editor file as open and refreshes the file browser. The static
 * entry points take a runner object and call its "run_" method. They then hide the file tab when
 * no editor file remains, close a shown soft keyboard in that case, refresh the browser, and
 * return the result of run_.
 */
package com.s1243808733.aide;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.annotation.Keep;
import android.view.inputmethod.InputMethodManager;

import com.aide.ui.MainActivity;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ReflectUtils;
import com.s1243808733.aide.filebrowser.FileBrowserAdapter;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.util.Utils;

public class FileTabListener implements ActionBar.TabListener
{

	final MainActivity activity;
	final ActionBar.Tab tab;
	final String title;
	final ActionBar.TabListener hostTabListener;
	public static FileTabListener sFileTabListener;

	public FileTabListener(MainActivity activity, ActionBar.Tab tab, String title)
	{
		this.activity = activity;
		this.tab = tab;
		this.title = title;
		Class maClass = null;
		try
		{
			maClass = Class.forName("com.aide.ui.ma");
		}
		catch (ClassNotFoundException e)
		{
			// A missing host class becomes an Error instead of a checked exception, so
			// construction fails outright.
			throw new NoClassDefFoundError(e.getMessage());
		}
		// Wrap the host app's original tab listener and delegate to it
		hostTabListener = ReflectUtils.reflect(maClass)
			.newInstance(activity, tab, title).get();
		// This overwrites any earlier instance, so only the most recently built listener is kept
		// here.
		sFileTabListener = this;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction)
	{
		// The host handles the selection before the current editor file is read on the next line.
		hostTabListener.onTabSelected(tab, transaction);
		AIDEUtils.appendOpenFile(AIDEUtils.getCurrentEditorFile(), 0);
		FileBrowserAdapter.notifyDataSetChanged();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction transaction)
	{
		hostTabListener.onTabUnselected(tab, transaction);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction transaction)
	{
		hostTabListener.onTabReselected(tab, transaction);
	}

	@Keep
	public static boolean editorMenuClose(Object runner)
	{
		// run_ must return a Boolean: the unboxing cast on return throws NullPointerException if
		// it yields null.
		Object result = ReflectUtils.reflect(runner).method("run_").get();
		AIDEUtils.getMainActivity().setFileTabVisible(AIDEUtils.getCurrentEditorFile() != null);
		if (AIDEUtils.getCurrentEditorFile() == null)
		{
			InputMethodManager imm = (InputMethodManager) Utils.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
			boolean visibility = KeyboardUtils.isSoftInputVisible(AIDEUtils.getMainActivity());
			// toggleSoftInput flips the keyboard state, so it is only called while the keyboard is
			// shown; otherwise it would open the keyboard.
			if (visibility)
			{
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			}
		}
		FileBrowserAdapter.notifyDataSetChanged();
		return (boolean) result;
	}

	@Keep
	public static boolean filetabMenuCloseAll(Object runner)
	{
		// Close-all and close-others get the same follow-up as a single close; the runner alone
		// decides which files close.
		return editorMenuClose(runner);
	}

	@Keep
	public static boolean filetabMenuCloseOthers(Object runner)
	{
		return editorMenuClose(runner);
	
	}

}
