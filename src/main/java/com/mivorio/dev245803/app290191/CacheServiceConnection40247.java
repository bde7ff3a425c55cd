/*
 * When the cache service binds, it is stored on the Radio40247 screen and marked bound. The
 * screen's cache file is then queued and a CacheSyncTask40247 starts to reconcile the list's cache
 * states. A disconnect clears the flag and calls handleCacheDisconnected.
 */
package com.mivorio.dev245803.app290191;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection40247 implements ServiceConnection {

	CacheServiceConnection40247(Radio40247 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.queueCache("Radio40247_cache.dat");
		// Brings the cache states of the list in line with the services; onStop cancels it.
		radio.cacheSyncTask = new CacheSyncTask40247();
		// The radio field must be set before execute, because the task's background work reads it.
		radio.cacheSyncTask.radio = radio;
		radio.cacheSyncTask.execute();
	}

	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheServiceBound = false;
		Radio40247.handleCacheDisconnected(radio);
	}

	final Radio40247 radio;
}
