/*
 * Holds the single Sentinel, created when this holder class is initialized.
 */
package com.mivorio.dev245803.app290191;

final class SentinelHolder {
    public static final Sentinel instance = new Sentinel();
}
