package com.mivorio.dev245803.app290191;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {

	CancelTaskOnCancelListener(Radio40247 radio) {
		this.radio = radio;
	}

	public final void onCancel(DialogInterface dialog) {
		// With no task pending, a cancel does nothing and the progress dialog stays registered.
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			Radio40247.clearTrackInfoTask(radio);
			Radio40247.clearTrackInfoItem(radio);		
			radio.removeDialog(Radio40247.TRACK_INFO_PROGRESS_DIALOG);
		}
	}

	final Radio40247 radio;
}
