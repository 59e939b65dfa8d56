/*
 * Drives code completion in the main screen's editor under a Chinese locale, against a local
 * translation service that answers from a word file written for each test. setUp writes the word
 * file and starts the service. It turns translation on and points every engine preference at the
 * service's port. It then marks a temporary Main.java as the open file, builds the activity, and
 * looks up the editor and the completion list; tearDown stops the service. Tests type into the
 * editor and poll the list rows through await, because API levels and translations arrive in the
 * background. They then check spans, paint flags, dialogs and the service's request count.
 */
package com.s1243808733.aide.completion;

import static com.s1243808733.aide.ScreenViews.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aide.ui.views.CompletionListView;
import com.s1243808733.aide.AideMainActivity;
import com.s1243808733.aide.completion.apiversion.AVUtils;
import com.s1243808733.aide.completion.translate.TranslateUtils;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.translate.web.WebTranslateActivity;
import com.s1243808733.util.Utils;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import mivaria.top.R;
import standin.translate.TranslationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Typing in the main screen's editor: the host's completion (stand-in) calling CompletionAdapter, in Chinese. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class CompletionTest {
    /**
     * These are the engines the tests redirect. pointEngines writes one preference per name, so an
     * engine left out of a call keeps whatever address it already had.
     */
    private static final String[] ENGINES = {"bing", "youdao", "yandex", "google"};

    /**
     * TemporaryFolder gives each test a fresh folder, so the word file and Main.java of one test
     * are never seen by another.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private TranslationService service;
    private Activity activity;
    private EditText editor;
    private CompletionListView list;

    @Before
    public void setUp() throws Exception {
        // Each line maps one lower-case word to Chinese, and the expected translations are joined
        // from these entries word by word. For example, set + text + appearance gives 设置文本外观, and
        // get + text + view gives 获取文本视图.
        File words = tmp.newFile("words.txt");
        Files.write(words.toPath(), "set = 设置\ntext = 文本\nappearance = 外观\nget = 获取\nview = 视图\n"
                .getBytes(StandardCharsets.UTF_8));
        // The port is read back with getPort instead of being fixed, so the engine preferences
        // point wherever the service ended up listening.
        service = TranslationService.start(0, words);
        // Translation is turned on here for every test.
        // classAndRemovedMemberLevelsWithoutTranslation turns it off again before typing.
        Utils.getSp().edit().putBoolean("advanced_setting_enable_translate", true).commit();
        pointEngines(service.getPort(), ENGINES);
        // The main screen opens an empty file, as the launcher starts it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The open-file preference names Main.java, so the activity starts with that file in the
        // editor the tests type into.
        RuntimeEnvironment.getApplication().getSharedPreferences("OpenFileService", Context.MODE_PRIVATE).edit()
                .putString("CurrentFiles", tmp.newFile("Main.java").getAbsolutePath()).commit();
        // setup() takes the activity through create, start and resume, so the editor and the
        // completion list exist when they are looked up below.
        activity = Robolectric.buildActivity(AideMainActivity.class).setup().get();
        editor = AIDEUtils.getOConsole();
        list = first(AIDEUtils.getAIDEEditorPager(), CompletionListView.class);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private void pointEngines(int port, String... engines) {
        for (String engine : engines) {
            Utils.getSp().edit().putString("translate_service_" + engine, "http://localhost:" + port).commit();
        }
    }

    /**
     * Binding port 0 yields a free port. The socket closes on return, so nothing listens there and
     * requests to it fail to connect.
     */
    private static int deadPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Appending instead of calling setText keeps the earlier text, so the prefix grows as a user
     * would type it.
     */
    private void type(String text) {
        editor.getText().append(text);
    }

    /** The rows once the background lookups (API levels, translations) have come back. */
    private List<String> await(List<String> expected) throws InterruptedException {
        return await(expected::equals);
    }

    /**
     * Polls up to 200 times at 25 ms, about five seconds, running posted work with idle each
     * round. It returns the last rows even when done never held, so the caller's assertEquals
     * shows what actually arrived.
     */
    private List<String> await(Predicate<List<String>> done) throws InterruptedException {
        List<String> rows = rows(list);
        for (int i = 0; i < 200 && !done.test(rows); i++) {
            Thread.sleep(25);
            idle();
            rows = rows(list);
        }
        return rows;
    }

    private TextView name(View row) {
        return row.findViewById(R.id.completionEntryName);
    }

    @Test
    public void typedPrefixIsColouredWithApiLevelsAndTranslationKeptInTheTable() throws Exception {
        // Only the part after the dot, setTextA, is the prefix the list filters on and colours.
        type("tv.setTextA");
        assertEquals(View.VISIBLE, list.getVisibility());
        // (int) since 23; (Context, int) deprecated in 23: the parameters pick the overload.
        List<String> rows = Arrays.asList("setTextAppearance | 设置文本外观 | API 23 添加",
                "setTextAppearance | 设置文本外观 | API 1 添加，API 23 弃用");
        // Comparing with the same list that await waited for makes a timeout fail with the rows
        // that were actually shown.
        assertEquals(rows, await(rows));
        Spanned name = (Spanned) name(list.getAdapter().getView(0, null, list)).getText();
        // Exactly one span is expected, covering the typed prefix from 0 to 8 (the length of
        // setTextA) in the accent colour.
        ForegroundColorSpan[] spans = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, name.getSpanStart(spans[0]));
        assertEquals("setTextA".length(), name.getSpanEnd(spans[0]));
        assertEquals(Utils.getColorAccent(activity), spans[0].getForegroundColor());

        // After the lookups the translation sits in TranslateUtils' table. The request count taken
        // next lets the retype show that nothing new is asked of the service.
        assertEquals("设置文本外观", TranslateUtils.query("setTextAppearance").getTranslation());
        int asked = service.getRequestCount();
        assertTrue(asked > 0);
        editor.setText("");
        type("setTextA");
        // The rows are read at once, without await, so the kept translation and levels must show
        // immediately.
        assertEquals(rows, rows(list));
        assertEquals(asked, service.getRequestCount());

        // A long press shows the translation dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        StringBuilder shown = new StringBuilder();
        // Joins the visible TextViews with '|', so the check covers the name, the split words and
        // the translation in that order.
        for (TextView t : all(dialog.getWindow().getDecorView(), TextView.class)) {
            if (t.getVisibility() == View.VISIBLE) shown.append(t.getText()).append('|');
        }
        assertTrue(shown.toString(), shown.toString().contains("setTextAppearance|set Text Appearance|设置文本外观|"));
    }

    @Test
    public void classAndRemovedMemberLevelsWithoutTranslation() throws Exception {
        // With translation off, rows carry only the name and API text, and the service's request
        // count stays 0 through the end of the test.
        Utils.getSp().edit().putBoolean("advanced_setting_enable_translate", false).commit();
        type("setPlug");
        // A removed member's row lists its added, deprecated and removed levels, and its name is
        // drawn struck through.
        List<String> rows = Arrays.asList("setPluginsPath | API 1 添加，API 9 弃用，API 18 移除");
        assertEquals(rows, await(rows));
        View struck = list.getAdapter().getView(0, null, list);
        assertTrue((name(struck).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        editor.setText("");
        type("FloatM");
        rows = Arrays.asList("FloatMath | API 1 添加，API 22 弃用，API 23 移除");
        assertEquals(rows, await(rows));
        editor.setText("");
        type("View.OnClickL");
        rows = Arrays.asList("OnClickListener | API 1 添加");
        assertEquals(rows, await(rows));
        // Text after the earlier expression still completes, using only the new prefix VISIB after
        // the last dot.
        type(" = View.VISIB");
        rows = Arrays.asList("VISIBLE | API 1 添加");
        assertEquals(rows, await(rows));
        // A recycled row loses the strike-through of the entry it showed before.
        assertEquals(0, name(list.getAdapter().getView(0, struck, list)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(0, service.getRequestCount());
        // A tap puts the entry in place of the prefix, through the add-on's listener.
        assertTrue(list.getOnItemClickListener() instanceof MyOnItemClickListener);
        // The tap replaces only the prefix VISIB with VISIBLE, then hides the list.
        click(list, 0);
        assertEquals("View.OnClickL = View.VISIBLE", editor.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void failingEngineFallsBackToTheNextAndAllDownLeavesTheLineEmpty() throws Exception {
        Utils.getSp().edit().putInt("ytfyssx", 3).commit();
        // Only bing points at a closed port. The other engines still reach the service, so 获取文本
        // must still come back from a later engine.
        pointEngines(deadPort(), "bing");
        type("getTe");
        List<String> rows = Arrays.asList("getText | 获取文本 | API 1 添加", "getText | 获取文本 | API 1 添加");
        assertEquals(rows, await(rows));

        // Now every engine points at a closed port, so every lookup fails.
        pointEngines(deadPort(), ENGINES);
        editor.setText("");
        type("setTextS");
        // Waits for both the failed state -1 in the table and the API text in the first row, since
        // the two arrive separately. The row then shows no translation part.
        rows = await(r -> TranslateUtils.query("setTextSize").getState() == -1 && r.get(0).contains("API"));
        assertEquals(-1, TranslateUtils.query("setTextSize").getState());
        assertEquals("setTextSize | API 1 添加", rows.get(0));
    }

    @Test
    public void emptyPrefixListsEverythingPlainAndNoMatchSaysSo() throws Exception {
        // After a bare dot the list shows every member, more than 50 of them. The first name
        // carries no span, because nothing was typed to colour.
        type("tv.");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(list.getAdapter().getCount() > 50);
        CharSequence first = name(list.getAdapter().getView(0, null, list)).getText();
        assertFalse(first instanceof Spanned && ((Spanned) first).getSpans(0, first.length(), Object.class).length > 0);

        // zzz matches nothing, so the list shows a single row with the Chinese no-match text and
        // hides both the translation and API views.
        type("zzz");
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("没有匹配到符合的内容", name(row).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.translation).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.apiInfoView).getVisibility());
        editor.setText("");
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void translatingASelectionOpensTheScreenWithTheText() throws Exception {
        // translate starts WebTranslateActivity through an intent; the test catches that intent
        // and builds the screen from it.
        WebTranslateActivity.translate(activity, "getTextView");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WebTranslateActivity screen = Robolectric.buildActivity(WebTranslateActivity.class, intent).setup().get();
        assertEquals("getTextView", first(screen.getWindow().getDecorView(), EditText.class).getText().toString());
        // The third TextView in the screen holds the result, which is polled like await until the
        // service answers 获取文本视图.
        TextView result = all(screen.getWindow().getDecorView(), TextView.class).get(2);
        for (int i = 0; i < 200 && !result.getText().toString().equals("获取文本视图"); i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals("获取文本视图", result.getText().toString());
    }

    @Test
    public void documentationAnchorsBecomeSmaliAndNamesBecomeWords() {
        assertEquals("setText(Ljava/lang/CharSequence;Landroid/widget/TextView$BufferType;)",
                AVUtils.methodsParamToSmali("setText(java.lang.CharSequence,%20android.widget.TextView.BufferType)"));
        assertEquals("format(Ljava/util/Map;[[I[Ljava/lang/Object;)",
                AVUtils.methodsParamToSmali("format(java.util.Map<java.lang.String, java.util.List<T>>, int[][], java.lang.Object...)"));
        // wordSegmentation splits at case changes and underscores. An upper-case run stays
        // together until the letter that starts the next word, so HTMLParser gives HTML Parser.
        assertEquals("set On Click Listener", TranslateUtils.wordSegmentation("setOnClickListener"));
        assertEquals("HTML Parser MAX VALUE", TranslateUtils.wordSegmentation("HTMLParser_MAX_VALUE"));
    }
}
