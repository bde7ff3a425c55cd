package com.mivorio.dev245803.app290191;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.IOException;

/** Reads the cache from the app file named in extra.FILENAME; sends it in extra.AUDIO_CACHE. */
public class AudioCacheLoader extends IntentService {

  // set when the service is stopped during a load
  private volatile boolean cancelled;

  public AudioCacheLoader() {
    super("AudioCacheLoader");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String filename = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.FILENAME");
    Intent result = new Intent();
    result.addCategory(Intent.CATEGORY_DEFAULT);
    result.putExtra("com.mivorio.dev245803.app290191.extra.FILENAME", filename);
    try {
      File file = getFileStreamPath(filename);
      // a file not saved yet loads as an empty cache, which is then saved under that name
      AudioCacheMap cache = file.exists() ? AudioCacheMap.readFrom(file) : new AudioCacheMap();
      if (cancelled) {
        result.setAction("com.mivorio.dev245803.app290191.AudioCacheLoader.broadcast.CANCELLED");
      } else {
        result.setAction("com.mivorio.dev245803.app290191.AudioCacheLoader.broadcast.LOADED");
        result.putExtra("com.mivorio.dev245803.app290191.extra.AUDIO_CACHE", cache);
      }
    } catch (IOException ex) {
      result.setAction("com.mivorio.dev245803.app290191.AudioCacheLoader.broadcast.ERROR");
    }
    sendBroadcast(result);
  }

  @Override
  public void onDestroy() {
    cancelled = true;
    super.onDestroy();
  }
}
