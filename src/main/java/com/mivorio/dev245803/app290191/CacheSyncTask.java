package com.mivorio.dev245803.app290191;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Runs off the UI thread and reconciles each playlist item's cache state with the audio service.
 * It returns whether anything changed so the list can be redrawn.
 */
final class CacheSyncTask extends AsyncTask {

	protected final void onCancelled() {
	}

	protected final Object doInBackground(Object[] params) {
		boolean changed = false;
		
		// Without both a playlist and a cache service there is nothing to sync, and the task
		// returns false.
		if (radio.playlist != null && radio.cacheService != null) {
			// Preferences are read once, so every item in one pass sees the same values.
			boolean isCacheEnabled = PrefFlags.isCacheEnabled();
			boolean isQueueEnabled = PrefFlags.isQueueEnabled();
			
			if (radio.audioService == null) {
				// Only sync kept status when audio service is not bound
				int playlistSize = radio.playlist.size();
				// The size is read once up front, so the loop assumes the playlist does not shrink
				// during the pass.
				for (int idx = 0; idx < playlistSize; idx++) {
					// Cancellation is checked once per item. Work already done on earlier items
					// stays applied.
					if (isCancelled()) {
						break;
					}
					
					AudioItem item = radio.playlist.getItem(idx);
					if (item != null) {
						String uri = item.getUri();
						if (radio.cacheService.contains(uri)) {
							CacheItem cache = radio.cacheService.getItem(uri);
							// A cached item loses its kept flag when caching is off or its file is
							// not on disk.
							if (cache.isCached() && (!isCacheEnabled || !Radio40246.isCached(radio, uri))) {
								radio.cacheService.setPinned(uri, false);
								changed = true;
							}
						}
					}
				}
			} else {
				// Full sync with audio service
				boolean isPlaylistActive = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				// When the service is playing another playlist, an empty item stands in, so no
				// entry matches it as the current track.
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
						if (radio.cacheService.contains(uri)) {
							CacheItem cache = radio.cacheService.getItem(uri);
							if (cache.isCached() && (!isCacheEnabled || !Radio40246.isCached(radio, uri))) {
								radio.cacheService.setPinned(uri, false);
								changed = true;
							}
							
							// Queue uncached items, stop playing items
							CacheItemState cacheStatus = cache.getStatus();
							// A queued item is queued again only if it is cacheable and its cache
							// is not yet complete. Re-queuing does not set changed.
							if (isQueueEnabled && cacheStatus == CacheItemState.QUEUED) {
								if (item.isCacheable() && !cache.isCached()) {
									radio.cacheService.startDownload(item.getUri(), false, false);
								}
							} else if (cacheStatus == CacheItemState.PLAYING || cacheStatus == CacheItemState.STREAMING) {
								// A playing or streaming status is left alone only on the current
								// track of the active playlist. Every other such item is marked
								// stopped.
								if (!isPlaylistActive || !isCurrentTrack) {
									radio.cacheService.setState(uri, CacheItemState.STOPPED);
									changed = true;
								}
							}
						}
						
						// Update status for current track
						if (isPlaylistActive && isCurrentTrack) {
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.cacheService.setState(uri, CacheItemState.STREAMING);
								} else {
									radio.cacheService.setState(uri, CacheItemState.PLAYING);
								}
								changed = true;
							} else if (radio.audioService.isPaused()) {
								radio.cacheService.setState(uri, CacheItemState.PAUSED);
								changed = true;
							}
						}
					}
				}
			}
		}
		// The result is boxed because the raw AsyncTask returns Object.
		return new Boolean(changed);
	}

	protected final void onPostExecute(Object result) {
		boolean refreshNeeded = ((Boolean) result).booleanValue();
		// A cancelled task never touches the adapter, even if it changed some statuses.
		if (!isCancelled() && refreshNeeded) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	Radio40246 radio;
}
