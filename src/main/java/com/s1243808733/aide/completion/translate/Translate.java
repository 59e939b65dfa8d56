/*
 * Translates a text into Chinese ("zh") on a new thread and stores the result in the row that
 * TranslateUtils.query finds for that text. The STATUS map holds each text whose job is still
 * running, so repeated calls for the same text start only one thread until updateTranslation
 * clears the key. The engine comes from an int preference. If segmentation or that engine throws,
 * the fallback chain tries Bing, Youdao, Yandex and Google in turn. If all four throw, a row not
 * already translated is marked -1.
 */
package com.s1243808733.aide.completion.translate;

import com.s1243808733.util.Utils;
import com.yt.plugin.translate.BingWebTranslator;
import com.yt.plugin.translate.GoogleCNTranslator;
import com.yt.plugin.translate.YandexWebTranslator;
import com.yt.plugin.translate.YoudaoWebTranslator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Translate {
    /**
     * Row state for a stored translation; updateTranslation and the final fallback leave rows in
     * this state untouched.
     */
    static final int STATE_TRANSLATED = 1;
    static final int STATUS_TRANSLATE_FINISH = 2;
    /**
     * Keys are texts with a job in flight; the value is always 1. It is a concurrent map because
     * worker threads remove keys while callers add them.
     */
    private static final Map<String, Integer> STATUS = new ConcurrentHashMap<>();
    
    /**
     * The in-flight mark is removed once the result is stored, even when storing throws, so a
     * later call can start a new job for this text but none starts before the row holds the
     * result. Rows already in state 1 are left unchanged. A non-empty result is stored; null or
     * empty marks the row -1.
     */
    private static void updateTranslation(String name,String translate){
        try {
            TranslateTable query = TranslateUtils.query(name);
            if(query!=null && query.getState()!=STATE_TRANSLATED){
                if(translate != null && !translate.isEmpty() && !translate.equals("")){
                    query.setTranslation(translate);
                    query.setState(STATE_TRANSLATED);
                }else {
                    query.setState(-1);
                }
                TranslateUtils.update(query);
            }
        } catch (Exception ignored) {
        } finally {
            STATUS.remove(name);
        }
    }
    
    public static void translateInBackground(final String content) {
        // putIfAbsent returns null only for the caller that inserted the key, so of two
        // simultaneous calls for one text exactly one reaches the thread.
        if(STATUS.putIfAbsent(content,1) != null){
            return;
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    // Preference "ytfyssx" maps 3 or missing key to Bing, 2 to Youdao, 1 to
                    // Yandex, 0 to Google; any other value also picks Bing.
                    int engine = Utils.getSp().getInt("ytfyssx", 3);
                    if (engine == 3){
                        updateTranslation(content,BingWebTranslator.translate(TranslateUtils.wordSegmentation(content),"auto", "zh"));
                    }else if (engine == 2){
                        updateTranslation(content,YoudaoWebTranslator.translate(TranslateUtils.wordSegmentation(content),"auto", "zh"));
                    }else if (engine == 1){
                        updateTranslation(content,YandexWebTranslator.translate(TranslateUtils.wordSegmentation(content),"auto", "zh"));
                    }else if (engine == 0){
                        updateTranslation(content,GoogleCNTranslator.translate(TranslateUtils.wordSegmentation(content),"auto", "zh"));
                    }else {
                        updateTranslation(content,BingWebTranslator.translate(TranslateUtils.wordSegmentation(content),"auto", "zh"));
                    }
                } catch (Throwable e) {
                    // Reached only when wordSegmentation or a translator throws, since
                    // updateTranslation swallows its own exceptions; so the chain moves on only
                    // for failures before a result exists.
                    try {
                        updateTranslation(content,BingWebTranslator.translate(TranslateUtils.wordSegmentation(content),"auto", "zh"));
                    } catch (Throwable ex) {
                        try {
                            updateTranslation(content,YoudaoWebTranslator.translate(TranslateUtils.wordSegmentation(content),"auto", "zh"));
                        } catch (Throwable exc) {
                            try {
                                updateTranslation(content,YandexWebTranslator.translate(TranslateUtils.wordSegmentation(content),"auto", "zh"));
                            } catch (Throwable exc2) {
                                try {
                                    updateTranslation(content,GoogleCNTranslator.translate(TranslateUtils.wordSegmentation(content),"auto", "zh"));
                                } catch (Throwable exc3) {
                                    try {
                                        // The key is cleared before touching storage, so a later
                                        // call can retry even if query or update throws below; the
                                        // catch clears it again.
                                        STATUS.remove(content);
                                        TranslateTable query = TranslateUtils.query(content);
                                        if(query!=null && query.getState()!=STATE_TRANSLATED){
                                            query.setState(-1);
                                            TranslateUtils.update(query);
                                        }
                                    }catch (Throwable eE){
                                        STATUS.remove(content);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }.start();
    }
}
