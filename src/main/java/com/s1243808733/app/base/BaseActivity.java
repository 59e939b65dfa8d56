// placeholder until issue 5's BaseActivity is merged
package com.s1243808733.app.base;

import android.app.Activity;

public class BaseActivity extends Activity {

    public boolean isApplyTheme() {
        return true;
    }

    protected boolean isDisableDrag() {
        return false;
    }
}
