package com.s1243808733.aide.application.activity;

/**
 * The launcher of the indigo theme, which is always dark.
 */
public class IndigoLaunchActivity extends DarkLaunchActivity
{
}
