package com.mivorio.dev245803.app290191;

/**
 * Station status of a SHOUTcast server, as its /7.html page gives it:
 * current listeners, status, peak, max, unique listeners, bitrate, song title.
 */
final class StreamInfo {
	private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int status;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String description;

	private StreamInfo(int currentListeners, int status, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String description) {
		this.currentListeners = currentListeners;
		this.status = status;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.description = description;
	}

	/** The shared instance that stands for a status that could not be read. */
	static StreamInfo empty() {
		return EMPTY;
	}

	// The page's body is "cur,status,peak,max,unique,bitrate,song title"; the title may hold commas.
	static StreamInfo parse(String page) {
		String[] parts = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (parts.length < 6) {
			return EMPTY;
		}
		try {
			return new StreamInfo(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
					Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()),
					Integer.parseInt(parts[4].trim()), Integer.parseInt(parts[5].trim()),
					parts.length > 6 ? parts[6].trim() : "");
		} catch (NumberFormatException e) {
			return EMPTY;
		}
	}

	int getCurrentListeners() {
		return currentListeners;
	}

	int getStatus() {
		return status;
	}

	int getPeakListeners() {
		return peakListeners;
	}

	int getMaxListeners() {
		return maxListeners;
	}

	int getUniqueListeners() {
		return uniqueListeners;
	}

	int getBitrate() {
		return bitrate;
	}

	/** The song title now playing, "" when the server gives none. */
	String getDescription() {
		return description;
	}
}
