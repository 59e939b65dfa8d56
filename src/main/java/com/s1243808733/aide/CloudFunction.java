/*
 * A process-wide singleton that fetches, caches and loads a downloadable function package once.
 * run sends a GET to a fixed endpoint, and on success a background task compares the remote
 * versionCode with the stored one. It downloads start.jar when the remote version is newer or the
 * file is missing, then loads it. Every failure path falls back to loading whatever cached file
 * exists. Loading accepts the jar only if its signature hash matches a fixed value, installs it
 * and calls Main.main reflectively. status goes from 0 to RUNNING, back to 0 while loading, and to
 * OK only on success.
 */
package com.s1243808733.aide;

import android.util.Base64;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ReflectUtils;
import com.s1243808733.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CloudFunction {

    public static final CloudFunction INSTANCE = new CloudFunction();

    public static final int RUNNING = 1;
    public static final int OK = 2;

    int status;

    CloudFunction() {

    }

    /**
     * 0 单机读取
     * 1 网络请求
     * 2 已完成
     */
    public int getStatus() {
        return status;
    }

    String getUrl() {
        // The endpoint is kept Base64-encoded and decoded with NO_WRAP on each call.
        return ConvertUtils.bytes2String(Base64.decode(getEncodedUrl(), Base64.NO_WRAP));
    }

    private String getEncodedUrl() {
        // Without an application instance this throws, so run fails before any request is sent.
        if (Utils.getApp() == null) {
            throw new RuntimeException();
        }
        return "aHR0cHM6Ly9hcGkuYWlkZXByby50b3AvZnVuY3Rpb25z";
    }

    public void run() {
        // Prevents duplicate fetches while one is in flight, and any reload once loading has
        // succeeded.
        if (status == RUNNING || status == OK) {
            return;
        }

        status = RUNNING;
        RequestParams params = new RequestParams(getUrl());
        x.http().get(params, new FetchCallback());
    }

    class FetchCallback implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String result) {
            // Parsing moves onto an xUtils task thread because the download below uses the
            // blocking postSync.
            x.task().run(new ParseResultTask(result));
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // A failed request still tries the cached file.
            loadFunction();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }

        class ParseResultTask implements Runnable {

            private final String result;

            ParseResultTask(String result) {
                this.result = result;
            }

            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") != 200) {
                        throw new RuntimeException();
                    }
                    JSONObject data = object.getJSONObject("data");
                    long version = data.getLong("versionCode");
                    long currentVersion = Utils.getSp().getLong("CloudFunctionVersion", 0L);
                    // Example: stored 5, remote 5, file present → load the cache. Remote 6, or no
                    // file → download first.
                    if(currentVersion >= version && FileUtils.isFileExists(getFunctionFile())) {
                        loadFunction();
                    }
                    else {
                        getFunctionFile().delete();
                        String url = data.getString("file");
                        RequestParams params = new RequestParams(url);
                        params.setSaveFilePath(getFunctionFile().getAbsolutePath());
                        try {
                            x.http().postSync(params, File.class);
                            // The version is recorded only after the download succeeds; commit
                            // writes it synchronously before loading.
                            Utils.getSp().edit().putLong("CloudFunctionVersion", version).commit();
                            loadFunction();
                        }
                        catch(Throwable e) {
                            LogUtils.e(e);
                            loadFunction();
                        }

                    }
                } catch (Throwable e) {
                    loadFunction();
                    LogUtils.e(e);
                }

            }
        }
    }

    private void loadFunction() {
        if (status == OK) {
            return;
        }
        // Resets status so that, if the load below fails, a later run() fetches again.
        status = 0;
        x.task().post(new LoadFunctionTask());
    }

    class LoadFunctionTask implements Runnable {
        @Override
        public void run() {
            File file = getFunctionFile();
            // A file whose signature hash differs from this fixed value is silently ignored and
            // status stays 0.
            if (file.exists() && -2040899400 == Utils.getApkSignaturesHashCode(file.getAbsolutePath())) {
                Utils.installFunctions(file.getAbsolutePath());
                Map<String, Object> map = new HashMap<>();
                map.put("app", Utils.getApp());
                try {
                    ReflectUtils reflect = ReflectUtils.reflect("com.s1243808733.aide.fun.Main");
                    // The outer array is the reflect argument list, so main receives one Object[]
                    // argument holding the map.
                    reflect.method("main", new Object[]{new Object[]{map}});

                    // Reached only when main returns without throwing.
                    status = OK;
                } catch (Throwable e) {
                    LogUtils.e(e);
                }

            }
        }
    }

    private File getFunctionFile() {
        return new File(Utils.getFunctionDir(), "start.jar");
    }
}
