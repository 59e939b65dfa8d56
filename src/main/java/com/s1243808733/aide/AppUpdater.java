/*
 * Checks a remote endpoint for a newer app version and offers it in a dialog, in one of two modes.
 * TYPE_RUNTIME checks are automatic: they honour the auto-update preference and a stored ignored
 * version, and stay silent. TYPE_USER checks are manual and report progress, "no update" and
 * errors with toasts. checkUpdate sends an asynchronous xUtils GET, and the callback parses the
 * JSON with Gson and compares version codes. The dialog's buttons then open the download URL or
 * record the version to ignore.
 */
package com.s1243808733.aide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.blankj.utilcode.util.GsonUtils;
import com.s1243808733.aide.application.App;
import com.s1243808733.data.AppUpdateData;
import com.s1243808733.util.Toasty;
import com.s1243808733.util.Utils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AppUpdater {


    /**
     * Mode passed to the constructor; it decides cancelability, toasts and whether the ignored
     * version applies.
     */
    public static final int TYPE_RUNTIME = 0;
    public static final int TYPE_USER = 1;

    int mType;

    Activity mActivity;

    public AppUpdater(Activity activity, int type) {
        mActivity = activity;
        mType = type;
    }

    public void checkUpdate() {
        boolean autoUpdate = Utils.getSp().getBoolean("aidero_auto_update", true);
        // Any non-user check is skipped when auto-update is off (default on); user checks always
        // proceed.
        if (mType != TYPE_USER && !autoUpdate) {
            return;
        }

        if (mType == TYPE_USER) {
            Toasty.info(Utils.zhOrEn("检测更新中","Detecting updates")).show();
        }
        // The installed version code is captured now and handed to the callback for comparison.
        long currentVersionCode = Utils.getUpdateVersionCode();
        String url = App.getUpdateUrl();
        RequestParams params = new RequestParams(url);
        org.xutils.x.http().get(params, new UpdateCheckCallback(currentVersionCode));
    }

    class UpdateCheckCallback implements Callback.CommonCallback<String> {
        private final long currentVersionCode;

        UpdateCheckCallback(long currentVersionCode) {
            this.currentVersionCode = currentVersionCode;
        }

        @Override
        public void onSuccess(String result) {
            AppUpdateData appUpdateData = GsonUtils.fromJson(result, AppUpdateData.class);
            // Any response code other than 200 ends the check with no toast, even in user mode.
            if (200 != appUpdateData.getCode()) {
                return;
            }

            AppUpdateData.Data updateData = appUpdateData.getData();
            long newVersionCode = updateData.getVersionCode();

            // Example: installed 120, remote 121, ignored 121. A runtime check shows nothing,
            // while a user check still opens the dialog.
            if (currentVersionCode < newVersionCode) {
                if(mType == TYPE_USER || Utils.getSp().getLong("aidero_update_ignored_version", 0) != newVersionCode) {
                    showUpdateDialog(appUpdateData);
                }
            } else {
                if (mType == TYPE_USER) {
                    Toasty.success(Utils.zhOrEn("没有可更新的版本","There is no updatable version")).show();
                }
            }

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Network errors are reported only for user-initiated checks.
            if (mType == TYPE_USER) {
                Toasty.error(Utils.zhOrEn("检查更新失败","Failed to check for updates")).show();
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * Runtime dialogs are cancelable, get an "Ignore" button and close on Back. User dialogs
     * cannot be cancelled, so the user must press Update or Cancel.
     */
    private void showUpdateDialog(AppUpdateData updateData) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity)
                .setTitle(String.format(Utils.zhOrEn("发现新版本 v%s", "New Version v%s"), updateData.getData().getVersionName()))
                .setMessage(updateData.getData().getUpdateLog())
                .setCancelable(mType == TYPE_RUNTIME)
                .setPositiveButton(Utils.zhOrEn("更新","Update"), new DownloadClickListener(updateData))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener());
        if(mType == TYPE_RUNTIME) {
            alertDialogBuilder.setNeutralButton(Utils.zhOrEn("忽略此版本","Ignore"), new IgnoreVersionClickListener(updateData));
            alertDialogBuilder.setOnKeyListener(new DismissKeyListener());
        }
        alertDialogBuilder.show();
    }

    class IgnoreVersionClickListener implements DialogInterface.OnClickListener {
        private final AppUpdateData updateData;

        IgnoreVersionClickListener(AppUpdateData updateData) {
            this.updateData = updateData;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            long versionCode = updateData.getData().getVersionCode();
            // apply writes asynchronously; this stored code is what onSuccess compares against on
            // later runtime checks.
            Utils.getSp().edit().putLong("aidero_update_ignored_version", versionCode).apply();
        }
    }

    class DismissKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the key-down of Back is consumed, so the dialog is dismissed once per press.
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                dialog.dismiss();
                return true;
            }
            return false;
        }
    }

    class DownloadClickListener implements DialogInterface.OnClickListener {
        private final AppUpdateData updateData;

        DownloadClickListener(AppUpdateData updateData) {
            this.updateData = updateData;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // No in-app download happens; the URL is only handed to Utils.openUrl.
            Utils.openUrl(updateData.getData().getDownloadUrl());
        }
    }

    /**
     * Does nothing itself; the AlertDialog closes on any button click by default.
     */
    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }
}
