/*
 * Turns audio-service broadcasts into widget changes by reading and writing the activity's fields
 * directly, and skips views that are not created yet through null checks. State changes pass
 * through parseState, where a missing or unknown name causes an early return. Valid states then
 * adjust buttons, seek bar, time text and blinking, and finally redraw the list. Position,
 * now-playing text and error broadcasts each update one part of the display.
 */
package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the activity's title, time, seek bar and buttons from audio service broadcasts. All
 * broadcasts are ignored unless this screen's playlist is the one playing.
 */
public class Radio40247_AudioServiceReceiver extends BroadcastReceiver {

	final Radio40247 radio;

	public Radio40247_AudioServiceReceiver(Radio40247 radio) {
		this.radio = radio;
	}

	/**
	 * Null or unknown names give null, so unexpected broadcasts are dropped instead of throwing.
	 */
	private static PlaybackState parseState(String name) {
		if (name == null) {
			return null;
		}
		// valueOf matches constant names exactly and case-sensitively, so any other spelling gives
		// null here.
		try {
			return PlaybackState.valueOf(name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// This gate covers every action, errors included, so nothing is shown while another
		// playlist is playing.
		if (radio.isPlaylistPlaying()) {
			if ("com.mivorio.dev245803.app290191.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.STATE");
				PlaybackState state = parseState(stateName);
				// An unparsable state returns before the list redraw, leaving the whole UI
				// untouched.
				if (state == null) {
					return;
				}
				switch (state) {
					// Preparing resets position and time to zero and shows the service's
					// now-playing text ahead of playback.
					case Preparing:
						if (radio.audioService != null) {
							radio.setTrackTitle(radio.audioService.getNowPlayingText());
						}
						radio.updatePlayPauseButtons(true);
						if (radio.progressTicker != null && radio.timeCurrentView != null) {
							radio.progressTicker.stopBlinking();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						break;
					// Paused keeps the last position and makes the time blink, with the buttons
					// shown as not playing.
					case Paused:
						radio.updatePlayPauseButtons(false);
						if (radio.progressTicker != null) {
							radio.progressTicker.startBlinking();
						}
						break;
					case Playing:
						radio.refreshPlaybackUi();
						radio.updatePlayPauseButtons(true);
						if (radio.progressTicker != null && radio.timeCurrentView != null) {
							radio.progressTicker.stopBlinking();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Stopped:
						// The seek bar field may still be unset when Stopped arrives, so the view
						// is looked up by id and cached in the activity for later broadcasts.
						if (radio.seekBar == null) {
							radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
						}
						if (radio.seekBar != null) {
							radio.seekBar.setProgress(0);
						}
						radio.setTimeText("0:00");
						radio.updatePlayPauseButtons(false);
						if (radio.progressTicker != null && radio.timeCurrentView != null) {
							radio.progressTicker.stopBlinking();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
						}
						// When stopped, a leftover error or status title is cleared, but the "no
						// track" placeholder is kept.
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							// Wipe out any stream error or "recording" message
							radio.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				// Reached for every parsed state, so list rows redraw with the new playback state.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev245803.app290191.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0, returning the seek bar and time to
					// the start.
					int position = intent.getIntExtra("com.mivorio.dev245803.app290191.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormat.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev245803.app290191.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormat.format(position));
				}
			} else if ("com.mivorio.dev245803.app290191.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.NOW_PLAYING_TEXT");
				// Null or empty text falls back to the no-track string. If the service is stopped
				// and a real title such as an error is showing, the incoming text is blanked
				// instead, matching the Stopped case.
				if (text == null || text.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						text = "";
					}
				}
				radio.setTrackTitle(text);
			} else if (!"com.mivorio.dev245803.app290191.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev245803.app290191.broadcast.ERROR".equals(action)) {
				// Only the ERROR action reaches here, since an action equal to ERROR never equals
				// TRACK_CHANGED. An error without a message leaves the title as it is.
				String errorMessage = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
