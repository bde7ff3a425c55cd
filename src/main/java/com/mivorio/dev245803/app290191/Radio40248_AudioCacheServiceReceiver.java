package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Not registered anywhere in this activity, and it has no effect on the activity when it receives
 * a broadcast.
 */
public class Radio40248_AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio40248 radio;

	// This method is called when the BroadcastReceiver is receiving an Intent
	// broadcast.
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
