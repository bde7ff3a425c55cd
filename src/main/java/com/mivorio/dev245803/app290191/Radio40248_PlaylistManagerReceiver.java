/*
 * Receives the playlist manager's broadcasts for Radio40248 and applies them to the activity's
 * package-private state. A loaded or expanded playlist replaces radio.playlist, keeps the
 * activity's current repeat and shuffle modes, is synced to the audio service and rebinds the
 * list. A failed load falls back to expansion, and an expansion result or expansion error hides
 * the refresh spinner.
 */
package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio40248_PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity this receiver writes into; it registers the receiver in onStart and unregisters it
     * in onStop.
     */
    final Radio40248 radio;

    public Radio40248_PlaylistManagerReceiver(Radio40248 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            boolean autoStart = false;
            if (radio.audioService != null) {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                // The new playlist is committed to the service when the service has no playlist or
                // already holds this one. The check is made before radio.playlist is replaced.
                if (servicePlaylist == null
                        || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                    autoStart = true;
                }
            }
            // Modes are read before the playlist is replaced, so the new playlist takes the user's
            // current repeat and shuffle settings rather than those it was saved with.
            RepeatMode repeatMode = radio.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist loadedPlaylist = intent
                    .getParcelableExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST");
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                Radio40248.syncServicePlaylist(radio, radio.playlist);
                Radio40248.refreshPlaylistView(radio, radio.getListView());
                // A freshly loaded playlist is written straight back to storage.
                radio.savePlaylist();
                if (autoStart) {
            		// autoStart is true only with a bound service, so audioService is non-null
            		// here.
            		radio.audioService.setPlaylist(radio.playlist);
            		radio.audioService.commitPlaylist();
                }
                radio.updatePlaybackUi();
                if (radio.audioService != null && radio.isPlaylistActive()) {
        			// A paused, active playlist starts the time blink.
        			if (radio.audioService.getState() == PlaybackState.Paused) {
        				Radio40248.startTimeBlink(radio);
        			}
        		}
            }
        } else if ("com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // If no saved playlist could be loaded, expand it from the resources.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean autoStart = false;
            if (radio.audioService != null) {
                Playlist servicePlaylist = radio.audioService.getPlaylist();
                if (servicePlaylist == null
                        || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
                    autoStart = true;
                }
            }
            RepeatMode repeatMode = radio.getRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist parceledPlaylist = intent
                    .getParcelableExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST");
            if (parceledPlaylist != null) {
                radio.playlist = parceledPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                Radio40248.syncServicePlaylist(radio, radio.playlist);
                Radio40248.refreshPlaylistView(radio, radio.getListView());
                if (autoStart) {
            		radio.audioService.setPlaylist(radio.playlist);
            		radio.audioService.commitPlaylist();
                }
            }
            // The spinner is hidden even when the broadcast carries no playlist.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev245803.app290191.Radio40248.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent
                    .getStringExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.STATUS");
            if (status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus
                        .valueOf(status);
                // Only an expansion error hides the spinner; other error statuses are ignored.
                switch (playlistStatus) {
                case ERROR_EXPANDING:
                    radio.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
