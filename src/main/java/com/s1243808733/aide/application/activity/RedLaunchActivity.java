package com.s1243808733.aide.application.activity;

/**
 * The launcher of the red theme, which is always dark.
 */
public class RedLaunchActivity extends DarkLaunchActivity
{
}
