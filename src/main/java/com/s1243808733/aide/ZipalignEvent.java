/*
 * Before signing, zipaligns the unsigned APK in place when "advanced_setting_enable_zipalign" is
 * on (default true). It copies the APK into a random cache folder, runs the zipalign binary from
 * the app's native library folder, and copies the output back only on exit code 0. On failure the
 * dialog shows a message for about a second and the APK stays unchanged.
 */
package com.s1243808733.aide;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ShellUtils;
import com.s1243808733.aide.api.MainActivityEventWrapper;
import com.s1243808733.util.Utils;

import java.io.File;
import java.util.UUID;

public class ZipalignEvent extends MainActivityEventWrapper
{
	@Override
	public void onBeforeSigningAPK(File unsignedApk, Object self)
	{
		super.onBeforeSigningAPK(unsignedApk, self);
		if (Utils.getSp().getBoolean("advanced_setting_enable_zipalign", true))
		{
			updateBuildDialog(self, "Zipalign...");
			String systemZipalign = Utils.getApp().getApplicationInfo().nativeLibraryDir + "/libzipalign.so";
			File tmpDirFile = new File(Utils.getApp().getCacheDir(), UUID.randomUUID().toString());
			File tmpApkFile = new File(tmpDirFile, "input");
			File tmpOutApkFile = new File(tmpDirFile, "out");
			FileUtils.copy(unsignedApk, tmpApkFile);
			String runCmd;
			{
				StringBuilder builder = new StringBuilder(systemZipalign);
				// -p page-aligns uncompressed shared libraries, -f overwrites the output, -v is
				// verbose, and 4 sets four-byte alignment.
				builder.append(" -p -f -v");
				builder.append(" 4");
				builder.append(" ").append(tmpApkFile.getAbsolutePath());
				builder.append(" ").append(tmpOutApkFile.getAbsolutePath());
				runCmd = builder.toString();
			}
			LogUtils.i(runCmd);

			// false runs the command without root.
			ShellUtils.CommandResult result = ShellUtils.execCmd(runCmd, false);
			if (result.result == 0)
			{
				FileUtils.copy(tmpOutApkFile, unsignedApk);

			}
			else
			{
				updateBuildDialog(self, Utils.zhOrEn("Zipalign 失败...", "Zipalign failed..."));
				LogUtils.e(result);
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{}
			}
			// Removes the temporary folder with its files.
			FileUtils.delete(tmpDirFile);
		}
	}
}
