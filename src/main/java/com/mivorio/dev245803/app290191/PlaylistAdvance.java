package com.mivorio.dev245803.app290191;

/** What moves a playlist on: the user (MANUAL) or the end of a track (AUTOMATIC). */
enum PlaylistAdvance {
	MANUAL, AUTOMATIC
}
