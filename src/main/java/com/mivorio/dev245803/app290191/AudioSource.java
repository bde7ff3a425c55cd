package com.mivorio.dev245803.app290191;

/**
 * Where a track comes from, named by the track type strings of the resource arrays ("stream",
 * "file", "asset", "playlist"). A "playlist" entry is a .pls or .m3u file that the expand step
 * turns into its streams.
 */
enum AudioSource {
	STREAM, FILE, ASSET, PLAYLIST;

	boolean isLiveStream() {
		return this == STREAM;
	}
}
