package com.aide.ui.views.editor;

// Stand-in for the host's editor text view (com.aide.ui.views.editor.OConsole): a plain text
// field. The add-on sets the static field j6, the editor typeface, by reflection before the
// screen is built, and calls j6(false) on the editor of the pager when the keyboard hides.
// Selecting text starts the host's selection mode: the editor menu (Fix, Expand selection, Cut,
// Copy, Paste, Tools), handed to the add-on's hook MainListener.onCreateActionMode as the patched
// host does; clicks go to MainListener.onActionItemClicked and then to the host's plain action.
// There is no code analysis, so Fix stays hidden.

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.s1243808733.aide.MainListener;

import mivaria.top.R;

public class OConsole extends EditText {

	static Typeface j6;

	private ActionMode mSelectionMode;

	public OConsole(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.TOP | Gravity.START);
		setHorizontallyScrolling(true);
		if (j6 != null) {
			setTypeface(j6);
		}
	}

	/**
	 * false: the editor gives up its focus.
	 */
	public void j6(boolean focused) {
		if (focused) {
			requestFocus();
		} else {
			clearFocus();
		}
	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		super.onSelectionChanged(selStart, selEnd);
		if (selStart != selEnd && mSelectionMode == null && getParent() != null) {
			mSelectionMode = startActionMode(new SelectionMode());
		} else if (selStart == selEnd && mSelectionMode != null) {
			mSelectionMode.finish();
		}
	}

	private class SelectionMode implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			mode.getMenuInflater().inflate(R.menu.editor_context_menu, menu);
			menu.findItem(R.id.editorMenuFix).setVisible(false);
			MainListener.onCreateActionMode(mode, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			MainListener.onActionItemClicked(mode, item);
			int id = item.getItemId();
			Editable text = getText();
			int start = Math.min(getSelectionStart(), getSelectionEnd());
			int end = Math.max(getSelectionStart(), getSelectionEnd());
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if (id == R.id.editorMenuCopy || id == R.id.editorMenuCut) {
				clipboard.setPrimaryClip(ClipData.newPlainText(null, text.subSequence(start, end)));
				if (id == R.id.editorMenuCut) {
					text.delete(start, end);
				}
				mode.finish();
				return true;
			}
			if (id == R.id.editorMenuPaste) {
				ClipData clip = clipboard.getPrimaryClip();
				if (clip != null && clip.getItemCount() > 0) {
					text.replace(start, end, clip.getItemAt(0).coerceToText(getContext()));
				}
				mode.finish();
				return true;
			}
			if (id == R.id.editorMenuExpandSelection) {
				// The selection grows to whole lines.
				int lineStart = start == 0 ? 0 : text.toString().lastIndexOf('\n', start - 1) + 1;
				int lineEnd = text.toString().indexOf('\n', end);
				setSelection(lineStart, lineEnd < 0 ? text.length() : lineEnd);
				return true;
			}
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			mSelectionMode = null;
		}
	}
}
