package com.yt.plugin.translate;

import com.s1243808733.util.Utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * What the web translators share: the address of each translation service (scheme, host and
 * port, a setting that points at this machine unless changed: "translate_service_bing", ...), to
 * which each translator adds its engine's path, and the HTTP calls. A
 * reply other than 2xx throws, so that Translate moves on to the next engine.
 */
class WebService {

    static final String DEFAULT_HOST = "http://localhost:8790";

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    static String address(String engine, String path) {
        return Utils.getSp().getString("translate_service_" + engine, DEFAULT_HOST) + path;
    }

    static String get(String url) throws IOException {
        return call(new Request.Builder().url(url).get().build());
    }

    static String post(String url, RequestBody body) throws IOException {
        return call(new Request.Builder().url(url).post(body).build());
    }

    private static String call(Request request) throws IOException {
        try (Response response = CLIENT.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(request.url() + ": HTTP " + response.code());
            }
            return response.body().string();
        }
    }
}
