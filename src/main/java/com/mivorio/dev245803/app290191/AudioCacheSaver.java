/*
 * Runs on the IntentService worker thread. It writes the parcelled cache to the named app file,
 * then broadcasts SAVED, CANCELLED or ERROR with that filename, so a receiver can match the result
 * to the save it asked for.
 */
package com.mivorio.dev245803.app290191;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;

/** Writes the cache in extra.AUDIO_CACHE to the app file named in extra.FILENAME. */
public class AudioCacheSaver extends IntentService {

  // set when the service is stopped during a save
  private volatile boolean cancelled;

  public AudioCacheSaver() {
    super("AudioCacheSaver");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String filename = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.FILENAME");
    AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev245803.app290191.extra.AUDIO_CACHE");
    Intent result = new Intent();
    result.addCategory(Intent.CATEGORY_DEFAULT);
    result.putExtra("com.mivorio.dev245803.app290191.extra.FILENAME", filename);
    try {
      cache.writeTo(getFileStreamPath(filename));
      // CANCELLED only means onDestroy ran during the write; the write has already finished
      // without error by then.
      result.setAction(cancelled ? "com.mivorio.dev245803.app290191.AudioCacheSaver.broadcast.CANCELLED"
                                 : "com.mivorio.dev245803.app290191.AudioCacheSaver.broadcast.SAVED");
    } catch (IOException ex) {
      result.setAction("com.mivorio.dev245803.app290191.AudioCacheSaver.broadcast.ERROR");
    }
    sendBroadcast(result);
  }

  @Override
  public void onDestroy() {
    // This is set before super.onDestroy so that a write still running sees it when it picks the
    // action.
    cancelled = true;
    super.onDestroy();
  }
}
