package com.yt.plugin;

/**
 * The web window as a small window at the bottom of the screen, over the screen that opened it.
 * Its theme (theme_translation, or theme_translation_dark) is floating and translucent; drag-back
 * is off for it.
 */
public class SmallWebActivity extends WebActivity {
}
