/*
 * Cancelling the dialog this listens to clears the showingTrackInfo flag of the Radio40248 it
 * holds.
 */
package com.mivorio.dev245803.app290191;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {

	TrackInfoCancelListener(Radio40248 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

	final Radio40248 radio;
}
