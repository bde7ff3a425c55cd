package com.mivorio.dev245803.app290191;

final class StreamInfoListener40247 implements StatusCallback {

	StreamInfoListener40247(Radio40247 radio, AudioItem aobj) {
		this.radio = radio;
		item = aobj;
	}

	public final void onStreamInfo(StreamInfo streaminfo) {
		radio.removeDialog(3);
		Radio40247.clearTrackInfoItem(radio);

		// A null result and the shared empty instance are handled alike: only the title is shown,
		// with no listener block.
		if (streaminfo == null || streaminfo == StreamInfo.empty()) {
			radio.infoTitle = item.getTitle();
			radio.infoShoutcast = "";
		} else {
			String line_sep = System.getProperty("line.separator");
			
			// The description is added below the title with a blank line between them, and only
			// when it is non-empty.
			if (streaminfo.getDescription().length() > 0) {
				radio.infoTitle = item.getTitle()
						+ line_sep
						+ line_sep
						+ streaminfo.getDescription();
			} else {
				radio.infoTitle = item.getTitle();
			}
			
			// A status of 0 is shown as offline and any other value as online.
			radio.infoShoutcast = (streaminfo.getStatus() == 0 ? "Status: offline"
					: "Status: online")
					+ line_sep
					+ "Current Listeners: "
					+ streaminfo.getCurrentListeners()
					+ " ("
					+ streaminfo.getUniqueListeners()
					+ " unique)"
					+ line_sep
					+ "Peak Listeners: "
					+ streaminfo.getPeakListeners()
					+ line_sep
					+ "Max Listeners: "
					+ streaminfo.getMaxListeners()
					+ line_sep
					+ "Bitrate: " + streaminfo.getBitrate();
		}
		
		radio.infoArtist = "";
		radio.infoAlbum = "";
		radio.infoYear = "";
		radio.infoDescription = item.getDescription();
		Radio40247.clearTrackInfoScrollY(radio);
		radio.showingTrackInfo = true;
		// The pending task is cleared before dialog 2 is shown, which replaces progress dialog 3.
		Radio40247.clearTrackInfoTask(radio);
		radio.showDialog(2);
	}

	final AudioItem item;
	final Radio40247 radio;
}
