/*
 * Receives stream status for an item and fills the Radio40247 track info fields, then shows the
 * track info dialog in place of the progress dialog. Null or empty info gives the plain item title
 * and no status text. Otherwise the title gains the stream description and infoShoutcast gets a
 * multi-line summary. Artist, album and year are always blank.
 */
package com.mivorio.dev245803.app290191;

final class StreamInfoListener40247 implements StatusCallback {

	StreamInfoListener40247(Radio40247 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}

	public final void onStreamInfo(StreamInfo streamInfo) {
		radio.removeDialog(Radio40247.TRACK_INFO_PROGRESS_DIALOG);
		Radio40247.clearTrackInfoItem(radio);

		// The identity check only matches the exact object returned by StreamInfo.empty().
		if (streamInfo == null || streamInfo == StreamInfo.empty()) {
			radio.infoTitle = item.getTitle();
			radio.infoShoutcast = "";
		} else {
			String line_sep = System.getProperty("line.separator");
			
			// Example: title "Jazz" with description "Live" becomes "Jazz", two line separators,
			// then "Live".
			if (streamInfo.getDescription().length() > 0) {
				radio.infoTitle = item.getTitle()
						+ line_sep
						+ line_sep
						+ streamInfo.getDescription();
			} else {
				radio.infoTitle = item.getTitle();
			}
			
			// A status of 0 reads as offline and any other value as online, followed by listener
			// counts and bitrate on separate lines.
			radio.infoShoutcast = (streamInfo.getStatus() == 0 ? "Status: offline"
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
		
		radio.infoArtist = "";
		radio.infoAlbum = "";
		radio.infoYear = "";
		radio.infoDescription = item.getDescription();
		Radio40247.clearTrackInfoScrollY(radio);
		radio.showingTrackInfo = true;
		// The pending task is cleared before the track info dialog is shown, which replaces the
		// progress dialog.
		Radio40247.clearTrackInfoTask(radio);
		radio.showDialog(Radio40247.TRACK_INFO_DIALOG);
	}

	final AudioItem item;
	final Radio40247 radio;
}
