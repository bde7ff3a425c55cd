/*
 * Toggles the Radio40248 current-time view between visible and invisible on each run, then flips
 * showTimeOnNextBlink. With no view, nothing happens and the flag is left unchanged.
 */
package com.mivorio.dev245803.app290191;

import android.view.View;

final class BlinkRunnable40248 implements Runnable {

	BlinkRunnable40248(Radio40248 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.showTimeOnNextBlink) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			radio.showTimeOnNextBlink = !radio.showTimeOnNextBlink;
		}
	}

	final Radio40248 radio;
}
