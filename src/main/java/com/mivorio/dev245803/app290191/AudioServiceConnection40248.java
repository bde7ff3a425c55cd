/*
 * Connects a Radio40248 screen to the audio playback service. On connect it stores the service,
 * marks it connected, updates the playback UI and may start the time blink. It then reconciles
 * playlists: an absent or empty service playlist takes the screen's playlist, and otherwise the
 * screen adopts the service's playlist when shouldAdopt agrees. Either way the playlist is
 * committed and the default repeat mode is set.
 */
package com.mivorio.dev245803.app290191;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection40248 implements ServiceConnection {

	AudioServiceConnection40248(Radio40248 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder wrapping an AudioService, or these casts throw
		// ClassCastException.
		radio.audioService =
				(AudioService)((ServiceBinder)binder).getService();
		radio.serviceConnected = true;
		radio.updatePlaybackUi();
		
		// A paused service starts the time blink on bind when this playlist is active.
		if (radio.audioService != null && radio.isPlaylistActive()
				&& radio.audioService.getState() == PlaybackState.Paused) {
			Radio40248.startTimeBlink(radio);
		}
		
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			
			// An empty or missing service playlist is replaced with ours.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.commitPlaylist();
				radio.audioService.setRepeatMode(Radio40248.getDefaultRepeatMode());
			} else if (radio.playlist.shouldAdopt(servicePlaylist)) {
				// The list adapter is also pointed at the adopted playlist, so the list matches
				// the service.
				radio.playlist = servicePlaylist;
				radio.audioService.commitPlaylist();
				radio.audioService.setRepeatMode(Radio40248.getDefaultRepeatMode());
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
		}
	}

	/**
	 * Only the connected flag is cleared, and audioService keeps its last reference.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceConnected = false;
	}

	final Radio40248 radio;
}
