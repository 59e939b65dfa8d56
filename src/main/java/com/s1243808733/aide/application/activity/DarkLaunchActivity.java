package com.s1243808733.aide.application.activity;

/**
 * The launcher of the dark default theme.
 */
public class DarkLaunchActivity extends LaunchActivity
{
}
