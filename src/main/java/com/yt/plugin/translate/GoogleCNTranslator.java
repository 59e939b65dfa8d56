package com.yt.plugin.translate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import okhttp3.HttpUrl;

/**
 * Google's translator as served in China: GET with client=gtx, sl, tl, dt=t and q; the reply is
 * [[["translated part","source part",...], ...], ...], whose first list's first items joined
 * are the translation.
 */
public class GoogleCNTranslator {

    public static String translate(String text, String from, String to) throws Exception {
        HttpUrl url = HttpUrl.get(WebService.address("google", "/translate_a/single")).newBuilder()
                .addQueryParameter("client", "gtx")
                .addQueryParameter("sl", from)
                .addQueryParameter("tl", "zh".equals(to) ? "zh-CN" : to)
                .addQueryParameter("dt", "t")
                .addQueryParameter("q", text)
                .build();
        JsonArray parts = JsonParser.parseString(WebService.get(url.toString())).getAsJsonArray()
                .get(0).getAsJsonArray();
        StringBuilder sb = new StringBuilder();
        for (JsonElement part : parts) {
            sb.append(part.getAsJsonArray().get(0).getAsString());
        }
        return sb.toString();
    }
}
