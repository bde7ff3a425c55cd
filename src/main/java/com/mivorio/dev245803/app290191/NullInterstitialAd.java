/*
 * Interstitial ad unit that is never loaded, can never be shown, and whose show does nothing.
 */
package com.mivorio.dev245803.app290191;

import android.app.Activity;

public final class NullInterstitialAd extends AdUnit {

	@Override
	protected boolean canShow(Activity activity) {
		return false;
	}

	@Override
	protected void show() {
	}

	@Override
	protected boolean isLoaded() {
		return false;
	}
}
