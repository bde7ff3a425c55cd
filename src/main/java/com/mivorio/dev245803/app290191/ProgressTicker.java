package com.mivorio.dev245803.app290191;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its toggle runnable every half second until stopped; the screens hand it the runnable that
 * flips the time view, so the time blinks while playback is paused.
 */
final class ProgressTicker implements Runnable {

	private static final long INTERVAL_MILLIS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable toggle;

	ProgressTicker(Runnable toggle) {
		this.toggle = toggle;
	}

	void startBlinking() {
		handler.removeCallbacks(this);
		handler.post(this);
	}

	void stopBlinking() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		toggle.run();
		handler.postDelayed(this, INTERVAL_MILLIS);
	}
}
