package com.mivorio.dev245803.app290191;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {

	TrackInfoOkListener(Radio40248 radio) {
		this.radio = radio;
	}

	public final void onClick(DialogInterface dialog, int id) {
		// Closing with OK clears the same flag as cancelling.
		radio.showingTrackInfo = false;
	}

	final Radio40248 radio;
}
