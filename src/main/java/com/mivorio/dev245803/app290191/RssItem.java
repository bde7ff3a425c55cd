/*
 * Mutable record of one feed entry's text fields and its position. Each string starts empty rather
 * than null, and the index starts at zero.
 */
package com.mivorio.dev245803.app290191;

final class RssItem {
    final RssFeedHost host;
    String title;
    String link;
    String description;
    String pubdate;
    String author;
    String category;
    int index;

    private RssItem(RssFeedHost host) {
        this.title = "";
        this.link = "";
        this.description = "";
        this.pubdate = "";
        this.author = "";
        this.category = "";
        this.index = 0;
        this.host = host;
    }

    RssItem(RssFeedHost host, byte unused) {
        this(host);
    }
}
