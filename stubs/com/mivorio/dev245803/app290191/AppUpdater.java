// Stand-in for the app store's update check: it always answers "no update".
package com.mivorio.dev245803.app290191;

import android.content.Context;

public final class AppUpdater {
	private AppUpdater() {
	}

	/** Asks the store whether a newer version exists; true would offer it. */
	public static boolean check(Context context) {
		return false;
	}
}
