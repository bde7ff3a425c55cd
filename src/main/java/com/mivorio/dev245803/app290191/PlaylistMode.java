/*
 * Order of play: the next track in line, or a random other one (SHUFFLE).
 */
package com.mivorio.dev245803.app290191;

enum PlaylistMode {
	SEQUENTIAL, SHUFFLE
}
