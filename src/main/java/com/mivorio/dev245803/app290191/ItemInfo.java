package com.mivorio.dev245803.app290191;

import android.media.MediaMetadataRetriever;

/**
 * Artist, album and year tags of an audio file. A tag the file lacks is null.
 */
final class ItemInfo {
	private final String artist;
	private final String album;
	private final String year;

	ItemInfo(String artist, String album, String year) {
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	// Reads the tags of the source the retriever was given.
	static ItemInfo read(MediaMetadataRetriever retriever) {
		return new ItemInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}
}
