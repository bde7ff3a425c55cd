package com.mivorio.dev245803.app290191;

/** The state of one cache item: its download, and its playback while the screens sync it. */
public enum CacheItemState {
  NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
