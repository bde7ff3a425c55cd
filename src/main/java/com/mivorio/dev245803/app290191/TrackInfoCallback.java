package com.mivorio.dev245803.app290191;

final class TrackInfoCallback implements StatusCallback {
	final Radio40246 owner;
	final AudioItem item;

	TrackInfoCallback(Radio40246 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo streaminfo) {
		// Closes the loading dialog before the info dialog is shown.
		owner.removeDialog(3);
		Radio40246.clearTrackInfoItem(owner);
		// A null or empty status falls back to the item's own title, with no station details.
		if ((streaminfo == null) || (streaminfo == StreamInfo.empty())) {
			owner.trackInfoTitle = item.getTitle();
			owner.trackInfoShoutcast = "";
		} else {
			String s = System.getProperty("line.separator");
			// An empty song title would leave trailing blank lines, so only the plain title is
			// shown.
			if (streaminfo.getDescription().length() > 0)
				owner.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(s).append(s).append(streaminfo.getDescription()).toString();
			else
				owner.trackInfoTitle = item.getTitle();
			// A status of 0 is shown as offline and any other value as online. Each figure goes on
			// its own line.
			owner.trackInfoShoutcast = (new StringBuilder())
					.append(streaminfo.getStatus() == 0 ? "Status: offline" : "Status: online").append(s).append("Current Listeners: ")
					.append(streaminfo.getCurrentListeners()).append(" (").append(streaminfo.getUniqueListeners()).append(" unique)").append(s).append("Peak Listeners: ")
					.append(streaminfo.getPeakListeners()).append(s).append("Max Listeners: ").append(streaminfo.getMaxListeners()).append(s).append("Bitrate: ")
					.append(streaminfo.getBitrate()).toString();
		}
		// Stream status carries no artist, album or year, so these are cleared so they don't carry
		// over from an earlier item.
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoDescription = item.getDescription();
		Radio40246.clearTrackInfoScrollY(owner);
		owner.showingTrackInfo = true;
		Radio40246.clearTrackInfoTask(owner);
		owner.showDialog(2);
	}
}
