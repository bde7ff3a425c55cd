/*
 * When the loading dialog is cancelled, this stops any pending track-info task with interruption,
 * clears its task and item references and removes that dialog; with no task it does nothing.
 */
package com.mivorio.dev245803.app290191;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {

	final Radio40246 owner;

	CancelLoadListener(Radio40246 radio) {
		owner = radio;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface) {
		if (owner.trackInfoTask != null) {
			owner.trackInfoTask.cancel(true);
			Radio40246.clearTrackInfoTask(owner);
			Radio40246.clearTrackInfoItem(owner);
			owner.removeDialog(Radio40246.DIALOG_GETTING_TRACK_INFO);
		}
	}
}
