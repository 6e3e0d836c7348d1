/*
 * Binds the playback queue's songs to list rows, showing title, album and duration, with the
 * playing song in bold. When the album-art setting is on, it loads artwork through Picasso and
 * tints each row from the artwork's palette. The constructor reads the settings and the current
 * audio id once, and refreshCurrent re-reads the id after playback moves on. removeAt,
 * removeFromPlayback and addTrack change the shown list; the last two also change the playback
 * queue through MusicUtils. getFilter narrows the rows by title or album against a copy of the
 * list taken on its first run.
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
 * Adapter used for the current playlist queue. Album art is loaded with Picasso.
 */
public final class QueueListAdapter extends BaseAdapter implements Filterable {
	final private LayoutInflater inflater;
	/**
	 * Copy of the list taken the first time the filter runs; every later filter, including an
	 * empty one that restores all rows, works from this copy rather than from tracks.
	 */
	private List<Song> unfilteredTracks;
	/**
	 * The list currently shown. It starts as the caller's list and publishResults replaces it with
	 * filter results, so removeAt and addTrack edit whichever list is shown at the time.
	 */
	private List<Song> tracks;
	private int layoutId;

	private TrackClickListener optionListener;
	private Picasso picasso;

	/**
	 * Static, so every instance shares the value the latest constructor read from
	 * Settings2.isUseList(); it decides whether palette colours or the theme's fixed colours style
	 * a row.
	 */
	static boolean paletteTint = false;
	/**
	 * Id of the song drawn in bold; only the constructor and refreshCurrent set it.
	 */
	long currentId;
	boolean shuffled = false;
	/**
	 * Read once in the constructor; while false, getView never starts an artwork load.
	 */
	private boolean loadArt = false;

	/**
	 * @param tracks to be queued
	 * @param inflater to inflate the views.
	 * @param listener - popup listener
	 */
	public QueueListAdapter(final List<Song> tracks,
							final LayoutInflater inflater,
							final TrackClickListener listener) {
		super();
		this.tracks = tracks;
		this.inflater = inflater;
		optionListener = listener;
		shuffled = true;
		paletteTint = Settings2.isUseList();
		loadArt = Settings2.isLoadAlbumArt();
		// currentId is compared with Song.getId() in getView, so the bold row is the one whose id
		// equals what MusicUtils.getAudioId() returns.
		currentId = MusicUtils.getAudioId();
		picasso = PicassoProvider.getPicasso();
		// The theme is checked only here, so a theme change needs a new adapter before the other
		// row layout is used.
		if (MainActivity.isDarkTheme())
			layoutId = R.layout.queue_list_item_dark;
		else
			layoutId = R.layout.queue_list_item;
	}

	/**
	 * Call after the playing song changes: it re-reads the audio id and redraws, so the bold title
	 * moves, e.g. from the row with id 12 to the row with id 15.
	 */
	public final void refreshCurrent(){
		currentId = MusicUtils.getAudioId();
		this.notifyDataSetChanged();
	}

	@Override
	public final long getItemId(int position) {
		// Uses the song's own id, the same value getView compares with currentId.
		return tracks.get(position).getId();
	}

	@Override
	public final int getCount() {
		return tracks.size();
	}

	@Override
	public final Object getItem(final int position) {
		return getTrack(position);
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		QueueViewHolder holder;
		if(convertView == null){
			// Inflated against the list, so that the row keeps its root's full width: the wrapper
			// DragSortListView puts around it would measure a row without layout parameters
			// as narrow as its content.
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new QueueViewHolder();
			holder.lineOne = convertView.findViewById(R.id.line_one);
			holder.time = convertView.findViewById(R.id.time);
			holder.lineTwo = convertView.findViewById(R.id.line_two);
			holder.albumArt = convertView.findViewById(R.id.albumart);
			holder.optionButton = convertView.findViewById(R.id.optionbutton);
			holder.background = convertView.findViewById(R.id.text_background);
			convertView.setTag(holder);
		} else
			holder = (QueueViewHolder)convertView.getTag();

		// Every bind sets the text, colour and typeface again, because a recycled row still
		// carries the values of the song it showed before.
		holder.lineOne.setText(tracks.get(position).getTitle());
		holder.time.setText(tracks.get(position).getDurationText());
		holder.time.setTextColor(MainActivity.timeTextColor);
		if (currentId == tracks.get(position).getId())
			holder.lineOne.setTypeface(Typeface.DEFAULT_BOLD);
		else
			holder.lineOne.setTypeface(Typeface.DEFAULT);
		holder.lineTwo.setText(tracks.get(position).getAlbum());
		// A new listener is set on each bind. It reads tracks at click time with the position
		// captured here, so it follows the row's latest binding.
		holder.optionButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View view) {
				optionListener.onTrackAction(view, tracks.get(position), position);
			}
		});
		String uri = tracks.get(position).getAlbumArtUri();
		if (loadArt) {
			// Picasso cancels an earlier request aimed at the same ImageView, so a recycled row
			// does not receive the previous song's art. The default artwork shows while loading
			// and on failure. Tagging with the context lets loads be paused or cancelled by that
			// tag, and PaletteTransformation produces the palette that onPalette receives.
			picasso.load(uri).error(ArtworkLoader.getDefaultArtwork()).tag(convertView.getContext())
					.placeholder(ArtworkLoader.getDefaultArtwork()).transform(PaletteTransformation.getInstance())
					.into(holder.albumArt, new PaletteTransformation.PaletteCallback(holder.albumArt) {
						@Override
						protected void onPalette(Palette palette) {
							if (palette != null) {
								Palette.Swatch swatch;
								// Picks a swatch that suits the theme: dark muted on a dark theme,
								// light muted otherwise, falling back to the plain muted swatch
								// when the preferred one is missing.
								if (MainActivity.isDarkTheme())
									swatch = palette.getDarkMutedSwatch();
								else
									swatch = palette.getLightMutedSwatch();
								if (swatch == null)
									swatch = palette.getMutedSwatch();
								if (swatch != null && paletteTint) {
									// If either exception is thrown while colouring, it is ignored
									// and the row keeps whatever colours it had.
									try {
										int textColor = swatch.getTitleTextColor();
										holder.background.setBackgroundColor(swatch.getRgb());
										holder.lineOne.setTextColor(textColor);
										holder.lineTwo.setTextColor(textColor);
									} catch (IllegalArgumentException e) {
									} catch (IllegalStateException e) {
									}
								} else {
									// With no usable swatch or with tinting off, the row takes
									// fixed colours from ArtworkLoader.paletteColors: entries 1
									// and 2 on a light theme, entries 3 and 0 on a dark one, with
									// black or white for the title.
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
							// The letter drawable replaces the error artwork only when
							// ArtworkLoader.useLetterPlaceholder is set, and is built from the
							// title text already bound above.
							if (ArtworkLoader.useLetterPlaceholder)
								holder.albumArt.setImageDrawable(
										ArtworkLoader.getLetterDrawable(holder.lineOne.getText().toString()));
						}
					});
		}
		return convertView;
	}

	public final Song getTrack(final int index) {
		return tracks.get(index);
	}

	/**
	 * Changes only the adapter list, not the playback queue.
	 */
	public final void removeAt(final int index) {
		tracks.remove(index);
		notifyDataSetChanged();
	}

	/**
	 * Removes the row at index from the adapter list and, through MusicUtils.removeQueueItem, from
	 * the playback queue.
	 */
	public final void removeFromPlayback(final int index) {
		// The same index is used for the adapter list and for the queue, so this holds only while
		// the shown rows are in queue order.
		tracks.remove(index);
		notifyDataSetChanged();
		MusicUtils.removeQueueItem(index);
	}

	@Override
	public final Filter getFilter() {
		return new Filter() {
			@Override
			protected void publishResults(final CharSequence constraint, final FilterResults results) {
				// Runs on the UI thread after performFiltering; the shown list becomes the result,
				// which is either the new filtered list or the unfiltered copy itself.
				tracks = (List<Song>) results.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(final CharSequence constraint) {
				// Runs off the UI thread. Example: the constraint "Rock" becomes "rock" and keeps
				// a song titled "Rocking Chair" or one whose album is "Classic Rock"; a null or
				// empty constraint returns the whole copy.
				FilterResults filterResults = new FilterResults();
				List<Song> filtered = new ArrayList<>();
				// The copy is made only once, so songs added or removed after the first filter run
				// are not in it.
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

	public final void addTrack(final Song track, final int position) {
		// The position must lie between 0 and the list size; the song is then also queued at that
		// position by its id.
		tracks.add(position, track);
		notifyDataSetChanged();
		MusicUtils.queueItemAt(track.getId(), position);
	}

	/**
	 * Keeps a row's child views so getView finds them without searching again. As a Picasso
	 * Target, it can also take a loaded bitmap and apply palette styling to the row.
	 */
	final class QueueViewHolder implements Target {
		TextView lineOne;
		TextView time;
		TextView lineTwo;
		ImageView albumArt;
		ImageButton optionButton;
		View background;

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			albumArt.setImageBitmap(bitmap);
			// The palette is derived from the bitmap itself; when it is null, no colours change.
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
					// Unlike getView's fallback, both text lines here use palette colours: entry 2
					// on a light theme and entry 0 on a dark one.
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

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			albumArt.setImageDrawable(errorDrawable);
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			albumArt.setImageDrawable(placeHolderDrawable);
		}
	}
}
