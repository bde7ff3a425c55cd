/*
 * Connects a Radio40247 screen to the audio playback service. On connect it stores the service,
 * marks it bound, refreshes the playback UI and may start the time blink. It then reconciles
 * playlists: an absent or empty service playlist takes the screen's playlist, and otherwise the
 * screen adopts the service's playlist when its shouldAdopt check agrees. In both cases the
 * playlist is committed and the default repeat mode is applied.
 */
package com.mivorio.dev245803.app290191;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection40247 implements ServiceConnection {

	AudioServiceConnection40247(Radio40247 radio) {
		this.radio = radio;
	}

	public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose service is an AudioService, or these casts
        // throw ClassCastException.
        radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        radio.serviceBound = true;
		
		radio.refreshPlaybackUi();
		
		// A service left paused while this playlist is playing starts the time blink as soon as it binds.
		if (radio.audioService != null && radio.isPlaylistPlaying()
				&& radio.audioService.getState() == PlaybackState.Paused) {
			Radio40247.startTimeBlink(radio);
		}
		
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			
			// If the service has no playlist or an empty one, it takes ours.
			if (servicePlaylist == null || servicePlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.commitPlaylist();
				radio.audioService.setRepeatMode(Radio40247.getDefaultRepeatMode());
			} else if (radio.playlist.shouldAdopt(servicePlaylist)) {
				// The screen's list adapter is switched to the service's playlist as well, so the
				// list shows the same items that now play.
				radio.playlist = servicePlaylist;
				radio.audioService.commitPlaylist();
				radio.audioService.setRepeatMode(Radio40247.getDefaultRepeatMode());
				PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(servicePlaylist);
				}
			}
		}
	}

	/**
	 * Only the bound flag is cleared here, and audioService still holds its last reference.
	 */
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}

	final Radio40247 radio;
}
