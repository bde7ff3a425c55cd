/*
 * Fills the radio's track-info fields from the item's own title and description, blanks every tag
 * field, and then shows dialog 2 after removing dialog 3.
 */
package com.mivorio.dev245803.app290191;

final class AssetInfoErrorRunnable implements Runnable {

	AssetInfoErrorRunnable(Radio40248 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void run() {
		// Shows dialog 2 with just the title and description when the asset cannot be opened.
		radio.removeDialog(3);
		Radio40248.clearTrackInfoItem(radio);
		Radio40248.clearTrackInfoTask(radio);
		radio.trackInfoTitle = item.getTitle();
		// Blank tags are set to empty strings rather than left alone, so no tag from an earlier
		// track stays on screen.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		Radio40248.clearTrackInfoScrollY(radio);
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}

	final AudioItem item;
	final Radio40248 radio;
}
