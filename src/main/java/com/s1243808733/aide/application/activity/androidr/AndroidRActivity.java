package com.s1243808733.aide.application.activity.androidr;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.s1243808733.aide.application.AppTheme;

/**
 * The system-resources browser over the framework's android.R classes. Started with the extra
 * "theme" (a style id), it shows FragmentThemePreview in that theme instead, titled by "title".
 */
public class AndroidRActivity extends Activity {
	static final String EXTRA_THEME = "theme";
	static final String EXTRA_TITLE = "title";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
		if (theme != 0) {
			setTheme(theme);
		} else {
			AppTheme.initTheme(this);
		}
		super.onCreate(savedInstanceState);
		// Some previewed themes have no action bar.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		if (theme != 0) {
			setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		}
		// After recreation the fragment manager restores the fragments itself.
		if (savedInstanceState == null) {
			if (theme != 0) {
				getFragmentManager().beginTransaction()
					.add(android.R.id.content, new FragmentThemePreview(), FragmentTag.TAG_THEME_PREVIEW)
					.commit();
			} else {
				getFragmentManager().beginTransaction()
					.add(android.R.id.content, new FragmentMain(), FragmentTag.TAG_MAIN)
					.commit();
			}
		}
	}

	void showFragment(Fragment fragment, String tag) {
		getFragmentManager().beginTransaction()
			.replace(android.R.id.content, fragment, tag)
			.addToBackStack(tag)
			.commit();
	}

	void showThemePreview(BaseRItem item) {
		startActivity(new Intent(this, AndroidRActivity.class)
			.putExtra(EXTRA_THEME, item.id)
			.putExtra(EXTRA_TITLE, item.name));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
