package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the results from AudioCacheLoader. It ignores any result whose filename does not match
 * service.loadingFileName, so a stale or unrequested load cannot replace the cache.
 */
public class AudioCacheService_AudioCacheLoaderReceiver extends BroadcastReceiver {

  final AudioCacheService service;

  public AudioCacheService_AudioCacheLoaderReceiver(AudioCacheService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    
    if ("com.mivorio.dev245803.app290191.AudioCacheLoader.broadcast.LOADED".equals(action)) {
      // get the loaded filename  
      String filename = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.FILENAME");
      if (filename != null && filename.equals(service.loadingFileName)) {
        
        // set the current file name
        service.cacheFileName = filename;
        // get the loaded cache
        service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev245803.app290191.extra.AUDIO_CACHE");
        // check if that cache is now the pending one
        if (filename.equals(service.pendingFileName)) {
          service.pendingFileName = "";
        }
        // set this as the active listener
        service.cache.setListener(new LoaderCacheListener(this));
        // notify clients
        service.broadcastLoaded(filename);
        // reset flags
        service.loading = false;
        service.loadingFileName = "";
      }
    }
    else if ("com.mivorio.dev245803.app290191.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
      // get the loaded file  
      String filename = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.FILENAME");
      if (filename != null && filename.equals(service.loadingFileName)) {
        // notify clients
        service.broadcastCancelled(filename);
        // reset flags
        service.loading = false;
        service.loadingFileName = "";
      }
    }
    else if ("com.mivorio.dev245803.app290191.AudioCacheLoader.broadcast.ERROR".equals(action)) {
      // get the loaded file  
      String filename = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.FILENAME");
      if (filename != null && filename.equals(service.loadingFileName)) {
        // notify clients
        service.broadcastError();
        // reset flags
        service.loading = false;
        service.loadingFileName = "";
      }
    }
  }
}
