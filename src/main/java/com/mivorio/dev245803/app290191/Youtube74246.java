/*
 * Lists the videos that FeedItemsProvider stores under channel 1, through a cursor adapter.
 * onCreate shows the rows already stored and registers for FEED_PROCESSED. It then shows the
 * spinner and starts RssService with the feed URL, the channel and the YouTube flag. Each matching
 * broadcast calls videoReady.onAction. setDataLoaded(true) hides the spinner and swaps in a fresh
 * query. onDestroy unregisters the receiver and closes the cursor.
 */
package com.mivorio.dev245803.app290191;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * Lists the videos of the configured channel feed; a tap opens the video.
 */
public class Youtube74246 extends SherlockListActivity {

    /** The channel the feed's videos are stored under. */
    private static final long CHANNEL_ID = 1;
    private SimpleCursorAdapter adapter;
    private final VideoCallback videoReady = new VideoReadyCallback(this);
    /**
     * Every matching broadcast reaches videoReady, whatever the intent carries.
     */
    private final BroadcastReceiver feedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            videoReady.onAction();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youtube_list);
        // With flags 0 the adapter never requeries by itself, so new rows appear only when
        // setDataLoaded(true) swaps the cursor.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, queryVideos(),
                new String[] {"title"}, new int[] {android.R.id.text1}, 0);
        setListAdapter(adapter);
        IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app290191.intent.action.FEED_PROCESSED");
        // A broadcast matches when all of its categories are in this filter, so a FEED_PROCESSED
        // intent with or without the default category is received.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered before the service starts, so a broadcast from this run is not missed.
        registerReceiver(feedReceiver, filter);
        // Needs the adapter already built, because the loaded case replaces its cursor.
        setDataLoaded(false);
        Intent intent = new Intent(this, RssService.class);
        intent.putExtra("URL", getString(R.string.youtube_feed_url));
        intent.putExtra("CHANNEL_ID", CHANNEL_ID);
        intent.putExtra("YOU_TUBE_FEED", true);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(feedReceiver);
        // changeCursor closes the old cursor, and null leaves the adapter with none.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    /** Shows the loading state: the spinner until the feed is loaded, then the stored videos. */
    void setDataLoaded(boolean loaded) {
        findViewById(R.id.youtube_loading).setVisibility(loaded ? View.GONE : View.VISIBLE);
        if (loaded) {
            // Swapping closes the previous cursor, and the new query picks up the rows the feed
            // added.
            adapter.changeCursor(queryVideos());
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = (Cursor) adapter.getItem(position);
        // getItem returns the cursor moved to the tapped row. getColumnIndexOrThrow throws if the
        // rows have no link column.
        LinkOpener.open(this, cursor.getString(cursor.getColumnIndexOrThrow("link")));
    }

    private Cursor queryVideos() {
        // A null projection returns every column. The channel id is passed as the string "1", and
        // rows are ordered by _id.
        return getContentResolver().query(FeedItemsProvider.CONTENT_URI, null, FeedItemsProvider.CHANNEL_ID + "=?",
                new String[] {String.valueOf(CHANNEL_ID)}, "_id");
    }
}
