/*
 * Applies playlist manager broadcasts to a Radio40247 activity. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED replace the activity's playlist with the one in the intent, carry over its
 * repeat and shuffle modes, merge the service's state and rebind the list, then hand the playlist
 * to the service when it had none or was playing the old one. PLAYLIST_NOT_LOADED falls back to
 * expansion, and an ERROR with status ERROR_EXPANDING hides the spinner.
 */
package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio40247_PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio40247 radio;

	public Radio40247_PlaylistManagerReceiver(Radio40247 radio) {
		this.radio = radio;
	}

	/**
	 * Returns null for a missing name or an unknown one, since valueOf throws
	 * IllegalArgumentException for names that are not constants.
	 */
	private static PlaylistStatus parseStatus(String name) {
		if (name == null) {
			return null;
		}
		try {
			return PlaylistStatus.valueOf(name);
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
		if ("com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Decided against the old playlist, before it is replaced below.
			boolean updatePlayer = false;
			if (radio.audioService != null) {
				Playlist servicePlaylist = radio.audioService.getPlaylist();
				if (servicePlaylist == null) {
					updatePlayer = true;
				} else {
					if (radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
						updatePlayer = true;
					}
				}
			}
			// Read from the old playlist before replacement, so the user's modes survive the
			// reload.
			RepeatMode repeatMode = radio.getRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist newList = (Playlist) intent.getParcelableExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST");
			if (newList != null) {
				radio.playlist = newList;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				// Update the newly loaded playlist with the saved state of the current playlist
				radio.syncWithServicePlaylist(radio.playlist);
				radio.bindListAdapter(radio.getListView());
				// The loaded playlist is saved straight back through the manager.
				radio.savePlaylist();
				if (updatePlayer) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.commitPlaylist();
				}
				radio.refreshPlaybackUi();
				// A paused playlist that this screen owns makes the time text blink.
				if (radio.audioService != null && radio.isPlaylistPlaying()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					if (radio.progressTicker != null) {
						radio.progressTicker.startBlinking();
					}
				}
			}
		} else if ("com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			radio.expandPlaylist();
		} else if ("com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updatePlayer = false;
			if (radio.audioService != null) {
				Playlist servicePlaylist = radio.audioService.getPlaylist();
				if (servicePlaylist == null) {
					updatePlayer = true;
				} else {
					if (radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)) {
						updatePlayer = true;
					}
				}
			}
			RepeatMode repeatMode = radio.getRepeatMode();
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist newList = (Playlist) intent.getParcelableExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST");
			if (newList != null) {
				radio.playlist = newList;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				// Update the newly expanded playlist with the saved state of the current playlist
				radio.syncWithServicePlaylist(radio.playlist);
				radio.bindListAdapter(radio.getListView());
				if (updatePlayer) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.commitPlaylist();
				}
			}
			// The spinner is hidden even when the intent carried no playlist.
			radio.hideRefreshSpinner();
		} else if (!"com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev245803.app290191.Radio40247.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev245803.app290191.PlaylistManager.extra.STATUS");
			PlaylistStatus status = parseStatus(statusName);
			if (status != null) {
				switch (status) {
					case ERROR_EXPANDING:
						radio.hideRefreshSpinner();
						break;
					default:
						break;
				}
			}
		}
	}
}
