package com.s1243808733.app.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.s1243808733.aide.AdvancedSetting;
import com.s1243808733.aide.application.AppTheme;

import org.tordaria.dragbackactivity.DragBackDelegate;

/**
 * The add-on's base screen: it applies the app theme and lets the user drag it away from the
 * left edge, back to the screen beneath.
 */
public class BaseActivity extends Activity {

    private DragBackDelegate mDragBackDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, so that the views made from here on use the theme.
        if (isApplyTheme()) {
            AppTheme.initTheme(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDragBackDelegate = new DragBackDelegate(this);
        mDragBackDelegate.setEnableDragBack(!isDisableDrag() && AdvancedSetting.isEnableDragBack());
        mDragBackDelegate.onPostCreate(savedInstanceState);
    }

    /**
     * Takes a snapshot of this screen first: the screen started draws it beneath itself while
     * it is dragged away.
     */
    @Override
    public void startActivity(Intent intent) {
        if (mDragBackDelegate != null) {
            mDragBackDelegate.snapshot();
        }
        super.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDragBackDelegate != null) {
            mDragBackDelegate.onDestroy();
        }
    }

    /**
     * Subclasses that set their own theme return false.
     */
    public boolean isApplyTheme() {
        return true;
    }

    /**
     * Subclasses override this to turn drag-back off whatever the setting says.
     */
    protected boolean isDisableDrag() {
        return false;
    }
}
