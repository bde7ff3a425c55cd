package com.mivorio.dev245803.app290191;

/**
 * Receives the station status that a RemoteInfoTask read for a live stream.
 */
interface StatusCallback {
	void onStreamInfo(StreamInfo streamInfo);
}
