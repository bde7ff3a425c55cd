package com.mivorio.dev245803.app290191;

/** How a playlist came to be: AUTOMATIC for one built from the app's resources. */
enum PlaylistSource {
	AUTOMATIC
}
