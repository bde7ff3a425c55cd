/*
 * When the cache service binds, it is stored on the Radio40248 screen, marked bound and handed the
 * screen's cache file to queue. A CacheSyncTask40248 then reconciles the list's cache states. A
 * disconnect clears the flag and calls handleCacheDisconnected.
 */
package com.mivorio.dev245803.app290191;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection40248 implements ServiceConnection {

	CacheServiceConnection40248(Radio40248 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		radio.audioCacheService =
				(AudioCacheService)((ServiceBinder)binder).getService();
		radio.cacheBound = true;
		radio.audioCacheService.queueCache("Radio40248_cache.dat");
		radio.cacheSyncTask = new CacheSyncTask40248();
		// The task reads radio in the background, so it is set before execute.
		radio.cacheSyncTask.radio = radio;
		radio.cacheSyncTask.execute();
	}

	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheBound = false;
		Radio40248.handleCacheDisconnected(radio);
	}

	final Radio40248 radio;
}
