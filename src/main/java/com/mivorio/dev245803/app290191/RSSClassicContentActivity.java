/*
 * Shows a channel's stored items in a ViewPager, from a FeedItemsProvider cursor ordered by _id.
 * Without a CHANNEL_ID extra, channelId stays 0. The activity then registers for the
 * FEED_PROCESSED broadcast and starts RssService on the configured feed URL for that channel. Each
 * broadcast re-queries and hands the new cursor to the adapter. Only this case registers the
 * receiver, so onDestroy checks the same extra before unregistering.
 */
package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Pages through the stored items of a channel. Started with no channel, it fetches its configured
 * feed (kept as channel 0) and shows the items once the feed is processed.
 */
public class RSSClassicContentActivity extends SherlockFragmentActivity {

    LinkAction displayOption = LinkAction.SHOW_RSS_CONTENT;
    private long channelId;
    private RssPagerAdapter adapter;
    private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A fresh query replaces the adapter's cursor, so items the service stored appear.
            adapter.swapCursor(queryItems());
        }
    };

    /** The item's full content when it has one, else its summary. */
    static String getDescription(Cursor cursor) {
        String encoded = cursor.getString(cursor.getColumnIndexOrThrow("encoded"));
        // A null or empty "encoded" column falls back to "description". getColumnIndexOrThrow
        // throws IllegalArgumentException when the cursor lacks either column.
        return encoded != null && !encoded.equals("") ? encoded : cursor.getString(cursor.getColumnIndexOrThrow("description"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rss_classic_content);
        channelId = getIntent().getLongExtra("CHANNEL_ID", 0);
        adapter = new RssPagerAdapter(this, this, getSupportFragmentManager(), queryItems());
        ((ViewPager) findViewById(R.id.rss_pager)).setAdapter(adapter);
        if (!getIntent().hasExtra("CHANNEL_ID")) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app290191.intent.action.FEED_PROCESSED");
            // An intent matches only if each of its categories is in the filter, so this lets
            // broadcasts carrying DEFAULT through.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(feedReceiver, filter);
            Intent intent = new Intent(this, RssService.class);
            intent.putExtra("URL", getString(R.string.rss_feed_url));
            intent.putExtra("CHANNEL_ID", channelId);
            intent.putExtra("MEDIA_SUPPORT", true);
            startService(intent);
        }
    }

    @Override
    protected void onDestroy() {
        if (!getIntent().hasExtra("CHANNEL_ID")) {
            unregisterReceiver(feedReceiver);
        }
        adapter.swapCursor(null);
        super.onDestroy();
    }

    private Cursor queryItems() {
        // The channel id is passed as a bound "?" argument, as a string.
        return getContentResolver().query(FeedItemsProvider.CONTENT_URI, null, FeedItemsProvider.CHANNEL_ID + "=?",
                new String[] {String.valueOf(channelId)}, "_id");
    }
}
