package com.s1243808733.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import mivaria.top.R;

@RunWith(RobolectricTestRunner.class)
public class EscapeDialogTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static EditText editText(AlertDialog dialog) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(dialog.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof EditText) return (EditText) v;
            if (v instanceof android.view.ViewGroup) {
                android.view.ViewGroup g = (android.view.ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) views.add(g.getChildAt(i));
            }
        }
        throw new AssertionError("no text field");
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
    }

    @Test
    public void xmlEscapeAndInvertEscape() {
        String text = "<a href=\"x\">Tom & Jerry</a>";
        EscapeUtils.showDialog(activity, text, EscapeUtils.XML);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = editText(dialog);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("&lt;a href=&quot;x&quot;&gt;Tom &amp; Jerry&lt;/a&gt;", input.getText().toString());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(text, input.getText().toString());
    }

    @Test
    public void xmlInvertEscapeKeepsAnEscapedEntity() {
        EscapeUtils.showDialog(activity, "&amp;lt;", EscapeUtils.XML);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("&lt;", editText(dialog).getText().toString());
    }

    @Test
    public void javaEscapeCopyAndInvertEscape() {
        String text = "a\nb\t\"c\\d";
        JavaEscape.showDialog(activity, text);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = editText(dialog);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("a\\nb\\t\\\"c\\\\d", input.getText().toString());
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a\\nb\\t\\\"c\\\\d", cm.getPrimaryClip().getItemAt(0).getText().toString());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(text, input.getText().toString());
    }

    @Test
    public void javaUnicodeEscapes() {
        JavaEscape.showDialog(activity, "\\u00e9 \\uzz");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("é \\uzz", editText(dialog).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("\\u00e9 \\\\uzz", editText(dialog).getText().toString());
    }

    @Test
    public void emptyFieldStaysEmpty() {
        JavaEscape.showDialog(activity, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", editText(dialog).getText().toString());
    }

    @Test
    public void pinnedResourceHasTheNumberOfR() {
        assertEquals(R.string.command_settings,
                activity.getResources().getIdentifier("command_settings", "string", "mivaria.top"));
        assertEquals("Settings", activity.getString(2131558507));
    }
}
