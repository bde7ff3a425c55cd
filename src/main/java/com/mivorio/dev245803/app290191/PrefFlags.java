package com.mivorio.dev245803.app290191;

import android.os.Environment;

/** Whether the audio cache, and the download queue that fills it, can be used. */
final class PrefFlags {
  // the cache folder is on external storage
  static boolean isCacheEnabled() {
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  static boolean isQueueEnabled() {
    return isCacheEnabled();
  }
}
