/*
 * Before signing, re-runs dex merging on an unsigned APK that holds more than one classes dex. Two
 * preference-selected engines exist: a dx-based merger, or a D8-based one that logs to
 * d8_merger.log in the current project's bin folder. A failure is shown in the build dialog for
 * three seconds and then swallowed, so signing continues with the unmerged APK.
 */
package com.s1243808733.aide;

import com.android.dx.command.dexer.DxContext;
import com.blankj.utilcode.util.LogUtils;
import com.s1243808733.aide.api.MainActivityEventWrapper;
import com.s1243808733.aide.functions.r8merger.R8Log;
import com.s1243808733.aide.util.ProjectUtils;
import com.s1243808733.android.dexmerger.ApkDexMerger;
import com.s1243808733.util.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class DexMergerEvent extends MainActivityEventWrapper {


    @Override
    public void onBeforeSigningAPK(File unsignedApk, Object self) {
        // Merging is on by default; the D8 engine is off by default.
        if(!Utils.getSp().getBoolean("adset_use_dexmerger", true)) {
            return;
        }
        if(Utils.getSp().getBoolean("adset_use_dexmerger_d8", false)) {
            d8Merger(unsignedApk, self);
            return;
        }
        // If counting fails, len stays 0 and merging is skipped, as it is for an APK with a single
        // dex.
        int len = 0;
        try {
            len = ApkDexMerger.getClassesDexPathsFormApk(unsignedApk).size();
        }
        catch(Throwable e) {
            LogUtils.iTag("GetDexCountError", e);
        }
        if (len <= 1) {
            return;
        }
        updateBuildDialog(self, Utils.isCN() ? "重新合并Dex.." : "Mergeing Dex..");
        try {
            DxContext context = new DxContext();
            ApkDexMerger dexMerger = new ApkDexMerger(context, unsignedApk);
            // The unsigned APK is both the merger's source and its target, so it is rewritten in
            // place.
            dexMerger.merger(unsignedApk);
        } catch (Throwable e) {
            LogUtils.iTag("DexMerger Fail", e);
            updateBuildDialog(self, Utils.isCN() ? "合并Dex失败，请到cache/log查看原因" : "Failed to merge Dex");
            try {
                // Blocks this build thread so the failure message stays visible before signing
                // proceeds.
                Thread.sleep(3000);
            } catch (InterruptedException interruptedException) {

            }
        }
    }

    private void d8Merger(File unsignedApk, Object self) {
        LogUtils.i("useing d8Merger");
        int len = 0;
        try {
            len = ApkDexMerger.getClassesDexPathsFormApk(unsignedApk).size();
        }
        catch(Throwable e) {
            LogUtils.iTag("GetDexCountError", e);
        }
        if (len <= 1) {
            return;
        }
        updateBuildDialog(self, Utils.isCN() ? "使用D8重新合并Dex中.." : "Mergeing Dex..");
        R8Log out = null;
        try {
            File log = ProjectUtils.getBin(ProjectUtils.getCurrentProject(), "d8_merger.log");
            out = new R8Log(new FileOutputStream(log));
            com.s1243808733.aide.functions.r8merger.ApkDexMerger d8Merger = new com.s1243808733.aide.functions.r8merger.ApkDexMerger(out, unsignedApk);
            d8Merger.merger(unsignedApk);
        } catch (Throwable e) {
            LogUtils.iTag("DexMerger Fail", e);
            updateBuildDialog(self, Utils.isCN() ? "合并Dex失败，请到cache/log查看原因" : "Failed to merge Dex");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException ignored) {

            }
        } finally {
			// Closing in finally releases the log file on success and on failure alike.
			if(out != null) {
				out.close();
			}
            

        }
    }


}
