/*
 * Binds a list of ArtistEntry items to list or grid rows, each showing the entry's name, a count
 * subtitle, an options button and, when the album-art setting is on, artwork loaded through
 * Picasso. The constructor reads the settings once to fix the row layout and the art and color
 * flags; refresh later re-reads only the color flag. When artwork arrives, a palette taken from
 * the bitmap colors the row's text background and text, either from a muted swatch or from the
 * fixed ArtworkLoader.paletteColors. The filter copies the shown list on its first run, and later
 * searches run against that copy by case-insensitive name substring.
 */
package us.lanlelin.winmusicmusicplayer.adapters;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.graphics.Palette;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import us.lanlelin.winmusicmusicplayer.PaletteTransformation;
import us.lanlelin.winmusicmusicplayer.PicassoProvider;
import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.helpers.ArtworkLoader;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;
import us.lanlelin.winmusicmusicplayer.listeners.ArtistClickListener;
import us.lanlelin.winmusicmusicplayer.model.ArtistEntry;

public final class AlbumListAdapter extends BaseAdapter implements Filterable {

    /**
     * The list currently shown; publishResults replaces it, so after filtering it is either the
     * backup itself or a new filtered list.
     */
    private List<ArtistEntry> albums;
    /**
     * Null until the first filtering run, then a snapshot of the list as it was at that moment.
     */
    private List<ArtistEntry> albumsBackup;
    private final LayoutInflater inflater;
    private ArtistClickListener albumOptionsListener;
    private int layoutRes;
    /**
     * When true, rows take their colors from the artwork's muted swatch; when false, from the
     * fixed ArtworkLoader.paletteColors.
     */
    private boolean coloredText = false;
    private Picasso picasso;
    private boolean showArt = false;

    public AlbumListAdapter(List<ArtistEntry> theSongs, LayoutInflater inflater, ArtistClickListener albumOptionsListener) {
        albums = theSongs;
        this.inflater = inflater;
        this.albumOptionsListener = albumOptionsListener;
        // Read only here, so a changed album-art setting needs a new adapter to take effect.
        showArt = Settings2.isLoadAlbumArt();
        this.coloredText = Settings2.isUseEnabled();

        picasso = PicassoProvider.getPicasso();

        // An ascending "artist_layout" setting selects list rows; otherwise grid cells are used,
        // each in a dark or light variant.
        if (Settings2.isAscending("artist_layout")) {
            layoutRes = MainActivity.isDarkTheme() ? R.layout.list_item_normal_dark : R.layout.list_item_normal;
        } else {
            layoutRes = MainActivity.isDarkTheme() ? R.layout.grid_items_normal_dark : R.layout.grid_items_normal;
        }
    }

    /**
     * Only the color flag is re-read here; the layout and the art flag stay as the constructor set
     * them.
     */
    public void refresh() {
        this.coloredText = Settings2.isUseEnabled();
        this.notifyDataSetChanged();
    }

    /**
     * Creates a new list item
     *
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @SuppressLint("NewApi")
    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        AlbumViewHolder holder;
        // New rows get a holder stored in the view's tag, and recycled rows reuse it so the child
        // lookups run once per view.
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null);

            holder = new AlbumViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.line_one);
            holder.art = (ImageView) convertView.findViewById(R.id.albumart);
            holder.artist = (TextView) convertView.findViewById(R.id.line_two);
            holder.optionButton = (ImageButton) convertView
                    .findViewById(R.id.optionbutton);
            holder.background = convertView.findViewById(R.id.text_background);

            convertView.setTag(holder);
        } else {
            holder = (AlbumViewHolder) convertView.getTag();
        }

        final ArtistEntry album = albums.get(position);

        // A count of 1 gives "1 Album" and 3 gives "3 Albums"; since only counts above 1 are
        // plural, 0 gives "0 Album".
        final String subtitle = String.format("%s %s", album.getCount(), album.getCount() > 1 ? "Albums" : "Album");
        holder.title.setText(album.getName());
        holder.artist.setText(subtitle);

        // The listener is replaced on every bind so that a recycled row reports the entry now at
        // this position, not the one it first showed.
        holder.optionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                albumOptionsListener.onArtistAction(v, album);
            }
        });

        // The request key is the fixed prefix followed by the entry id, so id 42 gives
        // "combine:0;42".
        String artUrl = "combine:0;" + Long.toString(album.getId());
        // The anonymous callback needs a final reference to the holder.
        final AlbumViewHolder capturedHolder = holder;
        // With art turned off no request is made and the art view is left as it was.
        if (showArt) {
            // Tagging with the context lets all requests from that context be paused or cancelled
            // together; the default artwork shows while loading and on failure.
            picasso.load(artUrl)
                    .error(ArtworkLoader.getDefaultArtwork())
                    .tag(convertView.getContext())
                    .placeholder(ArtworkLoader.getDefaultArtwork())
                    .transform(PaletteTransformation.getInstance())
                    .into(holder.art, new PaletteTransformation.PaletteCallback(holder.art) {

                        @Override
                        protected void onPalette(final Palette palette) {
                            // Without a palette the row's colors are left unchanged.
                            if (palette != null) {

                                // A dark theme prefers the dark muted swatch and a light theme the
                                // light muted one, falling back to the plain muted swatch when the
                                // preferred one is missing.
                                Palette.Swatch s = MainActivity.isDarkTheme() ? palette.getDarkMutedSwatch() : palette.getLightMutedSwatch();

                                if (s == null) {
                                    s = palette.getMutedSwatch();
                                }

                                // Swatch colors are used only when a swatch exists and colored
                                // text is enabled; every other case uses the fixed colors.
                                if (s != null && coloredText) {
                                    int color = -1;
                                    // The title color is read first, so if that read throws, the
                                    // catch leaves the row's existing colors in place.
                                    try {
                                        color = s.getTitleTextColor();
                                        capturedHolder.background.setBackgroundColor(s.getRgb());
                                        capturedHolder.artist.setTextColor(color);
                                        capturedHolder.title.setTextColor(color);

                                    } catch (IllegalArgumentException | IllegalStateException exception) {
                                    }
                                } else {
                                    // Light theme: background index 0, title 3, subtitle 2. Dark
                                    // theme: background 2, title 1, subtitle 0.
                                    if (!MainActivity.isDarkTheme()) {
                                        capturedHolder.background.setBackgroundColor(ArtworkLoader.paletteColors[0]);
                                        capturedHolder.title.setTextColor(ArtworkLoader.paletteColors[3]);
                                        capturedHolder.artist.setTextColor(ArtworkLoader.paletteColors[2]);
                                    } else {
                                        capturedHolder.background.setBackgroundColor(ArtworkLoader.paletteColors[2]);
                                        capturedHolder.title.setTextColor(ArtworkLoader.paletteColors[1]);
                                        capturedHolder.artist.setTextColor(ArtworkLoader.paletteColors[0]);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError() {
                            // With letter placeholders on, the failed art is replaced by a
                            // drawable built from the row's title text; otherwise the error
                            // artwork stays.
                            if (ArtworkLoader.useLetterPlaceholder)
                                capturedHolder.art.setImageDrawable(ArtworkLoader.getLetterDrawable(capturedHolder.title.getText().toString()));
                        }
                    });
        }


        return convertView;
    }

    /**
     * Removes all the albums
     */
    public final void clear() {
        // Clears the list object in use, which is the caller's list before any filtering and may
        // be the backup after an empty search.
        albums.clear();
        notifyDataSetChanged();
    }

    @Override
    public final Object getItem(final int position) {
        return getAlbum(position);
    }

    @Override
    public final long getItemId(final int position) {
        // The row id is the entry's own id, not its position.
        return albums.get(position).getId();
    }

    public final ArtistEntry getAlbum(final int index) {
        return albums.get(index);
    }

    @Override
    public final int getCount() {
        return albums.size();
    }

    /**
     * As a Picasso Target, the holder shows a loaded bitmap and applies the same swatch-or-fixed
     * coloring as getView's callback.
     */
    final class AlbumViewHolder implements Target {
        TextView title, artist;
        ImageButton optionButton;
        ImageView art;
        View background;


        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            art.setImageBitmap(bitmap);

            final Palette palette = PaletteTransformation.getPalette(bitmap);

            if (palette != null) {

                Palette.Swatch s = MainActivity.isDarkTheme() ? palette.getDarkMutedSwatch() : palette.getLightMutedSwatch();

                if (s == null) {
                    s = palette.getMutedSwatch();
                }

                if (s != null && coloredText) {
                    int color = -1;
                    try {
                        color = s.getTitleTextColor();
                        background.setBackgroundColor(s.getRgb());
                        artist.setTextColor(color);
                        title.setTextColor(color);

                    } catch (IllegalArgumentException | IllegalStateException exception) {
                    }
                } else {
                    if (!MainActivity.isDarkTheme()) {
                        background.setBackgroundColor(ArtworkLoader.paletteColors[0]);
                        title.setTextColor(ArtworkLoader.paletteColors[3]);
                        artist.setTextColor(ArtworkLoader.paletteColors[2]);
                    } else {
                        background.setBackgroundColor(ArtworkLoader.paletteColors[2]);
                        title.setTextColor(ArtworkLoader.paletteColors[1]);
                        artist.setTextColor(ArtworkLoader.paletteColors[0]);
                    }
                }
            }


        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            // Shows whatever drawable Picasso supplies for the failure or the placeholder.
            art.setImageDrawable(drawable);
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            art.setImageDrawable(drawable);
        }
    }

    @Override
    public final Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread.
        return new Filter() {

            @Override
            protected final void publishResults(CharSequence constraint, FilterResults results) {

                // The shown list is swapped for the result; an empty search hands back the backup
                // object itself.
                albums = (List<ArtistEntry>) results.values;
                notifyDataSetChanged();

            }

            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {

                final FilterResults results = new FilterResults();
                final List<ArtistEntry> FilteredArrList = new ArrayList<>();

                // The snapshot is taken from whatever is shown at the first search, and later
                // changes to the shown list are not copied into it.
                if (albumsBackup == null) {
                    albumsBackup = new ArrayList<>(albums);
                }


                // A null or empty query restores the full snapshot.
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = albumsBackup.size();
                    results.values = albumsBackup;
                } else {
                    // The match is a case-insensitive substring, so "beat" matches "The Beatles".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < albumsBackup.size(); i++) {
                        final ArtistEntry data = albumsBackup.get(i);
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
