package com.mivorio.dev245803.app290191;

/** Passes the cache's state changes to the service's clients and listener. */
final class CacheServiceListener implements CacheListener {
  final AudioCacheService service;

  CacheServiceListener(AudioCacheService service) {
    this.service = service;
  }

  @Override
  public final void onStateChanged(String uri, CacheItemState state) {
    service.broadcastStatusChange(uri, state);
    if (service.listener != null) {
      service.listener.onStateChanged(uri, state);
    }
  }
}
