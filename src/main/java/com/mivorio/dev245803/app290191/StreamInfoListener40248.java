/*
 * Receives stream status for an item and fills the Radio40248 track info fields. It removes dialog
 * 3 and then shows dialog 2. Null or empty info gives the plain item title and no status text.
 * Otherwise the title gains the stream description and trackInfoShoutcast gets a multi-line status
 * summary. Artist, album and year always end up blank.
 */
package com.mivorio.dev245803.app290191;

final class StreamInfoListener40248 implements StatusCallback {

	StreamInfoListener40248(Radio40248 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onStreamInfo(StreamInfo streamInfo) {
		radio.removeDialog(3);
		Radio40248.clearTrackInfoItem(radio);

		// Only the exact object from StreamInfo.empty() counts as empty here.
		if (streamInfo == null || streamInfo == StreamInfo.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		} else {
			String line_sep = System.getProperty("line.separator");
			
			// Example: title "Jazz" with description "Live" becomes "Jazz", two line separators,
			// then "Live".
			if (streamInfo.getDescription().length() > 0) {
				radio.trackInfoTitle = item.getTitle()
						+ line_sep
						+ line_sep
						+ streamInfo.getDescription();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			
			// Status 0 reads as offline and any other value as online.
			radio.trackInfoShoutcast = (streamInfo.getStatus() == 0 ? "Status: offline"
					: "Status: online")
					+ line_sep
					+ "Current Listeners: "
					+ streamInfo.getCurrentListeners()
					+ " ("
					+ streamInfo.getUniqueListeners()
					+ " unique)"
					+ line_sep
					+ "Peak Listeners: "
					+ streamInfo.getPeakListeners()
					+ line_sep
					+ "Max Listeners: "
					+ streamInfo.getMaxListeners()
					+ line_sep
					+ "Bitrate: " + streamInfo.getBitrate();
		}
		
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		Radio40248.clearTrackInfoScrollY(radio);
		radio.showingTrackInfo = true;
		// The pending task reference is cleared before the dialog is shown.
		Radio40248.clearTrackInfoTask(radio);
		radio.showDialog(2);
	}

	final AudioItem item;
	final Radio40248 radio;
}
