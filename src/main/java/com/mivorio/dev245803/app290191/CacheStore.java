package com.mivorio.dev245803.app290191;

/**
 * The audio cache as AudioCacheService and AudioCacheMap offer it: items by URI with their state,
 * pinned flag, file path and saved position. getCacheFolder is not named getCacheDir, which
 * Context already declares.
 */
public interface CacheStore {
  String getCacheFolder();
  boolean isCached(String uri);
  boolean contains(String uri);
  String getPath(String uri);
  String getTempPath(String uri);
  String getFileName(String uri);
  CacheItemState getState(String uri);
  CacheItem getItem(String uri);
  void setProgress(String uri, int progress);
  void setState(String uri, CacheItemState state);
  void setProgressAndState(String uri, int progress, CacheItemState state);
  void setPinned(String uri, boolean pinned);
  void setListener(CacheListener listener);
  void setPath(String uri, String path);
}
