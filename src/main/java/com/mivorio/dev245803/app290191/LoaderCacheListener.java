package com.mivorio.dev245803.app290191;

/** Passes the state changes of a loaded cache to the service's clients and listener. */
final class LoaderCacheListener implements CacheListener {
  final AudioCacheService_AudioCacheLoaderReceiver receiver;

  LoaderCacheListener(AudioCacheService_AudioCacheLoaderReceiver receiver) {
    this.receiver = receiver;
  }

  @Override
  public final void onStateChanged(String uri, CacheItemState state) {
    receiver.service.broadcastStatusChange(uri, state);
    if (receiver.service.listener != null) {
      receiver.service.listener.onStateChanged(uri, state);
    }
  }
}
