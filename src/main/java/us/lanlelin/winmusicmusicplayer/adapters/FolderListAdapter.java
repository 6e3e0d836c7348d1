/*
 * Shows files and folders as rows with a name, a description line, an icon chosen by type and an
 * options button, using a card or plain layout picked at construction. The description for each
 * row comes from MusicUtils.fileDescriptions, indexed by the file's place in the unfiltered list.
 * The filter snapshots the list on its first run, then shows the files whose names contain the
 * query, ignoring case.
 */
package us.lanlelin.winmusicmusicplayer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;
import us.lanlelin.winmusicmusicplayer.listeners.FileClickListener;

public final class FolderListAdapter extends BaseAdapter implements Filterable {

    /**
     * The list currently shown; publishResults replaces it with each filter result.
     */
    private List<File> files;
    /**
     * Null until the first filter run; once set, it also drives the description lookup in getView.
     */
    private List<File> filesBackup;

    private final LayoutInflater inflater;
    private FileClickListener fileOptionsListener;
    private int layoutRes;
    private boolean cardLayout = true;

    public FolderListAdapter(List<File> files, LayoutInflater inflater, FileClickListener fileOptionsListener) {
        this.files = files;
        this.inflater = inflater;
        this.fileOptionsListener = fileOptionsListener;
        // The card setting and the theme are read once, so changing either needs a new adapter.
        cardLayout = Settings2.isUseCardList();

        if (!cardLayout)
            layoutRes = MainActivity.isDarkTheme() ? R.layout.folder_list_item_dark : R.layout.folder_list_item;
        else
            layoutRes = MainActivity.isDarkTheme() ? R.layout.folder_card_list_item_dark : R.layout.folder_card_list_item;

    }

    /**
     * Creates a new list item
     *
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        FileViewHolder holder;
        if (convertView == null) {
            // Each new row gets a holder kept in its tag; recycled rows reuse it.
            convertView = inflater.inflate(layoutRes, null);

            holder = new FileViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.line_one);
            holder.details = (TextView) convertView.findViewById(R.id.line_two);
            holder.icon = (ImageView) convertView.findViewById(R.id.albumart);
            holder.optionButton = (ImageButton) convertView
                    .findViewById(R.id.optionbutton);

            convertView.setTag(holder);
        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        final File file = files.get(position);

        holder.name.setText(file.getName());
        // The shared descriptions run parallel to the unfiltered list, so a filtered row looks up
        // its file's place there.
        holder.details.setText(MusicUtils.fileDescriptions.get(filesBackup == null ? position : filesBackup.indexOf(file)));

        // Folders get the folder icon and regular files an icon by extension; a path that is
        // neither gets no icon here and keeps any icon from a recycled row.
        if (file.isDirectory())
            holder.icon.setImageResource(R.drawable.icon_folderblue);
        else if (file.isFile()) {
            // ".mp3" and ".wav" endings, in any case, get the music artwork.
            if (file.getName().toLowerCase().endsWith(".mp3") || file.getName().toLowerCase().endsWith(".wav"))
                holder.icon.setImageResource(R.drawable.default_artwork);

            else
                holder.icon.setImageResource(R.drawable.icon_default);
        }

        // The file is looked up when the click happens, so it comes from the list shown at that
        // moment rather than the one present when the row was bound.
        holder.optionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                fileOptionsListener.onFileAction(v, files.get(position), position);
            }
        });


        return convertView;
    }

    /**
     * Removes all the files
     */
    public final void clear() {
        files.clear();
        notifyDataSetChanged();
    }

    @Override
    public final Object getItem(final int position) {
        return getFile(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The row id is the file's modification time, so two files modified at the same moment
        // share an id and a missing file gives 0.
        return files.get(position).lastModified();
    }

    public final File getFile(final int index) {
        return files.get(index);
    }

    @Override
    public final int getCount() {
        return files.size();
    }

    final class FileViewHolder {
        TextView name;
        TextView details;
        ImageView icon;
        ImageButton optionButton;
    }

    @Override
    public final android.widget.Filter getFilter() {
        return new android.widget.Filter() {

            @Override
            protected final void publishResults(CharSequence constraint, android.widget.Filter.FilterResults results) {

                files = (List<File>) results.values;
                notifyDataSetChanged();

            }

            @Override
            protected final android.widget.Filter.FilterResults performFiltering(CharSequence constraint) {

                final android.widget.Filter.FilterResults results = new android.widget.Filter.FilterResults();
                final List<File> FilteredArrList = new ArrayList<>();

                // From here on, description lookups use the file's index in this snapshot rather
                // than the row position.
                if (filesBackup == null) {
                    filesBackup = new ArrayList<>(files);
                }


                // A null or empty query brings back the whole snapshot.
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = filesBackup.size();
                    results.values = filesBackup;
                } else {
                    // Case is ignored on both sides, so "mix" matches "Summer_MIX.mp3".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < filesBackup.size(); i++) {
                        final File data = filesBackup.get(i);
                        if (data.getName().toLowerCase()
                                .contains(constraint.toString().toLowerCase())) {

                            FilteredArrList.add(data);
                        }
                    }

                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
    }
}
