package com.mivorio.dev245803.app290191;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist: its address, the texts shown for it and where it comes from. */
final class AudioItem implements Parcelable {

	final String uri;
	final String title;
	final String description;
	final AudioSource source;
	String album;
	String artist;
	String year;

	AudioItem(String uri, String title, String description, AudioSource source) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.source = source;
	}

	/** Stands for no track: it is the same as no other item. */
	static AudioItem empty() {
		return new AudioItem(null, null, null, AudioSource.STREAM);
	}

	/** Two items are the same track when both exist and have the same address. */
	static boolean isSame(AudioItem a, AudioItem b) {
		return a != null && b != null && a.uri != null && a.uri.equals(b.uri);
	}

	String getUri() {
		return uri;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	String getAlbum() {
		return album;
	}

	String getArtist() {
		return artist;
	}

	String getYear() {
		return year;
	}

	AudioSource getTrackType() {
		return source;
	}

	boolean isAsset() {
		return source == AudioSource.ASSET;
	}

	/** Only remote files can be downloaded into the audio cache. */
	boolean isCacheable() {
		return source == AudioSource.FILE;
	}

	/** A live stream's address is shown beside its title, so listeners can tune in. */
	boolean showsUri() {
		return source == AudioSource.STREAM;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(source.name());
		out.writeString(album);
		out.writeString(artist);
		out.writeString(year);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(),
					AudioSource.valueOf(in.readString()));
			item.album = in.readString();
			item.artist = in.readString();
			item.year = in.readString();
			return item;
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
