/*
 * Builds one article fragment per cursor row for a pager. It reads the title, link and pubdate
 * columns, takes the description from the activity's helper and passes along the activity's
 * display option.
 */
package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Date;

public final class RssPagerAdapter extends CursorFragmentAdapter {
    final RSSClassicContentActivity activity;

    public RssPagerAdapter(RSSClassicContentActivity activity, Context ctx, FragmentManager fragmentManager, Cursor cursor) {
        super(ctx, fragmentManager, cursor);
        this.activity = activity;
    }

    @Override
    public final Fragment getItem(Context ctx, Cursor cursor) {
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        String description = RSSClassicContentActivity.getDescription(cursor);
        String date = "";
        String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
        // A null or empty pubdate, or one that parses to null, leaves the date as an empty string;
        // otherwise the date is formatted with the current time as reference.
        if (pubDate != null && !pubDate.equals("")) {
            Date parsedDate = RssDateFormatter.parse(pubDate);
            Date currentDate = new Date();
            date = parsedDate != null ? RssDateFormatter.format(ctx, parsedDate, currentDate) : "";
        }
        return RSSContentFragment.newInstance(title, link, description, date, this.activity.displayOption);
    }
}
