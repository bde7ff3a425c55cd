package com.mivorio.dev245803.app290191;

final class VideoReadyCallback implements VideoCallback {
	final Youtube74246 youtube;

	VideoReadyCallback(Youtube74246 youtube) {
		this.youtube = youtube;
	}

	@Override
	public void onAction() {
		// Passes true to setDataLoaded on the owning screen once the video is ready.
		youtube.setDataLoaded(true);
	}
}
