package com.mivorio.dev245803.app290191;

/**
 * The owner of RssItems.
 */
interface RssFeedHost {
}
