/*
 * Cancelling its dialog cancels the Radio40248's trackInfoTask with interruption, calls both clear
 * helpers and removes dialog 3; with no task set, nothing happens.
 */
package com.mivorio.dev245803.app290191;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {

	TrackInfoProgressCancelListener(Radio40248 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio40248.clearTrackInfoTask(radio);
			Radio40248.clearTrackInfoItem(radio);
			radio.removeDialog(3);
		}
	}

	final Radio40248 radio;
}
