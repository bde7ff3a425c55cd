/*
 * Receives item info after a track-info lookup, closes the progress dialog, fills the screen's
 * track-info fields and opens the track-info dialog.
 */
package com.mivorio.dev245803.app290191;

final class PlaylistLoadCallback implements ItemInfoCallback {
	final Radio40246 owner;
	final AudioItem item;

	PlaylistLoadCallback(Radio40246 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onItemInfo(ItemInfo itemInfo) {
		owner.removeDialog(Radio40246.DIALOG_GETTING_TRACK_INFO);
		Radio40246.clearTrackInfoItem(owner);
		owner.trackInfoTitle = item.getTitle();
		// A null result still shows the dialog, with artist, album and year blank and the title
		// and description taken from the item.
		if (itemInfo != null) {
			owner.trackInfoArtist = itemInfo.getArtist();
			owner.trackInfoAlbum = itemInfo.getAlbum();
			owner.trackInfoYear = itemInfo.getYear();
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
		// Shown only after every field and the flag have been set.
		owner.showDialog(Radio40246.DIALOG_TRACK_INFO);
	}
}
