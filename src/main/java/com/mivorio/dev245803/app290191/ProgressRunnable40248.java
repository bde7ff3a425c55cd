package com.mivorio.dev245803.app290191;

final class ProgressRunnable40248 implements Runnable {

	ProgressRunnable40248(Radio40248 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int i = radio.audioService.getPosition();
				// -1 means the position is unknown. The seek bar still gets -1 and the text shows
				// "0:00".
				if (i != -1) {
					radio.seekBar.setProgress(i);	
					Radio40248.updateCurrentTime(
							radio, Radio40248.formatTime(i));
				} else {
					radio.seekBar.setProgress(i);	
					Radio40248.updateCurrentTime(radio, "0:00");
				}
				// It reposts every second only while playing.
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
			} else {
				// Without a seek bar the time view carries the repost, so it must be non-null.
				Radio40248.showsTimeText();
				int i = radio.audioService.getPosition();
				if (i != -1) {
					Radio40248.updateCurrentTime(
							radio, Radio40248.formatTime(i));
				} else {
					Radio40248.updateCurrentTime(radio, "0:00");
				}
				
				if (radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(
							radio.progressUpdater, 1000L);
			}
		}
	}

	final Radio40248 radio;
}
