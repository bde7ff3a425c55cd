/*
 * Repeat settings: off, one track, or all tracks.
 */
package com.mivorio.dev245803.app290191;

enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
