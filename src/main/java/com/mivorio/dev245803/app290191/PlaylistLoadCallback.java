package com.mivorio.dev245803.app290191;

final class PlaylistLoadCallback implements ItemInfoCallback {
	final Radio40246 owner;
	final AudioItem item;

	PlaylistLoadCallback(Radio40246 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onItemInfo(ItemInfo iteminfo) {
		// Clears the loading state and shows the info dialog with the loaded metadata.
		owner.removeDialog(3);
		Radio40246.clearTrackInfoItem(owner);
		owner.trackInfoTitle = item.getTitle();
		// With no info, the artist, album and year are blanked so they don't carry over from a
		// previous item.
		if (iteminfo != null) {
			owner.trackInfoArtist = iteminfo.getArtist();
			owner.trackInfoAlbum = iteminfo.getAlbum();
			owner.trackInfoYear = iteminfo.getYear();
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.getDescription();
		Radio40246.clearTrackInfoScrollY(owner);
		owner.showingTrackInfo = true;
		Radio40246.clearTrackInfoTask(owner);
		owner.showDialog(2);
	}
}
