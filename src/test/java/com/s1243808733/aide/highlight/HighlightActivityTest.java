/*
 * Drives the colour scheme screen the way a user would: it filters the colour list by typing, taps
 * a row, enters a hex value in the edit dialog and confirms. Each change must show at once in the
 * list and in the preview text. HighlightUtils.init() must also read the change back afterwards,
 * so the value is stored beyond the activity. The second test covers a rejected value that keeps
 * the dialog open, and a filter that matches nothing.
 */
package com.s1243808733.aide.highlight;

import static com.s1243808733.aide.ScreenViews.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.s1243808733.aide.highlight.color.ColorDefault;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HighlightActivityTest {
    /**
     * Only its colour keys are used, to look values up in HighlightUtils.
     */
    private final ColorDefault colors = new ColorDefault();

    private HighlightActivity open() {
        // The cast picks the putExtra overload that takes a CharSequence, so the title travels as
        // a CharSequence and not as a String.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HighlightActivity.class)
                .putExtra("title", (CharSequence) "Color Scheme").putExtra("from_main", true);
        // setup() runs the activity through create, start and resume, so the list and the preview
        // are built before the test reads them.
        return Robolectric.buildActivity(HighlightActivity.class, intent).setup().get();
    }

    /** Types the query, taps the first row left and enters the hex in the edit dialog. */
    private AlertDialog edit(HighlightActivity activity, String query, String hex) {
        first(activity.getWindow().getDecorView(), EditText.class).setText(query);
        // Taps the first row of the filtered list, which for the queries used here is the only
        // match.
        click(first(activity.getWindow().getDecorView(), ListView.class), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        first(dialog.getWindow().getDecorView(), EditText.class).setText(hex);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void changedColourIsSavedShownAndReadBackAfterInit() {
        HighlightActivity activity = open();
        assertEquals("Color Scheme", activity.getTitle().toString());
        ListView list = first(activity.getWindow().getDecorView(), ListView.class);
        // Seven rows in this fixed order, each showing the name and an eight-digit ARGB hex;
        // Keywords is at index 2.
        assertEquals(Arrays.asList("Background | #FFFFFFFF", "Text | #FF000000", "Keywords | #FF7F0055",
                "Strings | #FF2A00FF", "Comments | #FF3F7F5F", "Numbers | #FF098658", "Annotations | #FF646464"), rows(list));

        // The lower-case "keyw" still matches "Keywords", and the six-digit value gets full alpha,
        // so it becomes #FFFF0000.
        AlertDialog dialog = edit(activity, "keyw", "#FF0000");
        assertFalse(dialog.isShowing());
        // Clearing the filter brings all seven rows back, which puts Keywords at index 2 again.
        first(activity.getWindow().getDecorView(), EditText.class).setText("");
        assertEquals("Keywords | #FFFF0000", rows(list).get(2));
        // The preview paints "public" with the new colour.
        Spanned preview = (Spanned) first(activity.getWindow().getDecorView(), TextView.class).getText();
        int at = preview.toString().indexOf("public");
        ForegroundColorSpan[] spans = preview.getSpans(at, at + 1, ForegroundColorSpan.class);
        // The span covering the first letter of "public" carries the new colour.
        assertEquals(0xFFFF0000, spans[0].getForegroundColor());

        activity.finish();
        // Reloading after finish shows the value was stored and not only held by the activity; the
        // colours that were not edited keep their defaults.
        HighlightUtils.init();
        assertEquals(0xFFFF0000, HighlightUtils.getColorInt(colors.KEYWORD));
        assertEquals(0xFFFFFFFF, HighlightUtils.getColorInt(colors.BACKGROUND));
        assertEquals(0xFF2A00FF, HighlightUtils.getColorInt(colors.STRING));
    }

    @Test
    public void invalidHexIsRefusedAndUnknownQueryShowsNoRow() {
        HighlightActivity activity = open();
        // "G" is not a hex digit, so the value is refused: the dialog stays open and its field
        // shows an error.
        AlertDialog dialog = edit(activity, "Comm", "#12345G");
        assertTrue(dialog.isShowing());
        assertNotNull(first(dialog.getWindow().getDecorView(), EditText.class).getError());
        // An eight-digit value keeps its own alpha, here 0x80.
        first(dialog.getWindow().getDecorView(), EditText.class).setText("#80123456");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HighlightUtils.init();
        assertEquals(0x80123456, HighlightUtils.getColorInt(colors.COMMENT));

        first(activity.getWindow().getDecorView(), EditText.class).setText("no such colour");
        // A query that matches no colour name leaves the adapter empty rather than showing all
        // rows.
        assertEquals(0, first(activity.getWindow().getDecorView(), ListView.class).getAdapter().getCount());
    }
}
