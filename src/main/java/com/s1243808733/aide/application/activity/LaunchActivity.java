/*
 * Splash activity that runs an ordered chain of steps and then opens the main screen. Steps are
 * Process objects in mProcess. Each step receives a bridge and continues the chain by calling
 * finish on it, which resumes the search from the next index. The theme step runs only while the
 * "first_start_launcher" preference is true and clears it, so it applies once. The theme it picks
 * depends on which subclass was launched. The last step opens the main activity by class name and
 * finishes this one.
 */
package com.s1243808733.aide.application.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.s1243808733.aide.application.AppTheme;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.util.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class LaunchActivity extends Activity
{
    private List<Process> mProcess = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	// A launcher MAIN intent reaching an instance that is not the task root means the app already
	// has a task, so this copy closes instead of running the chain again.
	if(!isTaskRoot()){
	    final Intent intent = getIntent();
	    final String intentAction = intent.getAction();
	    if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
		LogUtils.i("finish");
		finish();
		return;
	    }
	}
	init();
	runProcess(0);

    }

    private void init(){
	mProcess.add(new ThemeInitProcess());
	mProcess.add(new JumpToMainProcess());
    }

    // Runs the first runnable process from the given index; its bridge continues with the next one.
    private void runProcess(int index){
	for (int i = index; i < mProcess.size(); i++) {
	    Process process = mProcess.get(i);
	    if(process.canRun()){
		process.run(new NextProcessBridge(i));
		break;
	    }
	}
    }

    /**
     * The empty body ignores Back, so the splash cannot be dismissed while the chain runs.
     */
    @Override
    public void onBackPressed()
    {
    }

    private void jumpToMain()
    {
	Class<?> clz = null;
	try
	{
	    clz = Class.forName("com.s1243808733.aide.AideMainActivity");
	}
	catch (ClassNotFoundException e)
	{
	    // A missing main activity class is rethrown as an Error, so launch fails loudly rather
	    // than staying on the splash.
	    throw new NoClassDefFoundError(e.getMessage());
	}
	startActivity(new Intent(this, clz));
	finish();
	// Called after finish to replace the default transition with a fade.
	overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    class JumpToMainProcess extends Process
    {
	private final LaunchActivity activity = LaunchActivity.this;
	@Override
	public void run(Bridge bridge)
	{
	    // The jump is posted to the UI thread rather than run directly. The bridge is never
	    // finished, so the chain ends with this step.
	    ThreadUtils.runOnUiThreadDelayed(new JumpToMainRunnable(), 0);
	}


	class JumpToMainRunnable implements Runnable
	{
	    private final JumpToMainProcess process = JumpToMainProcess.this;
	    @Override
	    public void run()
	    {
		process.activity.jumpToMain();
	    }
	}

    }


    class NextProcessBridge implements Process.Bridge{
	private final LaunchActivity activity = LaunchActivity.this;
	private final int index;
	NextProcessBridge(int index){
	    this.index = index;
	}

	@Override
	public void finish()
	{
	    // Example: the theme step at index 0 finishes, runProcess(1) starts the jump step; on
	    // later launches canRun is false, so runProcess(0) goes straight to index 1.
	    activity.runProcess(index + 1);
	}
    }
    
    class ThemeInitProcess extends Process{
	private final LaunchActivity activity = LaunchActivity.this;
	@Override
	public void run(Bridge bridge)
	{
	    // Light and "default" are set first. The dark flag and the colour codes apply only when
	    // the activity is a DarkLaunchActivity; within that, Indigo, Teal and Red choose their
	    // codes and any other type keeps "default".
	    AIDEUtils.setIsLightTheme(true);
	    
	    AppTheme.setThemeCode("default");
	    if(activity instanceof DarkLaunchActivity){
		AIDEUtils.setIsLightTheme(false);
		if(activity instanceof IndigoLaunchActivity){
		    AppTheme.setThemeCode("indigo");
		}else
		if(activity instanceof TealLaunchActivity){
		    AppTheme.setThemeCode("teal");
		}else if(activity instanceof RedLaunchActivity){
		    AppTheme.setThemeCode("red");
		}else{
		    AppTheme.setThemeCode("default");
		}
	    }
	    // commit writes synchronously, so the flag is already false before the chain moves on and
	    // canRun returns false on later launches.
	    Utils.getSp().edit().putBoolean("first_start_launcher",false).commit();
	    
	    bridge.finish();
	}

	@Override
	public boolean canRun()
	{
	    // The default of true makes the step run on the very first launch.
	    return Utils.getSp().getBoolean("first_start_launcher",true);
	}
	

    }

}
