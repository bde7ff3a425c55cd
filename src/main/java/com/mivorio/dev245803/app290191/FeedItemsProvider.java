/*
 * Stores feed items in one table of a local SQLite database and serves queries, inserts, deletes
 * and updates on it, passing the caller's selection and arguments straight through. Every URI
 * reaches the same table; the uri argument is used only for change notification and for building
 * the returned row URI. Query cursors register for notifications on their URI and insert notifies
 * that URI, so a cursor on CONTENT_URI is told of each new item.
 */
package com.mivorio.dev245803.app290191;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The stored feed items, one row per item of a channel.
 */
public final class FeedItemsProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev245803.app290191.feeditems/items");
    public static final String CHANNEL_ID = "channel_id";
    private static final String TABLE = "feed_items";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The database file is opened lazily on the first getReadableDatabase or
        // getWritableDatabase call, which is when onCreate builds the table.
        helper = new SQLiteOpenHelper(getContext(), "feeditems.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
                        + " title TEXT, link TEXT, description TEXT, encoded TEXT, pubdate TEXT, updated TEXT,"
                        + " thumb TEXT, media_link TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.com.mivorio.dev245803.app290191.feeditem";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // For example, a new row with id 5 inserted through CONTENT_URI returns CONTENT_URI with
        // "/5" appended.
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }
}
