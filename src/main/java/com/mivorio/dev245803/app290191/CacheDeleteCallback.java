package com.mivorio.dev245803.app290191;

/** Resets a cache item once FileDeleteTask has deleted its file. */
final class CacheDeleteCallback {
  final AudioCacheService service;
  final String uri;
  final String path;

  CacheDeleteCallback(AudioCacheService service, String uri, String path) {
    this.service = service;
    this.uri = uri;
    this.path = path;
  }

  final void onDeleted() {
    service.setPinned(uri, false);
    service.setState(uri, CacheItemState.READY);
    service.broadcastDeleted(uri, path);
  }
}
