/*
 * Posts the text to the Youdao address from WebService and checks errorCode. It then builds the
 * result from translateResult, one inner list per paragraph: within a paragraph the tgt pieces are
 * joined directly, and paragraphs are split by newlines. An HTTP failure, a non-zero errorCode or
 * a reply in another shape ends as an exception.
 */
package com.yt.plugin.translate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.FormBody;

/**
 * Youdao's web translator: a form POST of i, from, to and doctype=json; the reply is
 * {"errorCode":0,"translateResult":[[{"src":...,"tgt":...}, ...], ...]}, one list per paragraph.
 */
public class YoudaoWebTranslator {

    public static String translate(String text, String from, String to) throws Exception {
        FormBody body = new FormBody.Builder()
                .add("i", text)
                .add("from", "auto".equals(from) ? "AUTO" : lang(from))
                .add("to", "auto".equals(to) ? "AUTO" : lang(to))
                .add("doctype", "json")
                .build();
        JsonObject reply = JsonParser.parseString(
                WebService.post(WebService.address("youdao", "/translate"), body)).getAsJsonObject();
        int errorCode = reply.get("errorCode").getAsInt();
        // A reply that parses but has a non-zero errorCode becomes an IOException, the same type
        // WebService throws for an HTTP failure.
        if (errorCode != 0) {
            throw new IOException("youdao errorCode " + errorCode);
        }
        StringBuilder sb = new StringBuilder();
        for (JsonElement paragraph : reply.getAsJsonArray("translateResult")) {
            // The newline goes before each paragraph after the first. So [[a,b],[c]] gives
            // "ab\nc", with no newline at the end and none for an empty result.
            if (sb.length() > 0) {
                sb.append("\n");
            }
            for (JsonElement part : (JsonArray) paragraph) {
                sb.append(part.getAsJsonObject().get("tgt").getAsString());
            }
        }
        return sb.toString();
    }

    private static String lang(String lang) {
        return "zh".equals(lang) ? "zh-CHS" : lang;
    }
}
