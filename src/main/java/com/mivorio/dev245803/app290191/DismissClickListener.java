/*
 * Clears the showingTrackInfo flag on any button press in the dialog, whatever which is, mirroring
 * DismissCancelListener for cancellation.
 */
package com.mivorio.dev245803.app290191;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final Radio40246 owner;
	
    DismissClickListener(Radio40246 radio)
    {
        owner = radio;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which)
    {
        owner.showingTrackInfo = false;
    }
}
