/*
 * Shows playlist names as single-line rows and filters them by name. getView, getItem, getItemId
 * and getCount all read the playlists field, and getFilter replaces that field with each published
 * result, so positions follow the current filter. Filtering works from a copy of the list that is
 * taken on the first pass.
 */
package us.lanlelin.winmusicmusicplayer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.model.AlbumEntry;

public final class PlaylistDialogAdapter extends BaseAdapter implements Filterable {

    private final LayoutInflater inflater;


    private List<AlbumEntry> playlists;
    private List<AlbumEntry> allPlaylists;


    public PlaylistDialogAdapter(final List<AlbumEntry> playlists, LayoutInflater inflater) {
        this.playlists = playlists;
        this.inflater = inflater;

    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        PlaylistDialogViewHolder holder;
        // Recycled rows keep their holder in the view tag, so only new rows run findViewById.
        if (convertView == null) {
            // Inflated with no parent, so the layout params on the row's root element are not
            // applied from a parent.
            convertView = inflater.inflate(R.layout.playlistdailog_row, null);
            holder = new PlaylistDialogViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.curr_name);

            convertView.setTag(holder);
        } else {
            holder = (PlaylistDialogViewHolder) convertView.getTag();
        }


        holder.titleView.setText((playlists.get(position).getName()));

        return convertView;
    }

    static class PlaylistDialogViewHolder {
        TextView titleView;
    }

    @Override
    public final long getItemId(int which) {
        // The playlist id, not the position, is returned as the item id.
        return playlists.get(which).getId();
    }

    @Override
    public final Object getItem(int i) {
        return playlists.get(i);
    }


    @Override
    public final int getCount() {
        // An empty list yields 0 rows.
        return playlists.size() == 0 ? 0 : playlists.size();
    }


    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Runs on the UI thread; the cast holds because both branches of performFiltering
                // store a List of AlbumEntry.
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
                    // The snapshot is taken once, from whatever playlists holds on the first pass;
                    // all later queries, including an empty one, are answered from it.
                    allPlaylists = new ArrayList<>(playlists);

                }

                if (constraint == null || constraint.length() == 0) {

                    results.count = allPlaylists.size();
                    results.values = allPlaylists;
                } else {
                    // Both the name and the query are lowercased before the substring test, so
                    // "ROCK" matches a playlist named "Soft rock".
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
