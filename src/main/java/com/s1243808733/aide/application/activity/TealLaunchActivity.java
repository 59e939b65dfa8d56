package com.s1243808733.aide.application.activity;

/**
 * The launcher of the teal theme, which is always dark.
 */
public class TealLaunchActivity extends DarkLaunchActivity
{
}
