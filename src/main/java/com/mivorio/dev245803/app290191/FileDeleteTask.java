package com.mivorio.dev245803.app290191;

import android.os.AsyncTask;

import java.io.File;

/** Deletes files off the main thread, then tells its callback on the main thread. */
final class FileDeleteTask extends AsyncTask<String, Void, Void> {
  final CacheDeleteCallback callback;

  FileDeleteTask(CacheDeleteCallback callback) {
    this.callback = callback;
  }

  @Override
  protected final Void doInBackground(String... paths) {
    for (String path : paths) {
      new File(path).delete();
    }
    return null;
  }

  @Override
  protected final void onPostExecute(Void result) {
    callback.onDeleted();
  }
}
