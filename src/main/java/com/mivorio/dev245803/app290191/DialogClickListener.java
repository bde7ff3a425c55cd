/*
 * Clears the Radio40247 showingTrackInfo flag when a button of the dialog it is attached to is
 * clicked.
 */
package com.mivorio.dev245803.app290191;

import android.content.DialogInterface;

final class DialogClickListener implements android.content.DialogInterface.OnClickListener {

	DialogClickListener(Radio40247 radio) {
		this.radio = radio;
	}

	public final void onClick(DialogInterface dialog, int id) {
		radio.showingTrackInfo = false;		
	}

	final Radio40247 radio;
}
