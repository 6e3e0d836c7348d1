/*
 * Binds a list of songs to rows with title, album and duration, with the playing song in bold.
 * When enabled, it loads album art with Picasso and tints the row from the art's palette. The
 * constructor reads the settings once, chooses one of four row layouts from the card-list setting
 * and the theme, and pushes the letter-placeholder setting into ArtworkLoader for the error
 * callback to read. refreshCurrent moves the bold row after playback changes, clear empties the
 * shown list, and getFilter narrows rows by title or album against a copy taken on the first
 * filter run.
 */
package us.lanlelin.winmusicmusicplayer.adapters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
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
import us.lanlelin.winmusicmusicplayer.listeners.TrackClickListener;
import us.lanlelin.winmusicmusicplayer.model.Song;
import us.lanlelin.winmusicmusicplayer.helpers.ArtworkLoader;
import us.lanlelin.winmusicmusicplayer.helpers.MusicUtils;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;

/**
 * Adapter used for the lists of songs. Album art is loaded with Picasso.
 */
public final class TrackListAdapter extends BaseAdapter implements Filterable {

	int layoutId;
	/**
	 * The constructor overwrites this from Settings2.isUseCardList(), and it selects a card or a
	 * plain row layout.
	 */
	boolean cardMode = true;
	private List<Song> tracks;
	/**
	 * Snapshot used by every filter run; it is made from tracks on the first run and never
	 * refreshed.
	 */
	private List<Song> unfilteredTracks;

	private final LayoutInflater inflater;
	private TrackClickListener optionListener;
	private boolean loadArt = false;
	/**
	 * Static, shared by all instances, and reset by each constructor from Settings2.isUseList().
	 */
	static boolean paletteTint = false;
	long currentId;
	Picasso picasso;

	/**
	 * @param tracks to display in list.
	 * @param inflater to inflate the views.
	 * @param listener to pass popup actions back to the activity.
	 */
	public TrackListAdapter(final List<Song> tracks,
							final LayoutInflater inflater,
							final TrackClickListener listener) {
		super();
		this.tracks = tracks;
		this.inflater = inflater;
		optionListener = listener;
		paletteTint = Settings2.isUseList();
		loadArt = Settings2.isLoadAlbumArt();
		cardMode = Settings2.isUseCardList();
		// Stored statically in ArtworkLoader, so it affects every adapter that checks it,
		// including the queue list.
		ArtworkLoader.setUseLetterPlaceholder(Settings2.isLetterPlaceholder());
		currentId = MusicUtils.getAudioId();
		picasso = PicassoProvider.getPicasso();
		// Four layouts: a plain or card row, each in a light and a dark version; e.g. card mode on
		// a dark theme gives card_list_item_dark.
		if (!cardMode)
			if (MainActivity.isDarkTheme())
				layoutId = R.layout.track_list_item_dark;
			else
				layoutId = R.layout.track_list_item;
		else
			if (MainActivity.isDarkTheme())
				layoutId = R.layout.card_list_item_dark;
			else
				layoutId = R.layout.card_list_item;
	}

	/**
	 * Re-reads the playing song's id and redraws, so the bold title follows playback.
	 */
	public final void refreshCurrent(){
		currentId = MusicUtils.getAudioId();
		this.notifyDataSetChanged();
	}

	public final void clear() {
		// Clears the shown list in place; if that list is the caller's list or the filter copy,
		// that list empties too.
		tracks.clear();
		this.notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return tracks.size();
	}

	@Override
	public Object getItem(final int position) {
		return tracks.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return tracks.get(position).getId();
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		TrackViewHolder holder;
		if(convertView == null){
			// Inflated against the parent without attaching, so the row gets the list's layout
			// parameters; the holder is then stored as the view's tag for reuse.
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new TrackViewHolder();
			holder.lineOne = convertView.findViewById(R.id.line_one);
			holder.time = convertView.findViewById(R.id.time);
			holder.lineTwo = convertView.findViewById(R.id.line_two);
			holder.albumArt = convertView.findViewById(R.id.albumart);
			holder.optionButton = convertView.findViewById(R.id.optionbutton);
			holder.background = convertView.findViewById(R.id.text_background);
			convertView.setTag(holder);
		} else
			holder = (TrackViewHolder)convertView.getTag();

		// Every bind rewrites the text, colour and typeface, since a recycled view still shows its
		// former song.
		holder.lineOne.setText(tracks.get(position).getTitle());
		holder.time.setText(tracks.get(position).getDurationText());
		holder.time.setTextColor(MainActivity.timeTextColor);
		// For the currently playing track, have the text view bold
		// so it stands out.
		if (currentId == tracks.get(position).getId())
			holder.lineOne.setTypeface(Typeface.DEFAULT_BOLD);
		else
			holder.lineOne.setTypeface(Typeface.DEFAULT);
		holder.lineTwo.setText(tracks.get(position).getAlbum());
		holder.optionButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View view) {
				// Looks up the song at click time from the current list, using the position this
				// row was last bound to.
				optionListener.onTrackAction(view, tracks.get(position), position);
			}
		});
		final String url = tracks.get(position).getAlbumArtUri();
		if (loadArt) {
			// Picasso cancels any earlier request for the same ImageView, so recycled rows get
			// only their own art. The default artwork covers loading and failure, the context tag
			// allows pausing or cancelling by tag, and PaletteTransformation supplies the palette
			// for onPalette.
			picasso.load(url).error(ArtworkLoader.getDefaultArtwork()).tag(convertView.getContext())
					.placeholder(ArtworkLoader.getDefaultArtwork()).transform(PaletteTransformation.getInstance())
					.into(holder.albumArt, new PaletteTransformation.PaletteCallback(holder.albumArt) {
						@Override
						protected void onPalette(Palette palette) {
							if (palette != null) {
								Palette.Swatch swatch;
								// Prefers the dark muted swatch on a dark theme and the light
								// muted swatch otherwise, and falls back to the plain muted
								// swatch.
								if (MainActivity.isDarkTheme())
									swatch = palette.getDarkMutedSwatch();
								else
									swatch = palette.getLightMutedSwatch();
								if (swatch == null)
									swatch = palette.getMutedSwatch();
								if (swatch != null && paletteTint) {
									// Either exception is ignored, leaving the row's previous
									// colours in place.
									try {
										int textColor = swatch.getTitleTextColor();
										holder.background.setBackgroundColor(swatch.getRgb());
										holder.lineOne.setTextColor(textColor);
										holder.lineTwo.setTextColor(textColor);
									} catch (IllegalArgumentException e) {
									} catch (IllegalStateException e) {
									}
								} else {
									// Without a swatch, or with tinting off, fixed colours apply:
									// paletteColors entries 1 and 2 with a black title on a light
									// theme, entries 3 and 0 with a white title on a dark one.
									if (!MainActivity.isDarkTheme()) {
										holder.background.setBackgroundColor(ArtworkLoader.paletteColors[1]);
										holder.lineOne.setTextColor(Color.BLACK);
										holder.lineTwo.setTextColor(ArtworkLoader.paletteColors[2]);
									} else {
										holder.background.setBackgroundColor(ArtworkLoader.paletteColors[3]);
										holder.lineOne.setTextColor(Color.WHITE);
										holder.lineTwo.setTextColor(ArtworkLoader.paletteColors[0]);
									}
								}
							}
						}

						@Override
						public void onError() {
							// ArtworkLoader.useLetterPlaceholder comes from the letter-placeholder
							// setting applied in the constructor.
							if (ArtworkLoader.useLetterPlaceholder)
								holder.albumArt.setImageDrawable(
										ArtworkLoader.getLetterDrawable(holder.lineOne.getText().toString()));
						}
					});
		}
		return convertView;
	}

	@Override
	public final Filter getFilter() {
		return new Filter() {
			@Override
			protected void publishResults(final CharSequence constraint, final FilterResults results) {
				// Called on the UI thread; the shown list becomes the filtered list, or the
				// unfiltered copy itself when the constraint was empty.
				tracks = (List<Song>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(final CharSequence constraint) {
				// Runs off the UI thread. Example: "Love" is lowercased to "love" and keeps a song
				// titled "Lovely Day" or one on the album "Love Songs"; a null or empty constraint
				// returns the whole copy.
				FilterResults filterResults = new FilterResults();
				List<Song> filtered = new ArrayList<>();
				if (unfilteredTracks == null) {
					unfilteredTracks = new ArrayList<>(tracks);
				}
				if (constraint == null || constraint.length() == 0) {
					filterResults.count = unfilteredTracks.size();
					filterResults.values = unfilteredTracks;
				} else {
					String filterString = constraint.toString().toLowerCase();
					for (int i = 0; i < unfilteredTracks.size(); i++) {
						final Song track = unfilteredTracks.get(i);
						String filterableString = track.getTitle();
						String albumString = track.getAlbum();
						// A null title or album throws a NullPointerException during filtering.
						if (filterableString.toLowerCase().contains(filterString.toLowerCase()) ||
								albumString.toLowerCase().contains(filterString.toLowerCase()))
							filtered.add(track);
					}
					filterResults.count = filtered.size();
					filterResults.values = filtered;
				}
				return filterResults;
			}
		};
	}

	/**
	 * Caches a row's child views for reuse. As a Picasso Target, it can also take a bitmap and
	 * style the row from its palette.
	 */
	final class TrackViewHolder implements Target {
		TextView lineOne;
		TextView time;
		TextView lineTwo;
		ImageView albumArt;
		ImageButton optionButton;
		View background;

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			albumArt.setImageBitmap(bitmap);
			// The swatch choice and fallback match getView's callback, except that in the fallback
			// both text lines take palette colours.
			Palette palette = PaletteTransformation.getPalette(bitmap);
			if (palette != null) {
				Palette.Swatch swatch;
				if (MainActivity.isDarkTheme())
					swatch = palette.getDarkMutedSwatch();
				else
					swatch = palette.getLightMutedSwatch();
				if (swatch == null)
					swatch = palette.getMutedSwatch();
				if (swatch != null && paletteTint) {
					try {
						int textColor = swatch.getTitleTextColor();
						background.setBackgroundColor(swatch.getRgb());
						lineOne.setTextColor(textColor);
						lineTwo.setTextColor(textColor);
					} catch (IllegalArgumentException e) {
					} catch (IllegalStateException e) {
					}
				} else {
					if (!MainActivity.isDarkTheme()) {
						background.setBackgroundColor(ArtworkLoader.paletteColors[1]);
						lineOne.setTextColor(ArtworkLoader.paletteColors[2]);
						lineTwo.setTextColor(ArtworkLoader.paletteColors[2]);
					} else {
						background.setBackgroundColor(ArtworkLoader.paletteColors[3]);
						lineOne.setTextColor(ArtworkLoader.paletteColors[0]);
						lineTwo.setTextColor(ArtworkLoader.paletteColors[0]);
					}
				}
			}
		}

		/**
		 * Leaves the image view unchanged, so it keeps whatever onPrepareLoad or an earlier load
		 * put there.
		 */
		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			albumArt.setImageDrawable(placeHolderDrawable);
		}
	}
}
