/*
 * Turns the file downloader's broadcasts into cache item states on AudioCacheService and
 * re-broadcasts them to clients under the service's own actions. Each branch reads the source URI
 * and ignores it if it is empty or not in the cache; otherwise it marks the item downloading,
 * downloaded and pinned, cancelled, or error. It reads service.cache directly, and onDestroy
 * releases that cache only after unregistering this receiver.
 */
package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService_FileDownloaderReceiver extends BroadcastReceiver {

  final AudioCacheService service;

  public AudioCacheService_FileDownloaderReceiver(AudioCacheService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    if ("com.mivorio.dev245803.app290191.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
      String uri    = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.FROM_URI");
      if (uri != null && uri.length() > 0) {
        if (service.cache.contains(uri)) {
          // set proper state
          String path = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.TO_PATH");
          service.cache.setState(uri, CacheItemState.DOWNLOADING);
          // notify clients
          service.broadcastDownloading(uri, path);
        }
      }
    }
    if ("com.mivorio.dev245803.app290191.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.FROM_URI");
      if (uri != null && uri.length() > 0) {
        if (service.cache.contains(uri)) {
          
          // pin the item and mark it downloaded
          String path = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.TO_PATH");
          // A finished download is pinned and marked DOWNLOADED. The path and the autoplay flag
          // are taken from the downloader's broadcast and passed on unchanged; autoplay is false
          // if the extra is absent.
          service.cache.setPinned(uri, true);
          service.cache.setState(uri, CacheItemState.DOWNLOADED);
          
          // get autoplay arg
          boolean autoplay = intent.getBooleanExtra("com.mivorio.dev245803.app290191.extra.AUTOPLAY", false);
          
          // notify clients
          service.broadcastDownloaded(uri, path, autoplay);
        }
      }
    }
    else if ("com.mivorio.dev245803.app290191.FileDownloader.broadcast.CANCELLED".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.FROM_URI");
      if (uri != null && uri.length() > 0) {
        if (service.cache.contains(uri)) {
          // A cancelled download only changes the item's state; this branch sends no client
          // broadcast.
          service.cache.setState(uri, CacheItemState.CANCELLED);
        }
      }
    }
    else if ("com.mivorio.dev245803.app290191.FileDownloader.broadcast.ERROR".equals(action)) {
      String uri = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.FROM_URI");
      if (uri != null && uri.length() > 0) {
        if (service.cache.contains(uri)) {
          // set proper state
          service.cache.setState(uri, CacheItemState.ERROR);
          // get error message
          String errorMessage = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.ERROR_MESSAGE");
          // notify clients
          if (errorMessage != null && errorMessage.length() > 0) {
            // A non-empty message travels in the FILE extra of the cache ERROR broadcast.
            // Otherwise broadcastError sends an empty FILE and no message.
            service.broadcastFileError(errorMessage);
          }
          else {
            service.broadcastError();
          }
        }
      }
    }
  }

}
