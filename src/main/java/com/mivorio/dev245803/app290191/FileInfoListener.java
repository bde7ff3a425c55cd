package com.mivorio.dev245803.app290191;

final class FileInfoListener implements ItemInfoCallback {

	FileInfoListener(Radio40248 radio, AudioItem aobj) {
		this.radio = radio;
		item = aobj;
	}

	public final void onItemInfo(ItemInfo iteminfo) {
		// Dialog 3 is dropped first, then the fields are reset, so no stale values show in dialog
		// 2.
		radio.removeDialog(3);
		Radio40248.clearTrackInfoItem(radio);
		radio.trackInfoTitle = item.getTitle();

		// A null info leaves artist, album and year empty.
		if (iteminfo != null) {
			radio.trackInfoArtist = iteminfo.getArtist();
			radio.trackInfoAlbum = iteminfo.getAlbum();
			radio.trackInfoYear = iteminfo.getYear();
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
