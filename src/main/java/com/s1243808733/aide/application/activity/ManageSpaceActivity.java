/*
 * Storage screen where each button shows the total size of its folders and clears them after a
 * confirmation dialog. bindData ties folders to a button. refresh sizes them on a background
 * thread and posts the label update to the UI thread. Confirming deletes the folders on a new
 * thread, then refreshes to show what remains. The clear-all button uses its own listener instead:
 * it saves files, closes the screen, sets the static sClearingUserData flag and starts a service
 * found by class name. While that flag is true, buttons stay disabled across refreshes and across
 * new instances of this screen.
 */
package com.s1243808733.aide.application.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.app.base.BaseActivity;
import com.s1243808733.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class ManageSpaceActivity extends BaseActivity {
    private Button clearAll, clearCache, clearGradle, clearTerminal, clearMaven, clearPreference;


    /**
     * Static so it outlives this activity after clear-all finishes it. This class only ever sets
     * it to true.
     */
    static boolean sClearingUserData = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(ResourceUtils.getLayoutIdByName("manage_space"));
	setTitle(Utils.zhOrEn("管理空间", "Management space"));
	clearAll = (Button)findViewById(ResourceUtils.getIdByName("clearAll"));
	clearCache = (Button)findViewById(ResourceUtils.getIdByName("clearCache"));
	clearGradle = (Button)findViewById(ResourceUtils.getIdByName("clearGradle"));
	clearTerminal = (Button)findViewById(ResourceUtils.getIdByName("clearTerminal"));
	clearMaven = (Button)findViewById(ResourceUtils.getIdByName("clearMaven"));
	clearPreference = (Button)findViewById(ResourceUtils.getIdByName("clearPreference"));


	// Clear-all measures the whole app data directory plus the parent of the external cache
	// directory. Its size therefore includes the folders behind the other buttons.
	bindData(clearAll,new ClearAllUserDataListener(), new File(getApplicationInfo().dataDir), getExternalCacheDir().getParentFile());
	// framework/tmp is counted here and again under the clear-gradle button's framework folder, so
	// the shown sizes overlap.
	bindData(clearCache, getCacheDir(), getExternalCacheDir(), new File(getFilesDir(), "framework/tmp"));
	bindData(clearGradle, new File(getFilesDir(), "framework"));
	bindData(clearTerminal, new File(getFilesDir(), "usr"));
	bindData(clearMaven,new File(getApplicationInfo().dataDir, "no_backup/.aide/maven"));
	bindData(clearPreference,new File(getApplicationInfo().dataDir, "shared_prefs"));
    }

    private void bindData(Button btn, final File... dirs) {
	// A null listener selects the default behaviour of deleting the folders on confirmation.
	bindData(btn, null, dirs);
    }

    private void bindData(final Button btn, final View.OnClickListener listener, final File... dirs) {
	refresh(btn, dirs);
	// refresh has already disabled the button; this keeps new screens disabled while a clear-all
	// is running.
	if (sClearingUserData) {
	    btn.setEnabled(false);
	}
	btn.setOnClickListener(new ClearConfirmClickListener(btn, listener, dirs));
    }

    class ClearAllUserDataListener implements View.OnClickListener
    {
	private final ManageSpaceActivity activity = ManageSpaceActivity.this;
	@Override
	public void onClick(View v)
	{
	    // Open files are saved before the screen closes and user data is wiped.
	    AIDEUtils.saveFiles();
	    activity.finish();
	    ManageSpaceActivity.sClearingUserData = true;

	    Application app = Utils.getApp();
	    Class<?> clz = null;
	    try
	    {
		clz = Class.forName("com.s1243808733.aide.application.service.ClearApplUserDataService");
	    }
	    catch (ClassNotFoundException e)
	    {
		throw new NoClassDefFoundError(e.getMessage());
	    }
	    Intent intent = new Intent(app, clz);
	    Utils.getApp().startService(intent);
	    
	}
    }

    class ClearConfirmClickListener implements View.OnClickListener {
	private final ManageSpaceActivity activity = ManageSpaceActivity.this;
	private final Button btn;
	private final View.OnClickListener listener;
	private final File[] dirs;

	@Override
	public void onClick(final View view) {
	    // The title is the button's current text, including the size suffix.
	    new AlertDialog.Builder(activity)
		.setTitle(btn.getText())
		.setMessage(Utils.zhOrEn("确定要清除此数据吗?", "Do you want to clear this data?"))
		.setPositiveButton(android.R.string.yes, new ClearConfirmDialogListener(listener, view, btn, dirs))
		.setNegativeButton(android.R.string.cancel, null)
		.create()
		.show();

	}

	ClearConfirmClickListener(final Button btn, final View.OnClickListener listener, final File[] dirs) {
	    this.btn = btn;
	    this.listener = listener;
	    this.dirs = dirs;
	}

	class ClearConfirmDialogListener implements DialogInterface.OnClickListener {
	    private final ClearConfirmClickListener clickListener = ClearConfirmClickListener.this;
	    private final Button btn;
	    private final File[] dirs;
	    private final View view;
	    private final View.OnClickListener listener;

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		// Only clear-all has a listener, and it replaces deletion here. Other buttons are disabled
		// and their folders are deleted off the UI thread.
		if (listener != null) {
		    listener.onClick(view);
		} else {
		    btn.setEnabled(false);
		    new Thread(new DeleteDirsRunnable(dirs, btn)).start();
		}
	    }

	    ClearConfirmDialogListener(View.OnClickListener listener, View view, Button btn, File[] dirs) {
		this.listener = listener;
		this.view = view;
		this.btn = btn;
		this.dirs = dirs;
	    }

	    class DeleteDirsRunnable implements Runnable {
		private final ClearConfirmDialogListener dialogListener = ClearConfirmDialogListener.this;
		private final Button btn;
		private final File[] dirs;

		@Override
		public void run() {
		    // deleteAllInDir empties each folder but keeps the folder itself.
		    for (int i = 0, len = dirs.length; i < len; i++) {
			FileUtils.deleteAllInDir(dirs[i]);
		    }
		    // The refresh touches the button, so it is posted back to the UI thread; it recomputes
		    // the size of what is left.
		    dialogListener.clickListener.activity.runOnUiThread(new RefreshAfterClearRunnable(btn, dirs));
		}
		DeleteDirsRunnable(File[] dirs, Button btn) {
		    this.dirs = dirs;
		    this.btn = btn;
		}

		class RefreshAfterClearRunnable implements Runnable {
		    private final DeleteDirsRunnable deleteRunnable = DeleteDirsRunnable.this;
		    private final Button btn;
		    private final File[] dirs;

		    @Override
		    public void run() {
			deleteRunnable.dialogListener.clickListener.activity.refresh(btn, dirs);
		    }

		    RefreshAfterClearRunnable(Button btn, File[] dirs) {
			this.btn = btn;
			this.dirs = dirs;
		    }
		}
	    }
	}
    }
    /**
     * The button stays disabled until the size has been computed on a background thread;
     * ButtonSizeUpdateRunnable enables it again unless clear-all is running.
     */
    private void refresh(final Button btn, final File... dirs) {
	btn.setEnabled(false);
	new Thread(new FolderSizeRunnable(dirs, btn)).start();
    }

    class FolderSizeRunnable implements Runnable {
	private final ManageSpaceActivity activity = ManageSpaceActivity.this;
	private final File[] dirs;
	private final Button btn;

	@Override
	public void run() {
	    // The folder walk runs on this worker thread; only the formatted string goes to the UI
	    // thread.
	    String size = Utils.sizeFormat(activity.getFolderSize(dirs));
	    activity.runOnUiThread(new ButtonSizeUpdateRunnable(btn, size));
	}

	FolderSizeRunnable(File[] dirs, Button btn) {
	    this.dirs = dirs;
	    this.btn = btn;
	}

	class ButtonSizeUpdateRunnable implements Runnable {
	    private final FolderSizeRunnable folderRunnable = FolderSizeRunnable.this;
	    private final Button btn;
	    private final String size;

	    @Override
	    public void run() {
		// The tag keeps the original button text so the size suffix is not appended twice.
		Object tag = btn.getTag();
		if (tag == null) {
		    btn.setTag(btn.getText().toString());
		    // Example: the first result for a button reading "Clear cache" stores that text in the
		    // tag and shows "Clear cache（S）". Later results rebuild the label from the tag.
		    btn.setText(btn.getText() + String.format("（%s）", size));
		} else {
		    btn.setText(tag + String.format("（%s）", size));
		}
		// The button is re-enabled only if no clear-all has started.
		btn.setEnabled(!sClearingUserData);
	    }

	    ButtonSizeUpdateRunnable(Button btn, String size) {
		this.btn = btn;
		this.size = size;
	    }
	}
    }

    /**
     * Sums the lengths of every file found recursively under each folder. A folder whose listing
     * is null adds 0, and an empty argument list returns 0. Example: one folder with files of 100
     * and 50 bytes returns 150.
     */
    public long getFolderSize(File...dirs) {
	long size = 0;
	for(int i = 0,len = dirs.length;i <len ;i ++){
	    List<File> files = FileUtils.listFilesInDir(dirs[i], true);
	    if (files != null) {
		for (File f:files) {
		    // The list holds the sub-folders too; only files hold data.
		    if (f.isFile()) {
			size += f.length();
		    }
		}
	    }
	}
	return size;
    }
    public static final UUID UUID_DEFAULT = UUID
	.fromString("41217664-9172-527a-b3d5-edabb50a7d69");
    private static long getAppDataSize(final Context c) {

	final StorageStatsManager stats = (StorageStatsManager) c.getSystemService(Context.STORAGE_STATS_SERVICE);
	try {
	    final StorageStats storageStats = stats.queryStatsForUid(UUID_DEFAULT, c.getApplicationInfo().uid);
	    long total = storageStats.getAppBytes() + storageStats.getCacheBytes();
	    total += storageStats.getDataBytes();
	    return total;
	} catch (IOException t) {
	}
	return -1;
    }

}
