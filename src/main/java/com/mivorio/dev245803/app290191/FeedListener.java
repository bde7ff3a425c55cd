/*
 * Callback interface that receives the parsed entry list and group list together in one call.
 */
package com.mivorio.dev245803.app290191;

import java.util.List;

public interface FeedListener {
	public void onParsed(List entries, List groups);
}
