/*
 * Closes dialog 3 on the radio screen and shows a long toast saying the item's track info could
 * not be read.
 */
package com.mivorio.dev245803.app290191;

import android.widget.Toast;

final class MissingTrackInfoRunnable implements Runnable {

	MissingTrackInfoRunnable(Radio40248 radio) {
		this.radio = radio;
	}

	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}

	final Radio40248 radio;
}
