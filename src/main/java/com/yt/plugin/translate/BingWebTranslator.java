/*
 * Posts the text to the Bing address from WebService and returns only the first translation of the
 * first element in the JSON array reply. An HTTP error, a missing field or a reply that is not
 * JSON comes out as an exception from translate.
 */
package com.yt.plugin.translate;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import okhttp3.FormBody;

/**
 * Bing's web translator: a form POST of fromLang, to and text; the reply is
 * [{"translations":[{"text":...}]}].
 */
public class BingWebTranslator {

    public static String translate(String text, String from, String to) throws Exception {
        FormBody body = new FormBody.Builder()
                .add("fromLang", "auto".equals(from) ? "auto-detect" : lang(from))
                .add("to", lang(to))
                .add("text", text)
                .build();
        String reply = WebService.post(WebService.address("bing", "/ttranslatev3"), body);
        JsonArray translations = JsonParser.parseString(reply).getAsJsonArray()
                .get(0).getAsJsonObject().getAsJsonArray("translations");
        return translations.get(0).getAsJsonObject().get("text").getAsString();
    }

    /**
     * Only "zh" is renamed, to "zh-Hans"; any other code, "auto" as a target included, is sent as
     * it is.
     */
    private static String lang(String lang) {
        return "zh".equals(lang) ? "zh-Hans" : lang;
    }
}
