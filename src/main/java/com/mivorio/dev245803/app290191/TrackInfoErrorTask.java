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
        owner.removeDialog(3);
        // The duration value 1 is Toast.LENGTH_LONG.
        Toast.makeText(owner, "Unable to get track info for that item.", 1).show();
    }
}
