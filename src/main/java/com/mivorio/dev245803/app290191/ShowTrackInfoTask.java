/*
 * Shows the track-info dialog for an item with no extra details. It closes the progress dialog,
 * clears pending state and blanks the artist, album, year and stream fields, then sets the title
 * and description from the item.
 */
package com.mivorio.dev245803.app290191;

final class ShowTrackInfoTask implements Runnable {
	final Radio40246 owner;
	final AudioItem item;

	ShowTrackInfoTask(Radio40246 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(Radio40246.DIALOG_GETTING_TRACK_INFO);
		Radio40246.clearTrackInfoItem(owner);
		Radio40246.clearTrackInfoTask(owner);
		owner.trackInfoTitle = item.getTitle();
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.getDescription();
		Radio40246.clearTrackInfoScrollY(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(Radio40246.DIALOG_TRACK_INFO);
	}
}
