/*
 * Receives stream status for an item, closes the progress dialog and fills the track-info fields
 * before showing the dialog. A missing or empty result gives just the item title. Otherwise the
 * title gains the stream description and a multi-line status block is built.
 */
package com.mivorio.dev245803.app290191;

final class TrackInfoCallback implements StatusCallback {
	final Radio40246 owner;
	final AudioItem item;

	TrackInfoCallback(Radio40246 owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onStreamInfo(StreamInfo streamInfo) {
		owner.removeDialog(Radio40246.DIALOG_GETTING_TRACK_INFO);
		Radio40246.clearTrackInfoItem(owner);
		// empty() is compared by reference, so only that exact object counts as empty.
		if ((streamInfo == null) || (streamInfo == StreamInfo.empty())) {
			owner.trackInfoTitle = item.getTitle();
			owner.trackInfoShoutcast = "";
		} else {
			String lineSeparator = System.getProperty("line.separator");
			// Example: title Night Mix and description Live set give Night Mix, two line
			// separators, then Live set; an empty description keeps the plain title.
			if (streamInfo.getDescription().length() > 0)
				owner.trackInfoTitle = (new StringBuilder()).append(item.getTitle()).append(lineSeparator).append(lineSeparator).append(streamInfo.getDescription()).toString();
			else
				owner.trackInfoTitle = item.getTitle();
			// Status 0 prints offline and any other value prints online, followed by the listener
			// counts and bitrate, one per line.
			owner.trackInfoShoutcast = (new StringBuilder())
					.append(streamInfo.getStatus() == 0 ? "Status: offline" : "Status: online").append(lineSeparator).append("Current Listeners: ")
					.append(streamInfo.getCurrentListeners()).append(" (").append(streamInfo.getUniqueListeners()).append(" unique)").append(lineSeparator).append("Peak Listeners: ")
					.append(streamInfo.getPeakListeners()).append(lineSeparator).append("Max Listeners: ").append(streamInfo.getMaxListeners()).append(lineSeparator).append("Bitrate: ")
					.append(streamInfo.getBitrate()).toString();
		}
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoDescription = item.getDescription();
		Radio40246.clearTrackInfoScrollY(owner);
		owner.showingTrackInfo = true;
		Radio40246.clearTrackInfoTask(owner);
		owner.showDialog(Radio40246.DIALOG_TRACK_INFO);
	}
}
