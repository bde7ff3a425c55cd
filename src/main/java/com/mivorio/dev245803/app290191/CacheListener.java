package com.mivorio.dev245803.app290191;

/** Told of each state set on a cache item. */
public interface CacheListener {
  void onStateChanged(String uri, CacheItemState state);
}
