package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * A page per row of a cursor.
 */
public abstract class CursorFragmentAdapter extends FragmentStatePagerAdapter {

    private final Context context;
    private Cursor cursor;

    public CursorFragmentAdapter(Context ctx, FragmentManager fragmentManager, Cursor cursor) {
        super(fragmentManager);
        context = ctx;
        this.cursor = cursor;
    }

    /** The page of the row the cursor stands on. */
    public abstract Fragment getItem(Context ctx, Cursor cursor);

    @Override
    public Fragment getItem(int position) {
        cursor.moveToPosition(position);
        return getItem(context, cursor);
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    /** Shows the rows of newCursor and closes the old cursor. */
    public void swapCursor(Cursor newCursor) {
        Cursor old = cursor;
        cursor = newCursor;
        notifyDataSetChanged();
        if (old != null) old.close();
    }
}
