/*
 * Grid adapter that puts one sticky header above TrackEntry cells. The header shows the
 * ArtistEntry name, its count and a composite artwork built from the songs the first time a header
 * is bound, then reused. Each cell shows an album name and an artist-and-song-count subtitle; its
 * holder doubles as the Picasso Target, so when a bitmap arrives it colors its text background and
 * text from the bitmap's palette. The filter snapshots the songs on its first run and keeps those
 * whose album or artist contains the query, ignoring case.
 */
package us.lanlelin.winmusicmusicplayer.adapters;

import android.app.Activity;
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
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

import us.lanlelin.winmusicmusicplayer.PaletteTransformation;
import us.lanlelin.winmusicmusicplayer.PicassoProvider;
import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.MainActivity;
import us.lanlelin.winmusicmusicplayer.helpers.ArtworkLoader;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;
import us.lanlelin.winmusicmusicplayer.listeners.AlbumClickListener;
import us.lanlelin.winmusicmusicplayer.model.ArtistEntry;
import us.lanlelin.winmusicmusicplayer.model.TrackEntry;

public final class SongGridAdapter extends BaseAdapter implements Filterable, StickyGridHeadersSimpleAdapter {
    /**
     * The songs currently shown; publishResults replaces this list with each filter result.
     */
    private List<TrackEntry> songs;
    private List<TrackEntry> songsBackup;
    private ArtistEntry album;
    private final LayoutInflater inflater;
    private AlbumClickListener songOptionsListener;
    /**
     * Its sign decides which count the cell subtitle uses.
     */
    private Long albumId;
    private Picasso picasso;
    /**
     * Holds the holder of the header view bound most recently.
     */
    HeaderViewHolder headerHolder;
    /**
     * The composite header artwork, built once and reused on later header binds.
     */
    Bitmap headerBitmap;
    Activity activity;
    /**
     * Set once the header art has been built, so the header art is not rebuilt when the song list
     * later changes.
     */
    private boolean headerArtLoaded = false;
    private boolean showArt = false;
    private boolean themeColors = false;

    public SongGridAdapter(List<TrackEntry> theSongs, LayoutInflater inflater,
                           long aid, Activity context, final ArtistEntry album,
                           AlbumClickListener songOptionsListener) {
        songs = theSongs;
        albumId = aid;
        this.inflater = inflater;
        this.songOptionsListener = songOptionsListener;
        this.album = album;
        activity = context;
        this.picasso = PicassoProvider.getPicasso();
        this.showArt = Settings2.isLoadAlbumArt();
        this.themeColors = Settings2.isUseEnabled();

    }

    public static final class HeaderViewHolder {
        public TextView songTitle, artist, dash, total;
        public ImageButton option;
        public ImageView art;
        public ImageButton play;
    }

    /**
     * Every position returns the same id, so all cells fall under a single header.
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            headerHolder = new HeaderViewHolder();
            int layoutRes = MainActivity.isDarkTheme() ? R.layout.header_dark : R.layout.header;
            // Inflating against the parent without attaching it keeps the header's own layout
            // parameters.
            convertView = inflater.inflate(layoutRes, parent, false);

            headerHolder.songTitle = (TextView) convertView.findViewById(R.id.cur_songTitle);
            headerHolder.artist = (TextView) convertView.findViewById(R.id.cur_artist);
            headerHolder.dash = (TextView) convertView.findViewById(R.id.dash);
            headerHolder.total = (TextView) convertView.findViewById(R.id.total);
            headerHolder.art = (ImageView) convertView.findViewById(R.id.albumart);
            headerHolder.play = (ImageButton) convertView.findViewById(R.id.play);
            headerHolder.option = (ImageButton) convertView.findViewById(R.id.option);

            convertView.setTag(headerHolder);
        } else
            headerHolder = (HeaderViewHolder) convertView.getTag();

        headerHolder.songTitle.setText(album.getName());
        headerHolder.songTitle.setTextColor(MainActivity.textColor);
        headerHolder.artist.setTextColor(MainActivity.textColor);
        // The play button's background takes the app's accent color filter.
        headerHolder.play.getBackground().setColorFilter(MainActivity.accentFilter);

        // A count of 1 gives "1 Album" and 2 gives "2 Albums".
        final String format = String.format("%d %s", album.getCount(), album.getCount() > 1 ? "Albums" : "Album");

        headerHolder.artist.setText(format);
        // Total and dash are hidden, so the header shows only the name and the count line.
        headerHolder.total.setVisibility(View.GONE);
        headerHolder.dash.setVisibility(View.GONE);

        // The header artwork is built once from the songs' artwork
        if (!headerArtLoaded) {
            // The square artwork size is ArtworkLoader.largeWidth scaled by the activity's display
            // density.
            int size = ArtworkLoader.scaleDimension(ArtworkLoader.largeWidth,
                    ArtworkLoader.getDisplayDensity(activity));

            // The composite is built from the songs inside this call, the first time a header is
            // bound.
            headerBitmap = ArtworkLoader.getAlbumsArtwork(songs,
                    activity,
                    size, size);
            headerArtLoaded = true;
        }
        // When no composite could be made, the art view keeps its layout default.
        if (headerBitmap != null)
            headerHolder.art.setImageBitmap(headerBitmap);
        return convertView;
    }

    @Override
    public final View getView(int position, View convertView, final ViewGroup parent) {
        SongViewHolder holder;
        if (convertView == null) {
            // The theme is read each time a new cell is inflated, not once per adapter.
            int layoutRes = MainActivity.isDarkTheme() ? R.layout.grid_items_normal_dark : R.layout.grid_items_normal;

            convertView = inflater.inflate(layoutRes, null);

            holder = new SongViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.line_one);
            holder.art = (ImageView) convertView.findViewById(R.id.albumart);
            holder.artist = (TextView) convertView.findViewById(R.id.line_two);
            holder.optionButton = (ImageButton) convertView
                    .findViewById(R.id.optionbutton);
            holder.background = convertView.findViewById(R.id.text_background);

            convertView.setTag(holder);
        } else {
            holder = (SongViewHolder) convertView.getTag();
        }

        TrackEntry song = songs.get(position);
        String subtitle;

        // A negative album id uses the song's getSongCount and any other uses getArtistSongCount;
        // for artist "X", 1 gives "X - 1 song" and 5 gives "X - 5 songs".
        if (albumId < 0) {
            subtitle = String.format("%s - %d %s", song.getArtist(),
                    song.getSongCount(), song.getSongCount() > 1 ? "songs" : "song");
        } else {
            final int trackNumber = song.getArtistSongCount();
            subtitle = String.format("%s - %d %s", song.getArtist(),
                    trackNumber, trackNumber > 1 ? "songs" : "song");
        }
        holder.title.setText(song.getAlbum());
        holder.artist.setText(subtitle);

        // The listener is reset on each bind so a recycled cell reports the song now at this
        // position.
        holder.optionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                songOptionsListener.onAlbumAction(v, song);
            }
        });
        String artUrl = song.getArtUri();
        // The holder itself receives the bitmap, staying reachable through the view's tag; with
        // art off, no request is made and the cell keeps its previous image.
        if (this.showArt)
            picasso.load(artUrl)
                    .error(ArtworkLoader.getDefaultArtwork())
                    .tag(convertView.getContext())
                    .placeholder(ArtworkLoader.getDefaultArtwork())
                    .transform(PaletteTransformation.getInstance())
                    .into(holder);


        return convertView;
    }



    public final void clear() {
        songs.clear();
        notifyDataSetChanged();
    }

    @Override
    public final long getItemId(int position) {
        return songs.get(position).getId();
    }

    @Override
    public final Object getItem(int position) {
        return songs.get(position);
    }

    final class SongViewHolder implements Target {
        TextView title, artist;
        ImageButton optionButton;
        ImageView art;
        View background;

        @Override
        public final void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            art.setImageBitmap(bitmap);

            // Without a palette the cell's colors stay as they were.
            final Palette palette = PaletteTransformation.getPalette(bitmap);

            if (palette != null) {
                // A dark theme prefers the dark muted swatch and a light theme the light muted
                // one, falling back to the plain muted swatch.
                Palette.Swatch s = MainActivity.isDarkTheme() ? palette.getDarkMutedSwatch() : palette.getLightMutedSwatch();

                if (s == null) {
                    s = palette.getMutedSwatch();
                }

                // Swatch colors need both a swatch and the theme-colors setting; otherwise the
                // fixed ArtworkLoader.paletteColors are used.
                if (s != null && themeColors) {
                    int color = -1;
                    // The title color is read before anything is set, so an exception from that
                    // read leaves every color unchanged.
                    try {
                        color = s.getTitleTextColor();
                        background.setBackgroundColor(s.getRgb());
                        title.setTextColor(color);
                        artist.setTextColor(color);

                    } catch (IllegalArgumentException | IllegalStateException exception) {
                    }
                } else {
                    // Light theme: background index 0, title 3, subtitle 2. Dark theme: background
                    // 2, title 1, subtitle 0.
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
        public final void onBitmapFailed(Drawable drawable) {
            // With letter placeholders on, the failure image is built from the cell's title, which
            // holds the album name.
            if (ArtworkLoader.useLetterPlaceholder)
                art.setImageDrawable(ArtworkLoader.getLetterDrawable(title.getText().toString()));
            else
                art.setImageDrawable(drawable);
        }

        @Override
        public final void onPrepareLoad(Drawable drawable) {
            // Shows the placeholder artwork while the request is pending.
            art.setImageDrawable(drawable);
        }
    }

    @Override
    public final Filter getFilter() {
        return new Filter() {

            @Override
            protected final void publishResults(CharSequence constraint, FilterResults results) {

                songs = (List<TrackEntry>) results.values;
                notifyDataSetChanged();

            }

            @Override
            protected final FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                List<TrackEntry> FilteredArrList = new ArrayList<>();

                // The snapshot is taken from the songs shown at the first search, and later
                // changes to the shown list are not copied into it.
                if (songsBackup == null) {
                    songsBackup = new ArrayList<>(songs);
                }


                // A null or empty query brings back the whole snapshot.
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = songsBackup.size();
                    results.values = songsBackup;
                } else {
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < songsBackup.size(); i++) {

                        final TrackEntry data = songsBackup.get(i);
                        // A song is kept when either its album or its artist contains the query,
                        // so "love" matches an album "Lovesongs" or an artist "Courtney Love".
                        if (data.getAlbum().toLowerCase()
                                .contains(constraint.toString().toLowerCase()) ||
                                data.getArtist().toLowerCase()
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
    /**
     * Counts the current list, so after filtering it is the number of matches.
     */
    @Override
    public int getCount() {
        return songs.size();
    }
}
