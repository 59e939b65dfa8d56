package com.s1243808733.app.base;

import android.app.Activity;

// placeholder until issue 5's BaseActivity is merged
public class BaseActivity extends Activity {
}
