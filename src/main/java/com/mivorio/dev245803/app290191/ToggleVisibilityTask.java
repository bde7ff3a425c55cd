package com.mivorio.dev245803.app290191;

import android.view.View;

final class ToggleVisibilityTask implements Runnable {

	final Radio40246 owner;

	ToggleVisibilityTask(Radio40246 radio) {
		owner = radio;
	}

	@Override
	public final void run() {
		// Each run flips the time view between visible and invisible, which makes it
		// blink.
		if (owner.timeView != null) {
			if (owner.showTimeOnNextBlink)
				owner.timeView.setVisibility(View.VISIBLE);
			else
				owner.timeView.setVisibility(View.INVISIBLE);
			owner.showTimeOnNextBlink = !owner.showTimeOnNextBlink;
		}
	}
}
