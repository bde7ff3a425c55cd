/*
 * Receives ringtone-service broadcasts and matches the success and error actions, but neither
 * branch does anything, so it has no effect on the activity it holds.
 */
package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio40246_SetRingtoneReceiver extends BroadcastReceiver {
    final Radio40246 activity;

    public Radio40246_SetRingtoneReceiver(Radio40246 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev245803.app290191.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev245803.app290191.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
