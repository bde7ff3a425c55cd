/*
 * Applies playlist-manager results to the activity. A loaded or expanded playlist replaces the
 * activity's playlist, takes on the activity's current repeat mode and playback order, is attached
 * to the service and shown in the list. When the service held no playlist or the same one, the new
 * list is also set and committed there. A not-loaded result requests expansion. Both a finished
 * expansion and an ERROR_EXPANDING error hide the refresh progress, and a saved result changes
 * nothing.
 */
package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio40246_PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio40246 activity;

    public Radio40246_PlaylistManagerReceiver(Radio40246 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist field is replaced, so the service's playlist is
            // compared with the old one. It stays false without a service, which also keeps the
            // later service calls from running on null.
            boolean matches = false;
            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                // A service with no playlist counts as a match, so it adopts the loaded one.
                matches = (servicePlaylist == null || servicePlaylist.isSamePlaylist(activity.playlist));
            }
            // The modes are read from the activity before the field changes and copied onto the
            // new playlist, so loading keeps the current repeat and order settings.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaybackOrder();
            Playlist loadedPlaylist = intent.getParcelableExtra(
                "com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST");
            // A missing PLAYLIST extra leaves the activity and service untouched.
            if (loadedPlaylist != null) {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.attachPlaylistToService(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                // Only the loaded branch saves; the expanded branch below does not.
                activity.savePlaylist();

                if (matches) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.commitPlaylist();
                }
                activity.updatePlaybackUi();
                if (activity.audioService != null) {
                    // If the service is paused on this playlist, the progress indicator resumes
                    // blinking, as in the paused-state handling of audio broadcasts.
                    if (activity.isPlayingThisPlaylist()) {
                        if (activity.audioService.getState() == PlaybackState.Paused) {
                            if (activity.progressIndicator != null) {
                                activity.progressIndicator.startBlinking();
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No playlist could be loaded, so expansion is requested instead.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // Same matching and mode-copying steps as the loaded branch, but without saving or the
            // paused-blink check.
            boolean matches = false;
            if (activity.audioService != null) {
                Playlist servicePlaylist = activity.audioService.getPlaylist();
                matches = (servicePlaylist == null || servicePlaylist.isSamePlaylist(activity.playlist));
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaybackOrder();
            Playlist expandedPlaylist = intent.getParcelableExtra(
                "com.mivorio.dev245803.app290191.PlaylistManager.extra.PLAYLIST");
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.attachPlaylistToService(activity.playlist);
                activity.refreshListAdapter(activity.getListView());

                if (matches) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.commitPlaylist();
                }
            }

            // End refresh animation
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
        } else if ("com.mivorio.dev245803.app290191.Radio40246.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra(
                "com.mivorio.dev245803.app290191.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws on a status name that is not a PlaylistStatus constant; a null
                // STATUS skips this block.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                // Only ERROR_EXPANDING stops the refresh progress; other statuses are ignored.
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                }
            }
        }
    }
}
