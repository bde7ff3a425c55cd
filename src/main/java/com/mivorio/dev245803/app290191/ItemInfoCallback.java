package com.mivorio.dev245803.app290191;

/**
 * Receives the tags that an AssetTrackTask or UrlTrackTask read, or null when none could be read.
 */
interface ItemInfoCallback {
	void onItemInfo(ItemInfo itemInfo);
}
