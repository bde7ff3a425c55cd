/*
 * Toggles the Radio40247 current-time view between visible and invisible on each run, then flips
 * showTimeOnNextBlink. With no view, nothing happens and the flag stays as it is.
 */
package com.mivorio.dev245803.app290191;

import android.view.View;

final class BlinkRunnable40247 implements Runnable {

	BlinkRunnable40247(Radio40247 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.showTimeOnNextBlink) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			
			radio.showTimeOnNextBlink = !radio.showTimeOnNextBlink;
		}
	}

	final Radio40247 radio;
}
