/*
 * Lists playlists and lets the user filter them by name. The constructor picks the row layout once
 * from two settings, card or plain list and dark or light theme, which gives one of four layouts.
 * getView fills each row from the playlists field and sends taps on its options button to the
 * SongClickListener with that row's entry. getFilter replaces playlists with each filter result,
 * and every position-based method reads playlists, so positions follow the current filter.
 */
package us.lanlelin.winmusicmusicplayer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.listeners.SongClickListener;
import us.lanlelin.winmusicmusicplayer.model.AlbumEntry;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;

/**
 * Adapter which displays a list of playlists
 */
public final class PlaylistAdapter extends BaseAdapter implements Filterable {

    private final LayoutInflater inflater;
    private SongClickListener listener;

    boolean cardLayout = true;
    private int layoutId;

    /**
     * Backs every position-based method; it starts as the caller's list and is replaced by each
     * published filter result.
     */
    private List<AlbumEntry> playlists;
    /**
     * Null until the first filter pass copies playlists into it; every later query is answered
     * from this copy.
     */
    private List<AlbumEntry> allPlaylists;


    public PlaylistAdapter(final List<AlbumEntry> playlists, LayoutInflater inflater, SongClickListener listener) {
        this.playlists = playlists;
        this.inflater = inflater;
        this.listener = listener;

        // This replaces the field's initial true. The setting is read only here, so a change to it
        // takes effect only in a new adapter.
        cardLayout = Settings2.isUseCardList();

        if (!cardLayout) {
            if (MainActivity.isDarkTheme()) {
                layoutId = R.layout.playlist_list_item_dark;
            } else {
                layoutId = R.layout.playlist_list_item;
            }
        } else {
            if (MainActivity.isDarkTheme()) {
                layoutId = R.layout.playlist_card_list_item_dark;
            } else {
                layoutId = R.layout.playlist_card_list_item;
            }
        }
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        PlaylistViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
            holder = new PlaylistViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.line_one);
            holder.songCountView = (TextView) convertView.findViewById(R.id.line_two);
            holder.optionsButton = (ImageButton) convertView.findViewById(R.id.optionbutton);

            convertView.setTag(holder);
        } else {
            holder = (PlaylistViewHolder) convertView.getTag();
        }


        holder.titleView.setText((playlists.get(position).getName()));

        // The built-in Favourites (-1) and Last added (-2) show no song count, wherever a filter
        // puts them.
        if (playlists.get(position).getId() < 0) {
            holder.songCountView.setVisibility(View.INVISIBLE);

        } else {
            holder.songCountView.setVisibility(View.VISIBLE);
            // A count of 3 gives "3 songs"; a count of 1 gives "1 song".
            final String line2 = playlists.get(position).getCount() > 1 ? "songs" : "song";
            final String songCount = String.format("%d %s", playlists.get(position).getCount(), line2);
            holder.songCountView.setText(songCount);
        }

        // The listener is set again on every bind so that a recycled row reports its current
        // playlist; position is captured, so the click reads playlists at tap time.
        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                listener.onSongAction(view, playlists.get(position));
            }
        });


        return convertView;
    }

    static class PlaylistViewHolder {
        TextView titleView;
        TextView songCountView;
        ImageButton optionsButton;
    }

    @Override
    public final long getItemId(int which) {
        // Returns the playlist's own id rather than the position, so the built-in entries give
        // negative ids.
        return playlists.get(which).getId();
    }

    public final AlbumEntry getPlaylist(int which) {
        return playlists.get(which);
    }


    @Override
    public final int getCount() {
        return playlists.size() == 0 ? 0 : playlists.size();
    }

    @Override
    public final Object getItem(int i) {
        return getPlaylist(i);
    }

    /**
     * Empties the list now shown; before any filter that is the list passed to the constructor, so
     * the caller sees it emptied too.
     */
    public final void clearPlaylists() {
        playlists.clear();
        notifyDataSetChanged();
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // publishResults runs on the UI thread after performFiltering finishes on a worker
                // thread, so the swap and the notify happen where the list view reads the adapter.
                playlists = (List<AlbumEntry>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {

                // Holds the results of a filtering operation in values
                FilterResults results = new FilterResults();
                List<AlbumEntry> FilteredArrayNames = new ArrayList<>();

                // Perform filtering operation
                if (allPlaylists == null) {
                    allPlaylists = new ArrayList<>(playlists);

                }

                // With no query the snapshot itself is published, which brings back every
                // playlist.
                if (constraint == null || constraint.length() == 0) {

                    results.count = allPlaylists.size();
                    results.values = allPlaylists;
                } else {
                    // Matching is a case-insensitive substring test on the name: the query "mix"
                    // keeps "Road Mix" and "Mixtape" but drops "Chill".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < allPlaylists.size(); i++) {
                        AlbumEntry data = allPlaylists.get(i);
                        if (data.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            FilteredArrayNames.add(data);
                        }
                    }

                    results.count = FilteredArrayNames.size();
                    results.values = FilteredArrayNames;
                }


                return results;

            }


        };
    }
}
