package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives results from the ringtone service; neither result currently produces any UI.
 */
public class Radio40247_SetRingtoneReceiver extends BroadcastReceiver {

	final Radio40247 radio;

	public Radio40247_SetRingtoneReceiver(Radio40247 radio) {
		this.radio = radio;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
