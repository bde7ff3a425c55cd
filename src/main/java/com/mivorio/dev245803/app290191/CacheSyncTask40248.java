/*
 * Reconciles, on a background thread, the cache state of each Radio40248 playlist item with the
 * audio cache service, and with the audio service when one is present. On the UI thread it then
 * refreshes the list adapter if anything changed. Without an audio service, only kept flags are
 * cleared; with one, it also restarts queued downloads, stops items no longer playing and records
 * the current track's play state. The radio field must be set before execute.
 */
package com.mivorio.dev245803.app290191;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask40248 extends AsyncTask {

	protected final void onCancelled() {
	}

	/**
	 * Radio40248's cache-sync task: same reconciliation as CacheSyncTask, against this activity's
	 * audioCacheService. It returns whether anything changed.
	 */
	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		
		// With no playlist or no cache service, nothing is touched and false is returned.
		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean isCacheEnabled = PrefFlags.isCacheEnabled();
			boolean isQueueEnabled = PrefFlags.isQueueEnabled();
			
			if (radio.audioService == null) {
				// Only sync kept status when audio service is not bound
				int playlistSize = radio.playlist.size();
				for (int idx = 0; idx < playlistSize; idx++) {
					// Cancellation is checked once per item, so a cancel stops the loop between
					// items and only the changes made so far are reported.
					if (isCancelled()) {
						break;
					}
					
					AudioItem item = radio.playlist.getItem(idx);
					if (item != null) {
						String uri = item.getUri();
						if (radio.audioCacheService.contains(uri)) {
							CacheItem cache = radio.audioCacheService.getItem(uri);
							// A cached item loses its kept flag when caching is off or its file is
							// not on disk.
							if (cache.isCached() && (!isCacheEnabled || !Radio40248.isCached(radio, uri))) {
								radio.audioCacheService.setPinned(uri, false);
								changed = true;
							}
						}
					}
				}
			} else {
				// Full sync with audio service
				boolean isPlaylistActive = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// When the service holds another playlist, currentItem is AudioItem.empty(), and
				// the current-track block below is skipped anyway because isPlaylistActive is
				// false.
				AudioItem currentItem = isPlaylistActive ? radio.audioService.getCurrentItem() : AudioItem.empty();
				int playlistSize = radio.playlist.size();
				
				for (int idx = 0; idx < playlistSize; idx++) {
					if (isCancelled()) {
						break;
					}
					
					AudioItem item = radio.playlist.getItem(idx);
					if (item != null) {
						String uri = item.getUri();
						boolean isCurrentTrack = AudioItem.isSame(item, currentItem);
						
						// Handle cached items, remove kept status if inactive
						if (radio.audioCacheService.contains(uri)) {
							CacheItem cache = radio.audioCacheService.getItem(uri);
							if (cache.isCached() && (!isCacheEnabled || !Radio40248.isCached(radio, uri))) {
								radio.audioCacheService.setPinned(uri, false);
								changed = true;
							}
							
							// Queue uncached items, stop playing items
							CacheItemState cacheStatus = cache.getStatus();
							// With queueing enabled, a QUEUED item that is cacheable and not yet
							// cached has its download started again; this alone does not set
							// changed.
							if (isQueueEnabled && cacheStatus == CacheItemState.QUEUED) {
								if (item.isCacheable() && !cache.isCached()) {
									radio.audioCacheService.startDownload(item.getUri(), false, false);
								}
							} else if (cacheStatus == CacheItemState.PLAYING || cacheStatus == CacheItemState.STREAMING) {
								if (!isPlaylistActive || !isCurrentTrack) {
									radio.audioCacheService.setState(uri, CacheItemState.STOPPED);
									changed = true;
								}
							}
						}
						
						// Update status for current track
						if (isPlaylistActive && isCurrentTrack) {
							// The current track's state comes from the service: STREAMING or
							// PLAYING while playing, and PAUSED while paused. In any other service
							// state the entry is left as it was. Example: an entry marked PLAYING
							// while the service is paused becomes PAUSED, and changed is set.
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setState(uri, CacheItemState.STREAMING);
								} else {
									radio.audioCacheService.setState(uri, CacheItemState.PLAYING);
								}
								changed = true;
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.setState(uri, CacheItemState.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
		}
		// The Boolean result is passed to onPostExecute on the UI thread.
		return new Boolean(changed);
	}

	protected final void onPostExecute(Object result) {
		boolean refreshNeeded = ((Boolean) result).booleanValue();
		// A cancelled task never refreshes the list, even if it changed entries before stopping.
		if (!isCancelled() && refreshNeeded) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	Radio40248 radio;
}
