/*
 * Scrolls the given ScrollView to infoScrollY, read when the runnable runs rather than when it is
 * built, with x fixed at 0.
 */
package com.mivorio.dev245803.app290191;

import android.widget.ScrollView;

final class ScrollToOffsetRunnable implements Runnable {

	ScrollToOffsetRunnable(Radio40247 radio, ScrollView scrollView) {
		this.radio = radio;
		view = scrollView;
	}

	public final void run() {
		view.scrollTo(0, radio.infoScrollY);
	}

	final ScrollView view;
	final Radio40247 radio;
}
