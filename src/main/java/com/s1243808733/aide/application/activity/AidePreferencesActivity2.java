/*
 * Shows one preference screen and lets the user swipe back to close it. The fragment receives the
 * "screen_id" extra from the launching intent as its argument. The drag-back delegate is created
 * only in onPostCreate, so it is null before that; startActivity and onDestroy check for this.
 */
package com.s1243808733.aide.application.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.s1243808733.aide.AdvancedSetting;
import com.s1243808733.aide.application.AppTheme;

import org.tordaria.dragbackactivity.DragBackDelegate;

public class AidePreferencesActivity2 extends PreferenceActivity {
    private DragBackDelegate mDragBackDelegate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window and views created afterwards
        // use it.
        AppTheme.initTheme(this);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // If the extra is absent this is null, and it is passed on to the fragment unchanged.
        String screenId = intent.getStringExtra("screen_id");
        AdvancedSettingsFragment2 fragment = new AdvancedSettingsFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("screen_id", screenId);
        fragment.setArguments(bundle);
        getFragmentManager()
            .beginTransaction()
            .replace(android.R.id.content, fragment)
            .commit();
    }

    /**
     * Hook for subclasses: returning true turns drag-back off whatever the user setting says.
     */
    protected boolean isDisableDrag(){
        return false;
    }

    @Override
    protected void onPostCreate(Bundle state)
    {

        super.onPostCreate(state);

        mDragBackDelegate = new DragBackDelegate(this);
        // Drag-back is on only when the hook allows it and the setting is on; for example, hook
        // false and setting true gives enabled.
        mDragBackDelegate.setEnableDragBack(!isDisableDrag() && AdvancedSetting.isEnableDragBack());
        mDragBackDelegate.onPostCreate(state);
    }

  @Override
    public void startActivity(Intent intent){
    super.startActivity(intent);
    // A snapshot is taken after each launch; the null check covers calls made before onPostCreate
    // has created the delegate.
    if(mDragBackDelegate != null){mDragBackDelegate.snapshot();}
    }
  

  @Override
    protected void onPause() {
      super.onPause();
    }

  @Override
    protected void onDestroy() {
      super.onDestroy();
      if (mDragBackDelegate != null) {
        mDragBackDelegate.onDestroy();
      }
    }
}
