package com.mivorio.dev245803.app290191;

/** The audio service's player state; its names travel in the STATE_CHANGED broadcast. */
enum PlaybackState {
	Preparing, Playing, Paused, Stopped
}
