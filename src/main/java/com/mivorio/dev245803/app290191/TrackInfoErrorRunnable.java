package com.mivorio.dev245803.app290191;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

	TrackInfoErrorRunnable(Radio40247 radio) {
		this.radio = radio;
	}

	public final void run() {
		radio.removeDialog(Radio40247.TRACK_INFO_PROGRESS_DIALOG);
		// Closes the progress dialog before the toast, so a failed lookup does not leave the dialog up.
		Toast.makeText(radio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}

	final Radio40247 radio;
}
