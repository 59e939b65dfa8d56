/*
 * Shows the text passed in the intent in an editable field, with a button and a selectable result
 * view, and translates it into Chinese once on creation and again on each tap. startTranslate
 * trims the field, shows a progress message and runs the engine call on a new thread. It then
 * posts the translation, or an error message, back to the UI thread. translate picks the engine
 * from an integer in the shared preferences.
 */
package com.s1243808733.translate.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.s1243808733.aide.completion.translate.TranslateUtils;
import com.s1243808733.util.Utils;
import com.yt.plugin.translate.BingWebTranslator;
import com.yt.plugin.translate.GoogleCNTranslator;
import com.yt.plugin.translate.YandexWebTranslator;
import com.yt.plugin.translate.YoudaoWebTranslator;

/**
 * The translation screen that the editor's selection menu opens: the selected text, editable,
 * and its translation into Chinese by the engine chosen in the settings ("ytfyssx").
 */
public class WebTranslateActivity extends Activity {

    /**
     * Key under which translate(Activity, String) passes the text and onCreate reads it back.
     */
    public static final String EXTRA_TEXT = "text";

    private EditText mSource;
    private TextView mResult;

    public static void translate(Activity activity, String text) {
        activity.startActivity(new Intent(activity, WebTranslateActivity.class).putExtra(EXTRA_TEXT, text));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(Utils.isCN() ? "翻译" : "Translate");
        int pad = Utils.dp2px(16);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        mSource = new EditText(this);
        // Without the extra this is null, which leaves the field empty, so the first
        // startTranslate returns without translating.
        mSource.setText(getIntent().getStringExtra(EXTRA_TEXT));
        Button button = new Button(this);
        button.setText(Utils.isCN() ? "翻译" : "Translate");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTranslate();
            }
        });
        mResult = new TextView(this);
        mResult.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mResult.setTextIsSelectable(true);
        mResult.setPadding(0, pad, 0, 0);
        layout.addView(mSource);
        layout.addView(button);
        layout.addView(mResult);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
        // Translates the passed text at once, so the user need not tap the button.
        startTranslate();
    }

    private void startTranslate() {
        final String text = mSource.getText().toString().trim();
        // Empty or whitespace-only input leaves the previous result showing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        mResult.setText(Utils.isCN() ? "翻译中…" : "Translating…");
        // Each call starts its own thread, so a second tap during a translation runs two at once
        // and whichever finishes last sets the text.
        new Thread() {
            @Override
            public void run() {
                String result;
                try {
                    result = translate(TranslateUtils.wordSegmentation(text));
                } catch (Throwable e) {
                    LogUtils.e(e);
                    result = (Utils.isCN() ? "翻译失败：" : "Translation failed: ") + e.getMessage();
                }
                // result is assigned in two branches, so a final copy is needed for the Runnable
                // to capture.
                final String shown = result;
                // Views may only be changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mResult.setText(shown);
                    }
                });
            }
        }.start();
    }

    /**
     * The engine of the setting, as Translate picks it: 3 (the default) Bing, 2 Youdao, 1 Yandex,
     * 0 Google.
     */
    private static String translate(String text) throws Exception {
        // A missing setting reads as 3, and every value other than 0, 1 and 2 falls to Bing.
        switch (Utils.getSp().getInt("ytfyssx", 3)) {
            case 2:
                return YoudaoWebTranslator.translate(text, "auto", "zh");
            case 1:
                return YandexWebTranslator.translate(text, "auto", "zh");
            case 0:
                return GoogleCNTranslator.translate(text, "auto", "zh");
            default:
                return BingWebTranslator.translate(text, "auto", "zh");
        }
    }
}
