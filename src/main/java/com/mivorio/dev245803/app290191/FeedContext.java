package com.mivorio.dev245803.app290191;

import android.content.ContentResolver;
import android.content.ContentValues;

/**
 * Collects the values of the item being parsed and stores each finished item for the channel.
 */
final class FeedContext {

    /** The current item's thumbnail, "" until a rule sets one. */
    String thumb = "";

    private final ContentResolver resolver;
    private final long channelId;
    private final boolean media;
    private ContentValues values = null;
    private boolean cleared = false;

    FeedContext(ContentResolver resolver, long channelId, boolean media) {
        this.resolver = resolver;
        this.channelId = channelId;
        this.media = media;
    }

    /** Values outside an item (the channel's own) are not kept. */
    void put(String key, String value) {
        if (values == null) return;
        values.put(key, value);
        if ("thumb".equals(key)) thumb = value;
    }

    void startItem() {
        values = new ContentValues();
        thumb = "";
    }

    /** The first stored item replaces the channel's earlier items. */
    void endItem() {
        String[] channel = new String[] {String.valueOf(channelId)};
        if (!cleared) {
            resolver.delete(FeedItemsProvider.CONTENT_URI, FeedItemsProvider.CHANNEL_ID + "=?", channel);
            cleared = true;
        }
        if (!values.containsKey("pubdate")) values.put("pubdate", values.getAsString("updated"));
        // Thumbnails and media links are stored only for feeds read with media support.
        if (!media) {
            values.remove("thumb");
            values.remove("media_link");
        }
        values.put(FeedItemsProvider.CHANNEL_ID, channelId);
        resolver.insert(FeedItemsProvider.CONTENT_URI, values);
        values = null;
    }
}
