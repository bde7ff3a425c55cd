/*
 * Broadcast receiver that ignores every intent it gets; its activity field is never read.
 */
package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio40246_AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio40246 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
