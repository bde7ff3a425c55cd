/*
 * Links the Radio40246 screen to the playback service. On connect it stores the service, refreshes
 * the playback UI, restarts the time blink when this playlist is paused, and reconciles the two
 * playlists. An empty service playlist is replaced by the screen's. A non-empty one is adopted
 * only when shouldAdopt allows it, and the list adapter is then switched to it.
 */
package com.mivorio.dev245803.app290191;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
    final Radio40246 owner;
    
    AudioServiceConnection(Radio40246 radio)
    {
        owner = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        owner.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        owner.serviceBound = true;
        owner.updatePlaybackUi();
        // Blinking needs both a match on this playlist and the Paused state; any other state
        // leaves the time view alone.
        if (owner.audioService != null && owner.isPlayingThisPlaylist() && owner.audioService.getState() == PlaybackState.Paused)
            Radio40246.startTimeBlink(owner);
        if (owner.playlist != null && owner.audioService != null)
        {
            Playlist servicePlaylist = owner.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0)
            {
                // After setting the playlist, commitPlaylist and the default repeat mode follow,
                // the same two steps the adopt branch performs.
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.commitPlaylist();
                owner.audioService.setRepeatMode(Radio40246.getDefaultRepeatMode());
            } else
            if (owner.playlist.shouldAdopt(servicePlaylist))
            {
                owner.playlist = servicePlaylist;
                owner.audioService.commitPlaylist();
                owner.audioService.setRepeatMode(Radio40246.getDefaultRepeatMode());
                PlaylistAdapter adapter = (PlaylistAdapter)owner.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the bound flag is cleared; the audioService reference is left as it was.
        owner.serviceBound = false;
    }
}
