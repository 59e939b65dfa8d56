/*
 * Tests the escape dialogs, which hold the text in one field and rewrite it in place. The positive
 * button escapes and the negative one unescapes; for Java, the neutral one copies the field to the
 * clipboard. Each case checks that escaping and then unescaping gives back the original text.
 * Broken escapes, double escapes and a null selection are also covered.
 */
package com.s1243808733.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.s1243808733.aide.ScreenViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EscapeDialogTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    private static EditText editText(AlertDialog dialog) {
        return ScreenViews.first(dialog.getWindow().getDecorView(), EditText.class);
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
    }

    @Test
    public void xmlEscapeAndInvertEscapeKeepingAnEscapedEntity() {
        String text = "<a href=\"x\">Tom & Jerry</a>";
        EscapeUtils.showDialog(activity, text, EscapeUtils.XML);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = editText(dialog);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Each of <, >, " and & becomes its entity, and the result replaces the field's text.
        assertEquals("&lt;a href=&quot;x&quot;&gt;Tom &amp; Jerry&lt;/a&gt;", input.getText().toString());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Unescaping the escaped text restores the original exactly.
        assertEquals(text, input.getText().toString());

        // an escaped entity stays one
        EscapeUtils.showDialog(activity, "&amp;lt;", EscapeUtils.XML);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // Only one level is removed: &amp;lt; becomes &lt; and not <.
        assertEquals("&lt;", editText(dialog).getText().toString());
    }

    @Test
    public void javaEscapeCopyInvertEscapeUnicodeAndEmpty() {
        String text = "a\nb\t\"c\\d";
        JavaEscape.showDialog(activity, text);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = editText(dialog);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Newline, tab, quote and backslash each become a backslash pair.
        assertEquals("a\\nb\\t\\\"c\\\\d", input.getText().toString());
        press(dialog, DialogInterface.BUTTON_NEUTRAL);
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the escaped text exactly as it stands in the field.
        assertEquals("a\\nb\\t\\\"c\\\\d", cm.getPrimaryClip().getItemAt(0).getText().toString());
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(text, input.getText().toString());

        // unicode escapes, a broken one kept as text
        JavaEscape.showDialog(activity, "\\u00e9 \\uzz");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("é \\uzz", editText(dialog).getText().toString());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("\\u00e9 \\\\uzz", editText(dialog).getText().toString());

        // no selection: the empty field stays empty
        JavaEscape.showDialog(activity, null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        // A null selection opens an empty field, and neither button puts anything into it.
        assertEquals("", editText(dialog).getText().toString());
    }
}
