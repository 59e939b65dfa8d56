/*
 * Downloads an NDK archive and installs it into the app's private SDK folder, showing progress
 * dialogs throughout. installNdk fetches a JSON index on a new thread, reads the download link
 * from it and calls downNDK on that same thread. downNDK swaps the loading dialog for a progress
 * bar, streams the file to disk, then schedules decompressNdk on the UI thread. decompressNdk
 * starts another worker that clears the old install, extracts the archive through a shell, adds
 * symlinks, and judges success with getNdkStatus. The two static dialog fields carry state between
 * these steps, so each step depends on the dialog set by the previous one.
 */
package com.seldeto;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.s1243808733.util.Utils;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.concurrent.CountDownLatch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GradleNdk {

	static void downNDK(final Activity activity,String url){
		// The latch blocks this worker until the UI thread has created downloadProgressDialog.
		// Without it, setMax below could reach a null or older dialog.
		final CountDownLatch shown=new CountDownLatch(1);
		activity.runOnUiThread(
				new Runnable(){
					@Override
					public void run(){
						// installNdk has already dismissed this loading dialog. The call only
						// needs currentProgressDialog to be non-null.
						currentProgressDialog.dismiss();
						downingDialog(activity);
						shown.countDown();
					}
				});
		try{
		shown.await();
		OkHttpClient client=new OkHttpClient();
		Request request=new Request.Builder()
				.url(url)
				.build();
		try(Response response=client.newCall(request).execute();
			BufferedInputStream in=new BufferedInputStream(response.body().byteStream());
			FileOutputStream out=new FileOutputStream("/data/data/cn.aide.pro/files/Gradle_NDK_24.0.8215888.tar.xz")){
		// contentLength is -1 when the size is unknown, and the int cast wraps for sizes past int
		// range. The bar is only exact for known sizes below that.
		long fileLength=response.body().contentLength();
		downloadProgressDialog.setMax((int)fileLength);
		int len=-1;
		byte[] b=new byte[8192];
		long total=0;
		// Copies in 8 KB chunks and updates the bar after each chunk from this worker thread.
		while((len=in.read(b)) !=-1) {
        out.write(b,0,len);
        total+=len;
		downloadProgressDialog.setProgress((int)total);
		}
		}
		// Reached after try-with-resources has closed the file. Extraction is posted to the UI
		// thread because decompressNdk builds a dialog first.
		dismissDialog(downloadProgressDialog);
		activity.runOnUiThread(
				new Runnable(){
					@Override
					public void run(){
						decompressNdk(activity,"/data/data/cn.aide.pro/files/Gradle_NDK_24.0.8215888.tar.xz");
					}
				});
		}catch(Exception e){
			// Any failure while waiting, downloading or writing deletes the partial archive, so
			// the next attempt starts with no file, and the exception is reported in a toast.
			dismissDialog(downloadProgressDialog);
			new File("/data/data/cn.aide.pro/files/Gradle_NDK_24.0.8215888.tar.xz").delete();
			showFailed(activity,e);}
}
// Fetches the Gradle NDK download link, then downloads it
public static void installNdk(final Activity activity){
	// The dialog is built on the calling thread, so this must be called from the UI thread. The
	// blocking OkHttp execute calls then run on the new thread.
	loadingDialog(activity,Utils.isCN()?"正在获取中...":"Getting...");
		new Thread(new Runnable(){
				public void run(){
					try{
						Thread.sleep(50);
						OkHttpClient client=new OkHttpClient();
						Request request=new Request.Builder()
							.url("https://api.resources-host.example/pro/resources")
                            .build();
						Response response=client.newCall(request).execute();
						String responseData=response.body().string();
						
						// The body must be JSON with data.ndk.gradle.v24 as a string. A missing
						// key throws JSONException, which the catch reports.
						JSONObject json=new JSONObject(responseData);
						JSONObject data=json.getJSONObject("data");
						JSONObject ndk= data.getJSONObject("ndk");
						JSONObject gradle= ndk.getJSONObject("gradle");
						String ndkLink=gradle.getString("v24");
						dismissDialog(currentProgressDialog);
						// downNDK runs on this same worker thread, so the download also stays off
						// the UI thread.
						downNDK(activity,ndkLink);
				}catch (Exception e){
					dismissDialog(currentProgressDialog);
					showFailed(activity,e);}
					}
				}
			).start();
}
// Unpacks the downloaded archive into the SDK's ndk folder
static void decompressNdk(final Activity activity,final String decompressNdkPath){
	loadingDialog(activity,Utils.isCN()?"正在安装NDK，需要几分钟...":"Installing NDK, it will take a few minutes...");
	new Thread(new Runnable(){
			@Override
			public void run(){
				// An interrupt during the pause is ignored and installation goes on.
				try{Thread.sleep(50);}catch(InterruptedException e){}
				// Deletes any earlier copy of this version first, so tar writes into an empty
				// version directory.
				removeNdk();
				File ndkDir =new File("/data/data/cn.aide.pro/files/framework/android-sdk/ndk");
				File busybox =new File("/data/data/cn.aide.pro/files/usr/bin/busybox");
				if(! (ndkDir.exists())){ndkDir.mkdirs();}
				shell("chmod -R 777 /data/data/cn.aide.pro/files/framework/android-sdk/ndk");
				// executeResult posts each line of tar's verbose output as the dialog message. Its
				// exit status is not checked, so success is decided only by getNdkStatus.
				executeResult(activity,busybox+" tar xvJf /data/data/cn.aide.pro/files/Gradle_NDK_24.0.8215888.tar.xz -C /data/data/cn.aide.pro/files/framework/android-sdk/ndk");
		// If the archive has no linux-x86_64 toolchain directory, that name is created as a
		// symlink to the linux-aarch64 one. The prebuilt tree below gets the same treatment.
		if(! (new File("/data/data/cn.aide.pro/files/framework/android-sdk/ndk/24.0.8215888/toolchains/llvm/prebuilt/linux-x86_64")).exists()){
			shell(busybox+" ln -s /data/data/cn.aide.pro/files/framework/android-sdk/ndk/24.0.8215888/toolchains/llvm/prebuilt/linux-aarch64 /data/data/cn.aide.pro/files/framework/android-sdk/ndk/24.0.8215888/toolchains/llvm/prebuilt/linux-x86_64");
				}
			
		if(! (new File("/data/data/cn.aide.pro/files/framework/android-sdk/ndk/24.0.8215888/prebuilt/linux-x86_64")).exists()){
			shell(busybox+" ln -s /data/data/cn.aide.pro/files/framework/android-sdk/ndk/24.0.8215888/prebuilt/linux-aarch64 /data/data/cn.aide.pro/files/framework/android-sdk/ndk/24.0.8215888/prebuilt/linux-x86_64");
				}
				// Run again so the newly extracted files and links get the same permissions.
				shell("chmod -R 777 /data/data/cn.aide.pro/files/framework/android-sdk/ndk");
				dismissDialog(currentProgressDialog);
					activity.runOnUiThread(
						new Runnable(){
						@Override										
							public void run(){								
								String completed=Utils.isCN()?"安装完成":"Installation completed";
								String failed=Utils.isCN()?"安装失败":"Installation failed";
								// The toast depends only on whether the library file exists. The
								// archive is deleted in both cases.
								Toast.makeText(activity,getNdkStatus()?completed:failed,Toast.LENGTH_LONG).show();
								File archive=new File("/data/data/cn.aide.pro/files/Gradle_NDK_24.0.8215888.tar.xz");               
                      			archive.delete();
							}});
		}

}).start();
}
public static boolean getNdkStatus(){
	String libcxx="/data/data/cn.aide.pro/files/framework/android-sdk/ndk/24.0.8215888/toolchains/llvm/prebuilt/linux-x86_64/lib64/libc++_shared.so";
	// One file stands for the whole install. It sits under the linux-x86_64 path, which may be the
	// symlink created above.
	return new File(libcxx).exists();
}
public static void removeNdk(){
	// Removes only this version's directory and leaves any other folders under ndk.
	shell("rm -rf /data/data/cn.aide.pro/files/framework/android-sdk/ndk/24.0.8215888/");
}
static void shell(String shell){
			try{
				// The command is written to sh's stdin, which is then closed so the shell exits
				// after it. Stdout is drained before waitFor, so the process cannot stall on a
				// full pipe. Stderr is not read, and all exceptions are ignored.
				Process process=Runtime.getRuntime().exec("sh");
				PrintWriter printWriter=new PrintWriter(process.getOutputStream());
				printWriter.println(shell+"\n");
				printWriter.flush();
				printWriter.close();
				BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line="";
				while((line=bufferedReader.readLine())!= null){}
				bufferedReader.close();
				process.waitFor();
				process.destroy();
				} catch( Exception e){}
		}

/**
 * Works like shell, but each stdout line gets a prefix and goes to currentProgressDialog through
 * setText. It must run while the loading dialog exists.
 */
static void executeResult(final Activity activity,String shell){

	try {
        Process process = Runtime.getRuntime().exec("sh");
        PrintWriter printWriter=new PrintWriter(process.getOutputStream());
        printWriter.println(shell+"\n");
        printWriter.flush();
        printWriter.close();
        BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;String message;
        String prefix=Utils.isCN()?"正在安装：":"Installing:";
        while ((line = stdInput.readLine()) != null) {
            message=prefix+line;
            setText(activity,message);}
        stdInput.close();
		process.waitFor();
		process.destroy();
    }
		catch (Exception e) {}
	

}
	
		private static void showFailed(final Activity activity,final Exception e){
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					// The exception's toString is appended to the message, shown on the UI thread.
					Toast.makeText(activity,(Utils.isCN()?"安装失败：":"Installation failed: ")+e,Toast.LENGTH_LONG).show();
				}
			}
			);
		}
	
		private static void setText(final Activity activity,final String message){
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run(){
					// Dereferences currentProgressDialog on the UI thread, reading whatever dialog
					// the field holds when the post runs.
					currentProgressDialog.setMessage(message);
				}
			}
			);
		}
	
  /**
   * Set by loadingDialog, then read from worker threads and the UI thread. Each new loading dialog
   * replaces the reference without dismissing the old one.
   */
  static ProgressDialog currentProgressDialog;
	/**
	 * Created on the UI thread by downingDialog, then updated from the download thread.
	 */
	private static ProgressDialog downloadProgressDialog;
  private static void loadingDialog(Activity activity,String loadingStr){
		currentProgressDialog=new ProgressDialog(activity);
		// Not cancelable, so the user cannot close it while the background work still updates it.
		currentProgressDialog.setCancelable(false);
		currentProgressDialog.setMessage(loadingStr);
		currentProgressDialog.show();
	}
static void downingDialog(Activity activity){
	downloadProgressDialog=new ProgressDialog(activity);
	downloadProgressDialog.setTitle(Utils.isCN()?"正在下载中...":"Downloading...");
	downloadProgressDialog.setCancelable(false);
	// The horizontal style is what makes setMax and setProgress show as a bar.
	downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	downloadProgressDialog.show();
}

static void dismissDialog(Dialog progressDialog){
		// Accepts null and skips dialogs that are not showing, so it can be called twice or before
		// the dialog exists.
		if(progressDialog !=null){
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
		}
	}
}

}
