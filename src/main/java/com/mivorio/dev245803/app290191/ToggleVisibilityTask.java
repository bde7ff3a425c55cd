package com.mivorio.dev245803.app290191;

final class ToggleVisibilityTask implements Runnable {

	final Radio40246 owner;

	ToggleVisibilityTask(Radio40246 radio) {
		owner = radio;
	}

	@Override
	public final void run() {
		// Each run flips the time view between visible (0) and invisible (4), which makes it
		// blink.
		if (owner.timeView != null) {
			if (owner.pendingRefresh)
				owner.timeView.setVisibility(0);
			else
				owner.timeView.setVisibility(4);
			owner.pendingRefresh = !owner.pendingRefresh;
		}
	}
}
