package com.mivorio.dev245803.app290191;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset through MediaMetadataRetriever; gives null when they can't be read.
 */
final class AssetTrackTask extends TrackInfoTask<AssetFileDescriptor, ItemInfo> {
	private final ItemInfoCallback callback;

	AssetTrackTask(ItemInfoCallback callback) {
		this.callback = callback;
	}

	@Override
	protected ItemInfo doInBackground(AssetFileDescriptor... afds) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(afds[0].getFileDescriptor(), afds[0].getStartOffset(), afds[0].getLength());
			return ItemInfo.read(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				retriever.release();
				afds[0].close();
			} catch (IOException e) {
				// closing is all that is left to do
			}
		}
	}

	@Override
	protected void onPostExecute(ItemInfo itemInfo) {
		callback.onItemInfo(itemInfo);
	}
}
