/*
 * Routes audio-service broadcasts to the activity, mostly through static Radio40248 helpers that
 * take the activity as their first argument. The seek bar and status text are checked for null
 * here directly. State changes set the buttons, time blinking, progress and title, then redraw the
 * list. Position broadcasts move the seek bar and time text, now-playing and error broadcasts set
 * the title, and TRACK_CHANGED is matched but does nothing.
 */
package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio40248_AudioServiceReceiver extends BroadcastReceiver {
	final Radio40248 radio;

	public Radio40248_AudioServiceReceiver(Radio40248 activity) {
		this.radio = activity;
	}

	// This method is called when the BroadcastReceiver is receiving an Intent
	// broadcast.
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about another playlist's playback are dropped, so this screen only shows its
		// own playlist's state.
		if (radio.isPlaylistActive()) {
			if ("com.mivorio.dev245803.app290191.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent
						.getStringExtra("com.mivorio.dev245803.app290191.extra.STATE");
				// valueOf throws if STATE is missing or names an unknown state, so the service
				// must always send a valid state name.
				switch (PlaybackState.valueOf(stateName)) {
				// Preparing shows the service's now-playing text and resets the seek bar and time
				// to zero before playback starts.
				case Preparing:
					if (radio.audioService != null) {
						Radio40248.updateTrackTitle(radio, radio.audioService.getNowPlayingText());
					}
					Radio40248.updatePlayPause(radio, true);
					Radio40248.stopTimeBlink(radio);
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					Radio40248.showTimeText(radio, "0:00");
					break;
				// Playing refreshes the playback display and stops blinking but, unlike Preparing,
				// leaves the position untouched.
				case Playing:
					radio.updatePlaybackUi();
					Radio40248.updatePlayPause(radio, true);
					Radio40248.stopTimeBlink(radio);

					break;
				case Stopped:
					// Stopped resets progress through the helper, shows the buttons as not playing
					// and stops blinking.
					Radio40248.resetProgress(radio);
					Radio40248.updatePlayPause(radio, false);
					Radio40248.stopTimeBlink(radio);
					// A null status or the no-track placeholder keeps the title; any other title,
					// such as an error, is cleared.
					if (radio.statusText == null
							|| radio.statusText
							.equals(radio.getString(R.string.no_track))) {
					} else {
						Radio40248.updateTrackTitle(radio, "");
					}
					break;
				// Paused keeps the position and starts the time blinking.
				case Paused:
					Radio40248.updatePlayPause(radio, false);
					Radio40248.startTimeBlink(radio);
					break;
				default:
					break;
				}
				// Skipped whenever valueOf throws, because the exception leaves onReceive first.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev245803.app290191.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (radio.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0; formatTime turns the same value
					// into the time text, so the text and seek bar stay in step.
					int position = intent.getIntExtra("com.mivorio.dev245803.app290191.extra.SEEK_POSITION",0);
					radio.seekBar.setProgress(position);
					Radio40248.showTimeText(radio, Radio40248.formatTime(position));
				} else {
					int position = intent.getIntExtra(
							"com.mivorio.dev245803.app290191.extra.SEEK_POSITION", 0);
					Radio40248.showTimeText(radio, Radio40248.formatTime(position));
				}
			} else if ("com.mivorio.dev245803.app290191.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				final String nowPlayingText = intent
						.getStringExtra("com.mivorio.dev245803.app290191.extra.NOW_PLAYING_TEXT");
				// Assigned exactly once per branch. For example, null text gives the placeholder,
				// and real text while stopped with an error title showing gives "".
				final String title;
				// Empty text becomes "no track". While stopped, incoming text is suppressed as
				// long as a non-placeholder title is on screen.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					title = radio.getString(R.string.no_track);
				} else if (radio.audioService != null
						&& radio.audioService.getState() == PlaybackState.Stopped
						&& radio.statusText != null
						&& !radio.statusText.equals(radio
						.getString(R.string.no_track))) {
					title = "";
				} else {
					title = nowPlayingText;
				}
				Radio40248.updateTrackTitle(radio, title);

			} else if ("com.mivorio.dev245803.app290191.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev245803.app290191.broadcast.ERROR".equals(action)) {
				// An error broadcast without a message leaves the title unchanged.
				String message = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.ERROR_MESSAGE");
				if (message != null) {
					Radio40248.updateTrackTitle(radio, message);
				}
			}
		}
	}
}
