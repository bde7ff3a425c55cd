/*
 * Mirrors audio-service broadcasts onto the playlist activity's widgets. Playback-state changes
 * set the play/pause buttons, seek bar, elapsed-time text and its blinking. Position updates move
 * the seek bar and time text, and now-playing or error broadcasts set the track title. Every
 * branch runs only when the activity reports that its own playlist is playing, so events about
 * another playlist are dropped. The receiver keeps no state of its own: it reads and writes the
 * activity's fields directly, and most of them are null-checked because the views may not exist
 * yet.
 */
package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio40246_AudioServiceReceiver extends BroadcastReceiver {
    final Radio40246 activity;

    /**
     * The activity is fixed at construction, and every branch dereferences it, so it must not be
     * null.
     */
    public Radio40246_AudioServiceReceiver(Radio40246 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This gate covers all four actions, errors included, so nothing is shown while a
        // different playlist is playing.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev245803.app290191.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.STATE");
                // valueOf needs the STATE extra to name a PlaybackState constant exactly, and a
                // missing or unknown name throws out of onReceive.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing shows the service's now-playing text, switches the buttons to
                    // playing with true, and resets position and time to zero before playback
                    // starts.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        // Blinking is stopped and the time is made visible only when both the
                        // indicator and the time view exist.
                        if (activity.progressIndicator != null) {
                            if (activity.timeView != null) {
                                activity.progressIndicator.stopBlinking();
                                activity.timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        break;
                    case Stopped:
                        // The seek bar field may still be unset when Stopped arrives, so the view
                        // is looked up by id and cached in the activity; it stays null if the
                        // layout has no such view.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar  != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressIndicator != null) {
                            if (activity.timeView != null) {
                                activity.progressIndicator.stopBlinking();
                                activity.timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        // A title other than the no-track placeholder, such as an earlier error
                        // message, is cleared, while the placeholder itself is kept.
                        if (activity.statusText != null && 
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        activity.updatePlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressIndicator != null) {
                            if (activity.timeView != null) {
                                activity.progressIndicator.stopBlinking();
                                activity.timeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    // Paused keeps the seek position and time where they were and only starts the
                    // blink, with the buttons shown as not playing.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressIndicator != null) {
                            activity.progressIndicator.startBlinking();
                        }
                        break;
                }
                // Runs after every state, so list rows redraw to match the new playback state; the
                // adapter must be a BaseAdapter for this cast.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev245803.app290191.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing SEEK_POSITION extra reads as 0, which puts the seek bar and time
                    // back at the start.
                    int seekPos = intent.getIntExtra("com.mivorio.dev245803.app290191.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);
                    activity.setTimeText(TimeFormat.format(seekPos));
                } else {
                    // Without a seek bar, only the time text follows the position.
                    int seekPos = intent.getIntExtra("com.mivorio.dev245803.app290191.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormat.format(seekPos));
                }
            } else if ("com.mivorio.dev245803.app290191.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.NOW_PLAYING_TEXT");
                // Null or empty text is replaced by the no-track placeholder string.
                if (status == null || status.length() == 0) {
                    status = activity.getString(R.string.no_track);
                } else {
                    // While the service is stopped and a non-placeholder title is showing,
                    // incoming text is blanked, matching the Stopped branch. For example, with an
                    // error title on screen and the service stopped, the title becomes empty
                    // instead of the new text.
                    if (activity.audioService != null && 
                        activity.audioService.getState() == PlaybackState.Stopped) {
                        if (activity.statusText != null && 
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            status = "";
                        }
                    }
                }
                activity.setTrackTitle(status);
            } else if ("com.mivorio.dev245803.app290191.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev245803.app290191.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the title unchanged.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
