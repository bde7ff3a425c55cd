package com.mivorio.dev245803.app290191;

import android.content.Context;

final class PodcastPreferences {

	private PodcastPreferences() {
	}

	/** The player type chosen in the app's preferences, STREAM when none was chosen. */
	static PlayerType getPlayerType(Context context) {
		String name = context.getSharedPreferences("com.mivorio.dev245803.app290191.AudioActivity", Context.MODE_PRIVATE)
				.getString("PLAYER_TYPE", PlayerType.STREAM.name());
		return PlayerType.valueOf(name);
	}
}
