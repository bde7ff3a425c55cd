/*
 * Feeds a list view one row per track of a Playlist, reusing recycled rows; setPlaylist swaps the
 * list and refreshes the view. With a null playlist getCount is 0, so the list asks getView for no
 * rows.
 */
package com.mivorio.dev245803.app290191;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/** The rows of a radio screen's list: each track's title, the current track in bold. */
final class PlaylistAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int rowLayoutResId;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayoutResId) {
		this.inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayoutResId = rowLayoutResId;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when tracks move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView : inflater.inflate(rowLayoutResId, parent, false);
		TextView text = (TextView) row.findViewById(android.R.id.text1);
		AudioItem item = playlist.getItem(position);
		String title = item.getTitle();
		// A track with a null or empty title shows its URI instead.
		text.setText(title != null && title.length() > 0 ? title : item.getUri());
		// Both styles are set, since a recycled row may still be bold from the track it showed
		// before.
		text.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
		return row;
	}
}
