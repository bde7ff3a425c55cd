/*
 * Closes the loading dialog and shows a long toast saying that track info could not be fetched for
 * the item.
 */
package com.mivorio.dev245803.app290191;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {

    final Radio40246 owner;

    TrackInfoErrorTask(Radio40246 radio)
    {
        owner = radio;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(Radio40246.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(owner, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
