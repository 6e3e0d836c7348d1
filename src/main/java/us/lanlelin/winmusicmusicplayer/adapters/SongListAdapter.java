/*
 * Shows genre entries as rows or grid cells, each with its name, a song count and optional
 * artwork, and filters them by name. The constructor reads settings once: whether to load artwork,
 * whether to tint rows from the artwork's palette, and which of four layouts to inflate. For each
 * row, getView starts a Picasso load keyed by the genre id. Its callback picks a muted swatch from
 * the image and colors the text background and both text lines with it, or uses fixed colors from
 * ArtworkLoader when no swatch fits or tinting is off. visibleSongs backs every position-based
 * method and is replaced by each filter result, while allSongs holds the snapshot that filters
 * search.
 */
package us.lanlelin.winmusicmusicplayer.adapters;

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
import us.lanlelin.winmusicmusicplayer.listeners.PlaylistClickListener;
import us.lanlelin.winmusicmusicplayer.model.GenreEntry;
import us.lanlelin.winmusicmusicplayer.helpers.ArtworkLoader;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;

/**
 * Adapter which displays a list of Genres
 */
public final class SongListAdapter extends BaseAdapter implements Filterable{

    private final LayoutInflater inflater;
    PlaylistClickListener      listener;

    /**
     * Null until the first filter pass copies visibleSongs into it.
     */
    private List<GenreEntry> allSongs;
    private List<GenreEntry> visibleSongs;
    private Picasso picasso;
    /**
     * Read at construction and again by refreshPaletteSetting; it decides whether swatch colors
     * are applied.
     */
    private boolean paletteColors = false;
    /**
     * Read only at construction; when false, getView starts no image load.
     */
    private boolean showAlbumArt = false;
    private int layoutId;

    public SongListAdapter(List<GenreEntry> songs, LayoutInflater inflater,PlaylistClickListener listener) {
        visibleSongs = songs;
        this.inflater = inflater;
        this.listener = listener;
        showAlbumArt = Settings2.isLoadAlbumArt();
        paletteColors = Settings2.isUseEnabled();
        picasso = PicassoProvider.getPicasso();

        // A true result for the "genre_layout" key selects the list layouts and false selects the
        // grid layouts, each then split by theme.
        if(Settings2.isAscending("genre_layout"))
        {
            if (MainActivity.isDarkTheme()) {
                layoutId = R.layout.list_item_normal_dark;
            } else {
                layoutId = R.layout.list_item_normal;
            }
        }
        else
        {
            if (MainActivity.isDarkTheme()) {
                layoutId = R.layout.grid_items_normal_dark;
            } else {
                layoutId = R.layout.grid_items_normal;
            }
        }
    }

    /**
     * Rereads only the tint setting and rebinds the visible rows so they pick it up; the artwork
     * and layout settings stay as they were read at construction.
     */
    public final void refreshPaletteSetting() {
        paletteColors = Settings2.isUseEnabled();
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        SongViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
            holder = new SongViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.line_one);
            holder.artistView = (TextView) convertView.findViewById(R.id.line_two);
            holder.albumArtView = (ImageView) convertView.findViewById(R.id.albumart);
            holder.optionsButton = (ImageButton) convertView.findViewById(R.id.optionbutton);
            holder.backgroundView = convertView.findViewById(R.id.text_background);
            convertView.setTag(holder);
        } else {
            holder = (SongViewHolder) convertView.getTag();
        }
        final GenreEntry song = visibleSongs.get(position);
        // A count of 5 gives "5 Songs"; counts of 1 or below use "Song".
        final String line2 = song.getCount() > 1 ? "Songs" : "Song";
        final String songCount = String.format("%d %s", song.getCount(), line2);


        holder.titleView.setText(song.getName());
        holder.artistView.setText(songCount);

        // Set again on each bind so that a recycled row reports its current genre; the final song
        // is captured directly.
        holder.optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                listener.onPlaylistAction(view, song);
            }
        });



        // The artwork URI is the genre id after a fixed prefix: id 42 gives "combine:1;42".
        String genreUri = "combine:1;" + Long.toString(song.getId());

        if (showAlbumArt) {
            SongViewHolder holderRef = holder;
            // The default artwork shows while loading and on error. Tagging the request with the
            // row's Context lets Picasso pause, resume or cancel this load together with other
            // loads under the same tag.
            picasso.load(genreUri)
                    .error(ArtworkLoader.getDefaultArtwork())
                    .tag(convertView.getContext())
                    .placeholder(ArtworkLoader.getDefaultArtwork())
                    .transform(PaletteTransformation.getInstance())
                    .into(holder.albumArtView, new PaletteTransformation.PaletteCallback(holder.albumArtView) {

                        @Override
                        public void onError() {
                            // On failure, if ArtworkLoader's letter option is on, the error
                            // artwork is replaced by a drawable built from the title text already
                            // set on the row.
                            if(ArtworkLoader.useLetterPlaceholder)
                                holderRef.albumArtView.setImageDrawable(ArtworkLoader.getLetterDrawable(holderRef.titleView.getText().toString()));
                        }

                        @Override
                        protected void onPalette(Palette palette) {
                            // A null palette leaves the row's current colors unchanged.
                            if (palette != null) {

                                Palette.Swatch mutedSwatch;

                                // The dark theme prefers the dark muted swatch and the light theme
                                // the light muted one; if the image has neither, the plain muted
                                // swatch is tried.
                                if (MainActivity.isDarkTheme()) {
                                    mutedSwatch = palette.getDarkMutedSwatch();
                                } else {
                                    mutedSwatch = palette.getLightMutedSwatch();
                                }

                                if (mutedSwatch == null) {
                                    mutedSwatch = palette.getMutedSwatch();
                                }

                                // Swatch colors apply only when tinting is on: the background gets
                                // the swatch RGB and both text lines get its title text color.
                                if ((mutedSwatch != null) && paletteColors) {
                                    try {
                                        final int textColor = mutedSwatch.getTitleTextColor();

                                        holderRef.backgroundView.setBackgroundColor(mutedSwatch.getRgb());
                                        holderRef.artistView.setTextColor(textColor);
                                        holderRef.titleView.setTextColor(textColor);

                                    } catch (IllegalArgumentException | IllegalStateException e) {
                                        // Swatch colors could not be read; keep the current colors.
                                    }
                                } else {
                                    // Otherwise fixed colors from ArtworkLoader.paletteColors are
                                    // used, which needs at least four entries. The light theme
                                    // uses index 0 for the background, 3 for the title and 2 for
                                    // the count line; the dark theme uses 2, 1 and 0.
                                    if (!MainActivity.isDarkTheme()) {
                                        holderRef.backgroundView.setBackgroundColor(ArtworkLoader.paletteColors[0]);
                                        holderRef.titleView.setTextColor(ArtworkLoader.paletteColors[3]);
                                        holderRef.artistView.setTextColor(ArtworkLoader.paletteColors[2]);

                                    } else {
                                        holderRef.backgroundView.setBackgroundColor(ArtworkLoader.paletteColors[2]);
                                        holderRef.titleView.setTextColor(ArtworkLoader.paletteColors[1]);
                                        holderRef.artistView.setTextColor(ArtworkLoader.paletteColors[0]);

                                    }
                                }

                            }

                        }


                    });
        }
        return convertView;
    }

    /**
     * A Picasso Target that shows a loaded bitmap and applies the same swatch choice and fallback
     * colors as the callback in getView. On failure, or before loading, it shows the drawable
     * Picasso passes in. As an inner class it reads the adapter's paletteColors setting.
     */
    final class SongViewHolder implements Target {
        TextView titleView;
        TextView artistView;
        ImageView albumArtView;
        View backgroundView;
        ImageButton optionsButton;

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            albumArtView.setImageBitmap(bitmap);

            // Here the palette comes from PaletteTransformation for this bitmap; a null palette
            // skips all recoloring.
            Palette palette = PaletteTransformation.getPalette(bitmap);
            if (palette != null) {

                Palette.Swatch mutedSwatch;

                if (MainActivity.isDarkTheme()) {
                    mutedSwatch = palette.getDarkMutedSwatch();
                } else {
                    mutedSwatch = palette.getLightMutedSwatch();
                }

                if (mutedSwatch == null) {
                    mutedSwatch = palette.getMutedSwatch();
                }

                if ((mutedSwatch != null) && paletteColors) {

                    try {
                        final int textColor = mutedSwatch.getTitleTextColor();

                        backgroundView.setBackgroundColor(mutedSwatch.getRgb());
                        artistView.setTextColor(textColor);
                        titleView.setTextColor(textColor);


                    } catch (IllegalArgumentException | IllegalStateException e) {
                        // Swatch colors could not be read; keep the current colors.
                    }
                } else {
                    if (!MainActivity.isDarkTheme()) {
                        backgroundView.setBackgroundColor(ArtworkLoader.paletteColors[0]);
                        titleView.setTextColor(ArtworkLoader.paletteColors[3]);
                        artistView.setTextColor(ArtworkLoader.paletteColors[2]);

                    } else {
                        backgroundView.setBackgroundColor(ArtworkLoader.paletteColors[2]);
                        titleView.setTextColor(ArtworkLoader.paletteColors[1]);
                        artistView.setTextColor(ArtworkLoader.paletteColors[0]);

                    }
                }

            }

        }

        @Override
        public void onBitmapFailed(Drawable drawable) {
            albumArtView.setImageDrawable(drawable);
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
            albumArtView.setImageDrawable(drawable);
        }
    }



    public final long getItemId(int which) {
        // Item ids are genre ids, not positions.
        return visibleSongs.get(which).getId();
    }

    /**
     * @param which The position of the item to return
     * @return The song data stored at the given position
     */
    public final GenreEntry getSong(int which) {
        return visibleSongs.get(which);
    }

    public final int getCount() {
        return visibleSongs.size();
    }


    /** Clears the ListView of all songs */
    public final void clearSongs() {
        // Empties the list now shown, which before any filter is the list given to the
        // constructor.
        visibleSongs.clear();
        notifyDataSetChanged();
    }

    @Override
    public final Object getItem(int i) {
        return getSong(i);
    }


    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Runs on the UI thread after performFiltering completes on a worker thread; the
                // cast holds because each branch stores a List of GenreEntry.
                visibleSongs = (List<GenreEntry>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {

                // Holds the results of a filtering operation in values
                FilterResults results = new FilterResults();
                List<GenreEntry> FilteredArrayNames = new ArrayList<>();

                // Perform filtering operation
                if (allSongs == null) {
                    // The snapshot is taken once, and every later query, empty or not, is answered
                    // from it, so entries added to visibleSongs afterwards never appear in
                    // results.
                    allSongs = new ArrayList<>(visibleSongs);

                }

                // An empty or null query returns every entry in the snapshot, as a copy that
                // clearSongs can empty without losing the snapshot.
                if (constraint == null || constraint.length() == 0) {

                    results.count = allSongs.size();
                    results.values = new ArrayList<>(allSongs);
                } else {
                    // A case-insensitive substring match on the name: "rock" keeps "Rock" and
                    // "Punk Rock" but drops "Jazz".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < allSongs.size(); i++) {
                        GenreEntry data = allSongs.get(i);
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
