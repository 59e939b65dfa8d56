/*
 * Robolectric tests of an icon picker whose list starts with eight icons and can be searched by
 * name, alias or tag. A name match is coloured in the row's first TextView. Tapping a row opens a
 * save dialog whose three EditText fields hold the size, the colour and the target folder. The
 * neutral button writes a copy of the icon's SVG asset as ic_<name>.svg, and the positive button
 * writes a square PNG of the given size. The last test checks that invalid values only mark fields
 * with errors, and how ImageUtils.drawColor tints a bitmap.
 */
package com.s1243808733.aide.application.activity.icons;

import static com.s1243808733.aide.ScreenViews.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IconActivityTest {
    /**
     * The temporary folder is new for each test and deleted afterwards, so saved files never carry
     * over between tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final IconActivity activity = Robolectric.buildActivity(IconActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), IconActivity.class)).setup().get();
    /**
     * This picks the first ListView in the window, which is the icon list.
     */
    private final ListView list = first(activity.getWindow().getDecorView(), ListView.class);

    private List<String> search(String query) {
        first(activity.getWindow().getDecorView(), EditText.class).setText(query);
        return rows(list);
    }

    /** Taps the first row and fills the save dialog's size, colour and folder fields. */
    private AlertDialog saveDialog(String size, String color, File dir) {
        // Row 0 is the first row of whatever the last search left in the list; the dialog's fields
        // are found in order as size, colour and folder.
        click(list, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = all(dialog.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(size);
        fields.get(1).setText(color);
        fields.get(2).setText(dir.getPath());
        return dialog;
    }

    @Test
    public void searchFiltersByNameAliasAndTagAndMarksTheName() {
        assertEquals(8, list.getAdapter().getCount());
        // "ARR" matches names case-insensitively, and each row shows the name followed by its
        // aliases and tags.
        assertEquals(Arrays.asList("arrow-left | back, previous, Arrow, Navigation",
                "arrow-right | forward, next, Arrow, Navigation"), search("ARR"));
        Spanned name = (Spanned) first(list.getAdapter().getView(0, null, list), TextView.class).getText();
        // The mark covers characters 0 to 3, the three matched letters at the start of the name.
        ForegroundColorSpan mark = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
        assertEquals(0, name.getSpanStart(mark));
        assertEquals(3, name.getSpanEnd(mark));
        // "subtr" matches only the alias "subtract", so the name "minus" carries no colour span.
        assertEquals(Arrays.asList("minus | remove, subtract, Math"), search("subtr"));
        assertEquals(0, ((Spanned) first(list.getAdapter().getView(0, null, list), TextView.class).getText())
                .getSpans(0, 5, ForegroundColorSpan.class).length);
        // Three icons carry the tag Navigation.
        assertEquals(3, search("navigation").size());
        assertEquals(0, search("no such icon").size());
    }

    @Test
    public void savesSvgAndColouredPngIntoTheProjectFolder() throws Exception {
        // The drawable folder does not exist in the fresh temporary folder, so saving must create
        // it.
        File drawable = new File(tmp.getRoot(), "MyApp/app/src/main/res/drawable");
        search("close");
        AlertDialog dialog = saveDialog("64", "#FF0000", drawable);
        // The neutral button saves the SVG byte for byte as its asset, shows the saved path in a
        // toast and closes the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        File svg = new File(drawable, "ic_close.svg");
        assertEquals(new String(Files.readAllBytes(svg.toPath()), "UTF-8"),
                new String(activity.getAssets().open("data/icons/svg/close.svg").readAllBytes(), "UTF-8"));
        assertEquals("Saved: " + svg.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // A second dialog is opened because the first one closed; the PNG comes out 64 by 64,
        // matching the size field.
        saveDialog("64", "#FF0000", drawable).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Bitmap png = BitmapFactory.decodeFile(new File(drawable, "ic_close.png").getPath());
        assertEquals(64, png.getWidth());
        assertEquals(64, png.getHeight());
    }

    @Test
    public void refusedValuesWriteNothingAndTintKeepsTheShape() {
        File dir = new File(tmp.getRoot(), "out");
        // A size of 0 sets an error on the size field, and after that is fixed, the colour
        // "#GG0000" fails as hex.
        AlertDialog dialog = saveDialog("0", "#FF0000", dir);
        List<EditText> fields = all(dialog.getWindow().getDecorView(), EditText.class);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(fields.get(0).getError());
        fields.get(0).setText("48");
        fields.get(1).setText("#GG0000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(fields.get(1).getError());
        // A blank folder is refused by the neutral button as well; through all three refusals the
        // dialog stays open and the folder is never created.
        fields.get(2).setText(" ");
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertNotNull(fields.get(2).getError());
        assertTrue(dialog.isShowing());
        assertFalse(dir.exists());

        // As the build screen tints an icon with the theme's text colour.
        Bitmap icon = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        // The first pixel is opaque green, the second has alpha 0x80 and the third is left
        // transparent.
        icon.setPixel(0, 0, 0xFF00FF00);
        icon.setPixel(1, 0, 0x80123456);
        // The tint replaces each pixel's colour and scales the tint's alpha by the pixel's alpha:
        // 0xFF gives 0x80, 0x80 gives 128 × 128 / 255 ≈ 64 = 0x40, and 0 stays 0.
        Bitmap tinted = IconActivity.ImageUtils.drawColor(icon, 0x80FF0000);
        assertEquals(0x80FF0000, tinted.getPixel(0, 0));
        assertEquals(0x40FF0000, tinted.getPixel(1, 0));
        assertEquals(0, tinted.getPixel(2, 0) >>> 24);
    }
}
