package com.mivorio.dev245803.app290191;

/** A flag that can be marked done. */
public interface Toggle {
  void markDone();
  boolean isDone();
}
