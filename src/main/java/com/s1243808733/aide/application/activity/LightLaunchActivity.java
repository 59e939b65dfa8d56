package com.s1243808733.aide.application.activity;

/**
 * The launcher of the light default theme.
 */
public class LightLaunchActivity extends LaunchActivity
{
}
