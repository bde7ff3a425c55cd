/*
 * Updates the seek bar and current-time text from the audio service's position. While playing, it
 * reposts itself every 1000 ms as progressUpdater, and it stops once the service is not playing.
 * Without a seek bar, only the text is updated and the repost goes through currentTimeView.
 */
package com.mivorio.dev245803.app290191;

final class ProgressRunnable40248 implements Runnable {

	ProgressRunnable40248(Radio40248 radio) {
		this.radio = radio;
	}

	public final void run() {
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.seekBar.setProgress(position);	
					Radio40248.showTimeText(
							radio, Radio40248.formatTime(position));
				} else {
					// Position -1 still reaches the seek bar unchanged, while the text shows 0:00.
					radio.seekBar.setProgress(position);	
					Radio40248.showTimeText(radio, "0:00");
				}
				if (radio.audioService.isPlaying())
					radio.seekBar.postDelayed(radio.progressUpdater, 1000L);
			} else {
				int position = radio.audioService.getPosition();
				if (position != -1) {
					Radio40248.showTimeText(
							radio, Radio40248.formatTime(position));
				} else {
					Radio40248.showTimeText(radio, "0:00");
				}
				
				// This repost relies on currentTimeView being non-null.
				if (radio.audioService.isPlaying())
					radio.currentTimeView.postDelayed(
							radio.progressUpdater, 1000L);
			}
		}
	}

	final Radio40248 radio;
}
