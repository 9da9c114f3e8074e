/*
 * Adapts a Playlist to a list view. Each row is inflated from the given layout or recycled, filled
 * from the item at its position, and marked selected when that position is the playlist's current
 * index. setPlaylist swaps the source and makes the list redraw.
 */
package com.mivorio.dev130378.app269106;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a playlist's tracks in a list. The row layout shows the title in @android:id/text1 and
 * the description in @android:id/text2 (either may be left out); the current track's row is
 * selected.
 */
public final class PlaylistAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayoutId;
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayoutId) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayoutId = rowLayoutId;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null playlist shows as an empty list.
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a row, not a track, and changes meaning after a
        // playlist swap.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old text and selection until every field is set again below.
        View row = convertView != null ? convertView : inflater.inflate(rowLayoutId, parent, false);
        AudioItem item = getItem(position);
        TextView title = (TextView) row.findViewById(android.R.id.text1);
        if (title != null) {
            title.setText(item.getTitle());
        }
        TextView description = (TextView) row.findViewById(android.R.id.text2);
        if (description != null) {
            description.setText(item.getDescription());
        }
        row.setSelected(playlist.isCurrentIndex(position));
        return row;
    }
}
