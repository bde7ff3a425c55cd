/*
 * Clears the screen's showingTrackInfo flag when a dialog is cancelled, the counterpart of
 * DismissClickListener for button presses.
 */
package com.mivorio.dev245803.app290191;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Radio40246 owner;
	
    DismissCancelListener(Radio40246 radio)
    {
        owner = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        owner.showingTrackInfo = false;
    }
}
