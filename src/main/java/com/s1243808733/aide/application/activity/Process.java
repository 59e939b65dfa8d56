package com.s1243808733.aide.application.activity;

/**
 * One step of the launch sequence. LaunchActivity runs the steps in order; a step that can run
 * calls its bridge's finish() when it is done, which starts the next one.
 */
public abstract class Process
{
    public abstract void run(Bridge bridge);

    /**
     * A step that cannot run is skipped.
     */
    public boolean canRun()
    {
	return true;
    }

    public interface Bridge
    {
	void finish();
    }
}
