/*
 * Binds a list of TrackEntry albums to list or grid rows, with the layout and theme variant chosen
 * once at construction. Each row shows the album title, an artist and song-count subtitle, and an
 * option button that forwards to AlbumClickListener. When album art is enabled, it is loaded
 * through the shared Picasso instance with PaletteTransformation, and the cached Palette then
 * colours the row's text background and text. Filtering takes a snapshot of the unfiltered list on
 * its first run and matches album or artist names without regard to case, replacing the shown list
 * when results are published.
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
import us.lanlelin.winmusicmusicplayer.listeners.AlbumClickListener;
import us.lanlelin.winmusicmusicplayer.model.TrackEntry;
import us.lanlelin.winmusicmusicplayer.helpers.ArtworkLoader;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;

public final class AlbumAdapter extends BaseAdapter
        implements Filterable {

    /**
     * albums is the list currently shown. originalAlbums stays null until the first filter, then
     * holds a copy of albums taken at that moment, which every later query searches.
     */
    private List<TrackEntry> albums, originalAlbums;

    private Long selectedAlbumId;

    private LayoutInflater inflater;

    private AlbumClickListener clickListener;

    private int layoutId;
    /**
     * paletteEnabled decides whether a swatch may colour a row, and showAlbumArt decides whether
     * getView starts an art load at all; only paletteEnabled is reread later, by
     * refreshPaletteSetting.
     */
    boolean paletteEnabled = false, showAlbumArt = false;

    private Picasso picasso;

    public AlbumAdapter(
            List<TrackEntry> albumEntries,
            LayoutInflater inflater,
            AlbumClickListener clickListener) {
        this.albums = albumEntries;
        // -1 means no album is selected, which picks the subtitle built from getSongCount below.
        selectedAlbumId = -1L;
        this.inflater = inflater;
        this.clickListener = clickListener;
        // Read once here, so PicassoProvider.initPicasso must have run before construction
        // whenever album art is shown.
        this.picasso = PicassoProvider.getPicasso();
        this.paletteEnabled = Settings2.isUseEnabled();
        this.showAlbumArt = Settings2.isLoadAlbumArt();
        // True selects the list layout and false the grid layout, each in its dark variant under
        // the dark theme; the choice is fixed for the adapter's lifetime.
        boolean list = Settings2.isAscending("album_layout");
        if(list)
            layoutId = MainActivity.isDarkTheme() ? R.layout.list_item_normal_dark : R.layout.list_item_normal;
        else
            layoutId = MainActivity.isDarkTheme() ? R.layout.grid_items_normal_dark : R.layout.grid_items_normal;
    }

    /**
     * Rebinding every visible row restarts their art loads, so each onPalette callback runs again
     * against the new flag.
     */
    public final void refreshPaletteSetting(){
        this.paletteEnabled = Settings2.isUseEnabled();
        notifyDataSetChanged();
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is stored as the row's tag, so a recycled row reuses its looked-up views
        // instead of searching for them again.
        AlbumItemTarget holder;
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, null);
            holder = new AlbumItemTarget();
            holder.titleView = (TextView) convertView.findViewById(R.id.line_one);
            holder.artView = (ImageView) convertView.findViewById(R.id.albumart);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.line_two);
            holder.optionButton = (ImageButton) convertView.findViewById(R.id.optionbutton);
            holder.background = convertView.findViewById(R.id.text_background);

            convertView.setTag(holder);
        } else {
            holder = (AlbumItemTarget) convertView.getTag();
        }

        final TrackEntry album = albums.get(position);
        // The count is read from getSongCount when nothing is selected and from getArtistSongCount
        // otherwise; a count of 1 or less takes the singular "song".
        String subTitle = (selectedAlbumId < 0L)
                ? String.format("%s - %d %s", album.getArtist(), album.getSongCount(),
                album.getSongCount() > 1 ? "songs":"song")
                : String.format("%s - %d %s", album.getArtist(), album.getArtistSongCount(),
                album.getArtistSongCount() > 1 ? "songs":"song");

        holder.titleView.setText(album.getAlbum());

        holder.subtitleView.setText(subTitle);

        // A fresh listener is set on every bind so that a recycled row's button reports the album
        // now at this position, not the one it showed before.
        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onAlbumAction(v, album);
            }
        });

        String path = album.getArtUri();

        // Copied to a final local so that the anonymous callback below can reach the row's views.
        final AlbumItemTarget finalHolder = holder;
        // The load is tagged with the row's context, so a PicassoScrollListener built with the
        // same context can pause it during flings; the transform caches a Palette keyed by the
        // bitmap, which the callback then looks up.
        if(this.showAlbumArt)
            picasso.load(path)
                    .error(ArtworkLoader.getDefaultArtwork())
                    .tag(convertView.getContext())
                    .placeholder(ArtworkLoader.getDefaultArtwork())
                    .transform(PaletteTransformation.getInstance())
                    .into(holder.artView, new PaletteTransformation.PaletteCallback(holder.artView) {
                        @Override
                        protected void onPalette(Palette palette) {
                            // A null palette leaves colours untouched. Otherwise the dark theme
                            // prefers the dark muted swatch and the light theme the light muted
                            // one, falling back to the plain muted swatch; if none exists or
                            // palette use is off, fixed ArtworkLoader.paletteColors apply (light
                            // theme: background 0, title 3, subtitle 2; dark theme: background 2,
                            // title 1, subtitle 0).
                            if (palette != null) {
                                Palette.Swatch swatch = MainActivity.isDarkTheme() ? palette.getDarkMutedSwatch() : palette.getLightMutedSwatch();
                                if(swatch == null)
                                    swatch = palette.getMutedSwatch();
                                if(swatch != null && paletteEnabled) {
                                    // If either exception is thrown, anything applied before the
                                    // throw stays, and the rest of the row keeps its earlier
                                    // colours.
                                    try {
                                        int color = swatch.getTitleTextColor();

                                        finalHolder.background.setBackgroundColor(swatch.getRgb());
                                        finalHolder.titleView.setTextColor(color);
                                        finalHolder.subtitleView.setTextColor(color);
                                    } catch (IllegalArgumentException | IllegalStateException ignored) {}
                                } else {
                                    if(!MainActivity.isDarkTheme()) {
                                        finalHolder.background.setBackgroundColor(ArtworkLoader.paletteColors[0]);
                                        finalHolder.titleView.setTextColor(ArtworkLoader.paletteColors[3]);
                                        finalHolder.subtitleView.setTextColor(ArtworkLoader.paletteColors[2]); }
                                    else {
                                        finalHolder.background.setBackgroundColor(ArtworkLoader.paletteColors[2]);
                                        finalHolder.titleView.setTextColor(ArtworkLoader.paletteColors[1]);
                                        finalHolder.subtitleView.setTextColor(ArtworkLoader.paletteColors[0]); }
                                }
                            }
                        }
                        // Picasso has already shown the error artwork; the letter drawable
                        // replaces it only when ArtworkLoader.useLetterPlaceholder is set, and it
                        // is built from the title text bound above.
                        @Override public void onError() {
                            if(ArtworkLoader.useLetterPlaceholder) finalHolder.artView.setImageDrawable(ArtworkLoader.getLetterDrawable(finalHolder.titleView.getText().toString()));
                        }
                    });
        return convertView;
    }
    /**
     * Holds one row's views and, as a Picasso Target, applies the same swatch choice and fallback
     * colours as getView's callback when a bitmap is delivered to it directly.
     */
    final class AlbumItemTarget implements Target {

        ImageView artView;
        TextView subtitleView;
        TextView titleView;
        ImageButton optionButton;
        View background;

        public AlbumItemTarget() {}

        @Override
        public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            artView.setImageBitmap(bitmap);
            // A palette is found only if this exact bitmap went through PaletteTransformation and
            // its weak cache entry is still alive.
            Palette palette = PaletteTransformation.getPalette(bitmap);

            if (palette != null) {
                Palette.Swatch swatch = MainActivity.isDarkTheme()
                        ? palette.getDarkMutedSwatch() : palette.getLightMutedSwatch();
                if(swatch == null)
                    swatch = palette.getMutedSwatch();
                if(swatch != null && paletteEnabled) {
                    try {
                        int color = swatch.getTitleTextColor();
                        background.setBackgroundColor(swatch.getRgb());
                        titleView.setTextColor(color);
                        subtitleView.setTextColor(color);
                    } catch (IllegalArgumentException | IllegalStateException ignored) {}
                } else {
                    if(!MainActivity.isDarkTheme()) {
                        background.setBackgroundColor(ArtworkLoader.paletteColors[0]);
                        titleView.setTextColor(ArtworkLoader.paletteColors[3]);
                        subtitleView.setTextColor(ArtworkLoader.paletteColors[2]); }
                    else {
                        background.setBackgroundColor(ArtworkLoader.paletteColors[2]);
                        titleView.setTextColor(ArtworkLoader.paletteColors[1]);
                        subtitleView.setTextColor(ArtworkLoader.paletteColors[0]); }
                }
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            artView.setImageDrawable(errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            artView.setImageDrawable(placeHolderDrawable);
        }
    }

    /**
     * Clears the list in place. Before any filter this is the list passed to the constructor;
     * after an empty query it is the originalAlbums snapshot itself.
     */
    public final void clearAlbums() {
        albums.clear();
        notifyDataSetChanged();
    }

    @Override
    public final long getItemId(int position) {
        // position must lie between 0 and getCount() - 1, or List.get throws.
        return (albums.get(position)).getId();
    }

    @Override
    public final Object getItem(int position) {
        return getAlbum(position);
    }

    public final TrackEntry getAlbum(int position) {
        return albums.get(position);
    }

    @Override
    public final int getCount() {
        return albums.size();
    }

    /**
     * Each call builds a new Filter, but every such Filter shares the adapter's single
     * originalAlbums snapshot.
     */
    @Override
    public final Filter getFilter() {
        return new Filter() {
            @Override
            protected final void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // The cast holds because performFiltering always stores a List<TrackEntry> in
                // values.
                albums = (List<TrackEntry>) filterResults.values;
                notifyDataSetChanged();
            }

            @SuppressWarnings("unchecked")
            @Override
            protected final FilterResults performFiltering(CharSequence charSequence) {

                FilterResults results = new FilterResults();
                List<TrackEntry> filteredAlbums = new ArrayList<>();
                // Only the first filtering copies the shown list, so later queries can widen the
                // results again after an earlier query narrowed them.
                if(originalAlbums == null)
                    originalAlbums = new ArrayList<>(albums);

                // A null or empty query publishes the snapshot object itself rather than a copy.
                if (charSequence == null || charSequence.length() == 0) {
                    results.count = originalAlbums.size();
                    results.values = originalAlbums;
                } else {
                    // For example, the query "Rock" becomes "rock" and matches album "Rock Hits"
                    // or artist "The Rockets"; matches keep the snapshot's order.
                    charSequence = charSequence.toString().toLowerCase();
                    for (int i = 0; i < originalAlbums.size(); i++) {
                        TrackEntry album = originalAlbums.get(i);
                        if (album.getAlbum().toLowerCase().contains(charSequence.toString().toLowerCase())
                                || album.getArtist().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            filteredAlbums.add(album);
                        }
                    }
                    results.count = filteredAlbums.size();
                    results.values = filteredAlbums;
                }
                return results;
            }
        };

    }
}
