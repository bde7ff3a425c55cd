package com.mivorio.dev245803.app290191;

/**
 * Where an AdMob banner is placed; NONE leaves it to the network.
 */
public enum AdContainer {
    NONE
}
