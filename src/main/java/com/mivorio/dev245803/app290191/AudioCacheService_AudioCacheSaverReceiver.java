/*
 * Receives the saver service's result broadcasts for AudioCacheService. Whether the result is
 * saved, cancelled or error, it notifies clients, clears the service's saving flag and filename,
 * and then starts loading any cache that queueCache left pending. The three branches differ only
 * in which client broadcast they send, so the pending load runs even when the save failed or was
 * cancelled.
 */
package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService_AudioCacheSaverReceiver extends BroadcastReceiver {

  final AudioCacheService service;

  public AudioCacheService_AudioCacheSaverReceiver(AudioCacheService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    
    if ("com.mivorio.dev245803.app290191.AudioCacheSaver.broadcast.SAVED".equals(action)) {
      // get the saved file  
      String filename = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.FILENAME");
      // Only a broadcast for the file currently being saved is acted on. One with no filename or
      // any other name is ignored, and the saving state stays as it is.
      if (filename != null && filename.equals(service.savingFileName)) {
        // notify clients
        service.broadcastSaved(filename);
        // reset flags
        service.saving = false;
        service.savingFileName = "";
        // check if a different cache is pending
        if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
          // The flags are reset first so that a later saveCache of the same name is not skipped.
          // For example, queueCache("b.dat") while "a.dat" is active saves "a.dat", and that
          // save's SAVED broadcast lands here and loads "b.dat".
          service.loadCache(service.pendingFileName);
          service.pendingFileName = "";
        }
      }
    }
    else if("com.mivorio.dev245803.app290191.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
      // get the saved file  
      String filename = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.FILENAME");
      if (filename != null && filename.equals(service.savingFileName)) {
        // notify clients
        service.broadcastCancelled(filename);
        // reset flags
        service.saving = false;
        service.savingFileName = "";
        // check if a different cache is pending
        if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
          service.loadCache(service.pendingFileName);
          service.pendingFileName = "";
        }
      }
    }
    else if("com.mivorio.dev245803.app290191.AudioCacheSaver.broadcast.ERROR".equals(action)) {
      // get the saved file  
      String filename = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.FILENAME");
      if (filename != null && filename.equals(service.savingFileName)) {
        // notify clients
        service.broadcastError();
        // reset flags
        service.saving = false;
        service.savingFileName = "";
        // check if a different cache is pending
        if (service.pendingFileName != null && service.pendingFileName.length() > 0) {
          service.loadCache(service.pendingFileName);
          service.pendingFileName = "";
        }
      }
    }
  }
}
