/*
 * A broadcast receiver that holds a Radio40247 reference in radio; its onReceive has an empty
 * body, so received intents change nothing.
 */
package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio40247_AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio40247 radio;

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
