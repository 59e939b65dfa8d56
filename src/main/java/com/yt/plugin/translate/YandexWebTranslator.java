package com.yt.plugin.translate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.HttpUrl;

/**
 * Yandex's translator: GET with lang ("en-zh", or only the target when the source is "auto")
 * and text; the reply is {"code":200,"lang":"en-zh","text":[...]}.
 */
public class YandexWebTranslator {

    public static String translate(String text, String from, String to) throws Exception {
        HttpUrl url = HttpUrl.get(WebService.address("yandex", "/api/v1/tr.json/translate")).newBuilder()
                .addQueryParameter("lang", "auto".equals(from) ? to : from + "-" + to)
                .addQueryParameter("text", text)
                .build();
        JsonObject reply = JsonParser.parseString(WebService.get(url.toString())).getAsJsonObject();
        int code = reply.get("code").getAsInt();
        if (code != 200) {
            throw new IOException("yandex code " + code);
        }
        return reply.getAsJsonArray("text").get(0).getAsString();
    }
}
