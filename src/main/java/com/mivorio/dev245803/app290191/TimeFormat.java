/*
 * Formats milliseconds as minutes and two-digit seconds.
 */
package com.mivorio.dev245803.app290191;

final class TimeFormat {

	private TimeFormat() {
	}

	/** Milliseconds as m:ss, e.g. 75000 gives "1:15". */
	static String format(int millis) {
		// Integer division drops the rest, so 1999 gives 1 second.
		int seconds = millis / 1000;
		return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
	}
}
