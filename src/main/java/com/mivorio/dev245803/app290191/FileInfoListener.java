/*
 * Fills the radio screen's track-info fields from an audio item and the tags read for it, leaving
 * the SHOUTcast field empty, then closes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev245803.app290191;

final class FileInfoListener implements ItemInfoCallback {

	FileInfoListener(Radio40248 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onItemInfo(ItemInfo itemInfo) {
		radio.removeDialog(3);
		Radio40248.clearTrackInfoItem(radio);
		// Title and description come from the item itself, not from the tags, so they are filled
		// even when itemInfo is null.
		radio.trackInfoTitle = item.getTitle();

		// A null info leaves artist, album and year empty.
		if (itemInfo != null) {
			radio.trackInfoArtist = itemInfo.getArtist();
			radio.trackInfoAlbum = itemInfo.getAlbum();
			radio.trackInfoYear = itemInfo.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio40248.clearTrackInfoScrollY(radio);
		radio.showingTrackInfo = true;
		Radio40248.clearTrackInfoTask(radio);
		radio.showDialog(2);
	}

	final AudioItem item;
	final Radio40248 radio;
}
