package com.mivorio.dev245803.app290191;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

	TrackInfoErrorRunnable(Radio40247 radio2) {
		radio = radio2;
	}

	public final void run() {
		radio.removeDialog(3);
		// Closes dialog 3 before the toast, so a failed lookup does not leave the dialog up.
		Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}

	final Radio40247 radio;
}
