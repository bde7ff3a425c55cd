/*
 * Updates the seek bar and current-time text from the audio service's position. While the service
 * is playing, it reposts itself every 1000 ms as progressUpdater, and the loop ends on the first
 * run that finds it not playing. Without a seek bar, only the time text is updated and the repost
 * goes through timeCurrentView.
 */
package com.mivorio.dev245803.app290191;

final class ProgressRunnable40247 implements Runnable {

	ProgressRunnable40247(Radio40247 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.seekBar.setProgress(position);	
					Radio40247.showTimeText(radio,
							Radio40247.formatTime(position));
				} else {
					// A position of -1 is still passed to the seek bar as is, while the text shows
					// 0:00.
					radio.seekBar.setProgress(position);	
					Radio40247.showTimeText(radio, "0:00");
				}
				
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
			} else {
				int position = radio.audioService.getPosition();
				
				if (position != -1) {
					Radio40247.showTimeText(radio,
							Radio40247.formatTime(position));
				} else {
					Radio40247.showTimeText(radio, "0:00");
				}
				
				// Here the repost relies on timeCurrentView not being null.
				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(
							radio.progressUpdater, 1000L);
				}
			}
		}
	}

	final Radio40247 radio;
}
