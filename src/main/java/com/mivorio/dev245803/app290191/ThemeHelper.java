package com.mivorio.dev245803.app290191;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * The screens' common look: the theme colour of the action bar, its home button, the app name and
 * the menu items every screen shares.
 */
final class ThemeHelper {
	private ThemeHelper() {
	}

	static int getThemeColor(Context context) {
		return context.getResources().getColor(R.color.theme_color);
	}

	static void setHomeButtonEnabled(ActionBar actionBar, boolean enabled) {
		actionBar.setHomeButtonEnabled(enabled);
		actionBar.setDisplayHomeAsUpEnabled(enabled);
	}

	static void applyColor(ActionBar actionBar, int color) {
		actionBar.setBackgroundDrawable(new ColorDrawable(color));
	}

	// Puts the theme colour back on the action bar when the screen comes to the front.
	static void updateActionBar(ActionBar actionBar, int color) {
		if (actionBar != null) {
			applyColor(actionBar, color);
		}
	}

	static String getAppName(Context context, int color) {
		return context.getString(R.string.app_name);
	}

	// The home button closes the screen; other items are left to the screen.
	static boolean handleMenuItem(Activity activity, MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			activity.finish();
			return true;
		}
		return false;
	}
}
