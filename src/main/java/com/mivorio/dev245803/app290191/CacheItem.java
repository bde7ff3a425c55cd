package com.mivorio.dev245803.app290191;

import java.io.Serializable;

/** One cache entry; pinned while its downloaded file is kept in the cache. */
public final class CacheItem implements Serializable {
  CacheItemState state = CacheItemState.NONE;
  boolean pinned;
  String path = "";
  // saved play position
  int progress;

  static CacheItem empty() {
    return new CacheItem();
  }

  public final boolean isCached() {
    return pinned;
  }

  public final CacheItemState getStatus() {
    return state;
  }
}
