package com.mivorio.dev245803.app290191;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote audio file through MediaMetadataRetriever; gives null when they
 * can't be read.
 */
final class UrlTrackTask extends TrackInfoTask<String, ItemInfo> {
	private final ItemInfoCallback callback;

	UrlTrackTask(ItemInfoCallback callback) {
		this.callback = callback;
	}

	@Override
	protected ItemInfo doInBackground(String... uris) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(uris[0], new HashMap<String, String>());
			return ItemInfo.read(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
			} catch (IOException e) {
				// nothing left to free
			}
		}
	}

	@Override
	protected void onPostExecute(ItemInfo itemInfo) {
		callback.onItemInfo(itemInfo);
	}
}
