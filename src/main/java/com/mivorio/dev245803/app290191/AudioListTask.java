package com.mivorio.dev245803.app290191;

/**
 * Type of the screens' pending-task field, which nothing sets.
 */
final class AudioListTask {
}
