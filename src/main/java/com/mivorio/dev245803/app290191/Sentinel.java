package com.mivorio.dev245803.app290191;

public final class Sentinel {

    // The single instance is created by SentinelHolder.
    Sentinel() {}
}
