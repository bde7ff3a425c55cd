/*
 * Connects the screen to the audio cache service, asks it to queue the named cache file, and
 * starts a CacheSyncTask that holds the screen.
 */
package com.mivorio.dev245803.app290191;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection
{
    final Radio40246 owner;
    
    CacheServiceConnection(Radio40246 radio)
    {
        owner = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        owner.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        owner.cacheBound = true;
        owner.cacheService.queueCache("Radio40246_cache.dat");
        // Brings the cache states of the list in line with the services; onStop cancels it.
        owner.cacheSyncTask = new CacheSyncTask();
        // The radio field is set before execute, so the task has it from its first step.
        owner.cacheSyncTask.radio = owner;
        owner.cacheSyncTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        owner.cacheBound = false;
        // Disconnect clears the flag and passes further handling to the screen's static helper.
        Radio40246.handleCacheDisconnected(owner);
    }
}
