/*
 * Receives broadcasts whose action string reports either a set ringtone or an error, and holds the
 * Radio40248 instance passed in at construction.
 */
package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio40248_SetRingtoneReceiver extends BroadcastReceiver {
    final Radio40248 radio;

    public Radio40248_SetRingtoneReceiver(Radio40248 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Calling equals on the constant means an intent with a null action matches neither branch
        // instead of throwing.
        if ("com.mivorio.dev245803.app290191.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev245803.app290191.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
