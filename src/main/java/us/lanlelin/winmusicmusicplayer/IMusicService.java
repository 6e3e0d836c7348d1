/*
 * Defines a Binder remote interface for a music playback service, together with both ends of its
 * transport. A client turns an IBinder into an IMusicService through MusicServiceStub.asInterface.
 * A binder that hosts a local IMusicService is used directly, and any other binder is wrapped in a
 * Proxy. Each Proxy method writes the descriptor token and its arguments into a Parcel, calls
 * transact with a fixed code, then reads the exception status and any result. On the service side,
 * onTransact checks the token, reads the arguments in the same order and calls the abstract method
 * that a subclass of MusicServiceStub supplies. It then writes the status and result back, so the
 * write order in Proxy and the read order in onTransact must match for every code.
 */
package us.lanlelin.winmusicmusicplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a call made through Proxy crosses a binder and can
 * fail in transport. A local MusicServiceStub returned by asInterface is called as a plain Java
 * object, with no parcels involved.
 */
public interface IMusicService extends IInterface {
	/**
	 * Sent as code 1 with the path as a single string; a null path survives the trip as null
	 * because writeString and readString both accept it.
	 */
	void openFile(String path) throws RemoteException;

	/**
	 * Sent as code 59, not next to openFile: the path string comes first and autoPlay follows as
	 * an int of 1 or 0.
	 */
	void openFileAndPlay(String path, boolean autoPlay) throws RemoteException;

	void play() throws RemoteException;

	void pause() throws RemoteException;

	void next() throws RemoteException;

	/**
	 * Sent as code 2, with the array written before the position; the service side rebuilds the
	 * array with createLongArray, so it gets a new array rather than the caller's.
	 */
	void enqueue(long[] ids, int position) throws RemoteException;

	/**
	 * Sent as code 7; only the result int follows the status in the reply.
	 */
	int getQueuePosition() throws RemoteException;

	boolean isPlaying() throws RemoteException;

	boolean isPaused() throws RemoteException;

	/**
	 * Through Proxy this returns a new array built from the reply, so changing it on the client
	 * does not touch anything on the service side.
	 */
	long[] getQueueIds() throws RemoteException;

	/**
	 * Uses the same wire layout as enqueue (a long array then an int) but travels as code 8, so
	 * only the code tells the service side which of the two to call.
	 */
	void setQueue(long[] ids, int position) throws RemoteException;

	void setRepeatMode(int mode) throws RemoteException;

	void setRepeatAll(boolean enabled) throws RemoteException;

	void setShuffle(boolean enabled) throws RemoteException;

	boolean isShuffling() throws RemoteException;

	int getRepeatMode() throws RemoteException;

	int getShuffleMode() throws RemoteException;

	void setShuffleMode(int mode) throws RemoteException;

	void removeQueueItem(int index) throws RemoteException;

	/**
	 * Sent as code 12 with from written before to; swapping the two at a call site still marshals
	 * without error, since both are ints.
	 */
	void moveQueueItem(int from, int to) throws RemoteException;

	void setQueuePosition(int position) throws RemoteException;

	void stopService() throws RemoteException;

	/**
	 * The position argument is an int, while getPosition, getDuration and getBufferedPosition
	 * return longs, so a value over Integer.MAX_VALUE from those getters cannot be passed back
	 * here unchanged.
	 */
	void seekTo(int position) throws RemoteException;

	long getDuration() throws RemoteException;

	long getPosition() throws RemoteException;

	long getBufferedPosition() throws RemoteException;

	String getCurrentTitle() throws RemoteException;

	String getCurrentArtist() throws RemoteException;

	String getCurrentAlbum() throws RemoteException;

	String getCurrentPath() throws RemoteException;

	int getAudioSessionId() throws RemoteException;

	/**
	 * Unlike indexOfId, which takes a long id, this takes an int id; code 33 carries two ints, id
	 * and then from.
	 */
	int findIndex(int id, int from) throws RemoteException;

	void clearQueue() throws RemoteException;

	int getTrackAt(int index) throws RemoteException;

	int getTrackDuration(int index) throws RemoteException;

	/**
	 * Sent as code 35 with the id as a long; the result comes back as an int.
	 */
	int indexOfId(long id) throws RemoteException;

	void toggleFavorite() throws RemoteException;

	boolean isRepeating() throws RemoteException;

	void clearNotification() throws RemoteException;

	void restartPlayback() throws RemoteException;

	void releaseFocus() throws RemoteException;

	void swapQueueItems(int first, int second) throws RemoteException;

	void skipForward() throws RemoteException;

	void skipBack() throws RemoteException;

	/**
	 * Sent as code 36 as a long id followed by an int position, which is the reverse of the
	 * array-then-position order of enqueue and setQueue.
	 */
	void insertTrack(long id, int position) throws RemoteException;

	void rewind() throws RemoteException;

	void setPlaybackSpeed(int speed) throws RemoteException;

	void setVolume(int volume) throws RemoteException;

	int getVolume() throws RemoteException;

	int getBalance() throws RemoteException;

	int getEqualizerPreset() throws RemoteException;

	void setEqualizerBand(int band) throws RemoteException;

	void setFlags(boolean repeatAll, boolean shuffle) throws RemoteException;

	int getPlayerState() throws RemoteException;

	String getStatusText() throws RemoteException;

	void setDataSource(String path) throws RemoteException;

	/**
	 * Sent as code 45 as one int and then five longs; all five longs have the same type, so
	 * arguments in the wrong order at a call site still marshal without error.
	 */
	void updateProgress(int index, long value1, long value2, long value3, long value4, long value5) throws RemoteException;

	/**
	 * Has the same parameter list and wire layout as updateProgress but uses code 46, so the two
	 * differ on the wire only by transaction code.
	 */
	void updateMetadata(int index, long value1, long value2, long value3, long value4, long value5) throws RemoteException;

	void setAlbumArt(String uri) throws RemoteException;

	long getAudioId() throws RemoteException;

	long getArtistId() throws RemoteException;

	long getAlbumId() throws RemoteException;

	String getAlbumArtUri() throws RemoteException;

	boolean isFavorite() throws RemoteException;

	/**
	 * Sent as code 65 with position as an int, then the five ids as longs in the declared order.
	 */
	void queueSongs(int position, long albumId, long playlistId, long artistId, long genreId, long rawArtistId) throws RemoteException;

	/**
	 * Has the same wire layout as queueSongs but uses code 66.
	 */
	void insertIntoQueue(int position, long albumId, long playlistId, long artistId, long genreId, long rawArtistId) throws RemoteException;

	void startSleepTimer() throws RemoteException;

	void setSongSortOrder(String order) throws RemoteException;

	/**
	 * Base class for the service end: a concrete subclass provides every IMusicService method, and
	 * this class turns each incoming transaction into one call on that subclass.
	 */
	public static abstract class MusicServiceStub extends Binder
			implements IMusicService {
		/**
		 * attachInterface registers this object under the descriptor string, which is what lets
		 * queryLocalInterface in asInterface return it directly to callers in the same process.
		 */
		public MusicServiceStub() {
			attachInterface(this, "us.lanlelin.winmusicmusicplayer.IMusicService");
		}

		/**
		 * The stub is itself the Binder, so it returns itself; Proxy instead returns the binder it
		 * wraps.
		 */
		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Null in gives null out. If the binder has a local object registered under the descriptor
		 * that implements IMusicService, that object is returned and calls bypass parcels.
		 * Otherwise, for example with a binder from another process, a new Proxy wraps it. Each
		 * call builds a fresh Proxy, so two calls on the same remote binder yield distinct but
		 * equivalent wrappers.
		 */
		public static IMusicService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj
					.queryLocalInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
			// A Proxy is used both when nothing is registered locally and when the registered
			// object is not an IMusicService.
			if (iin == null || !(iin instanceof IMusicService)) {
				return new Proxy(obj);
			}
			return (IMusicService) iin;
		}

		/**
		 * Returns true for every code from 1 to 68, with the reply holding the no-exception marker
		 * and then any result. enforceInterface throws SecurityException when the token at the
		 * head of data is not this descriptor, and in that case the method is never called.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			// Codes 1 to 68 are the wire identity of each method and must match the Proxy
			// constants one for one. They do not follow declaration order: for example enqueue is
			// 2 while openFileAndPlay is 59.
			switch (code) {
			case 1:
				// Every numbered case begins with enforceInterface, which consumes the token that
				// Proxy wrote first; only after that does the read position sit on the first
				// argument.
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				openFile(data.readString());
				// writeNoException must come before any result because the client's readException
				// reads the status first; void methods write nothing after it.
				reply.writeNoException();
				return true;
			case 2:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				// createLongArray runs before readInt because Proxy.enqueue writes the array
				// first; reading them the other way round would misread both.
				enqueue(data.createLongArray(), data.readInt());
				reply.writeNoException();
				return true;
			case 3:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				play();
				reply.writeNoException();
				return true;
			case 4:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				// Booleans travel as ints, and any nonzero value counts as true, not only the 1
				// that Proxy writes.
				setShuffle(data.readInt() != 0);
				reply.writeNoException();
				return true;
			case 5:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				pause();
				reply.writeNoException();
				return true;
			case 6:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				next();
				reply.writeNoException();
				return true;
			case 7:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				// Locals declared in a case share the scope of the whole switch block in Java,
				// which is why each result variable needs its own name such as _result and
				// _result2.
				int _result = getQueuePosition();
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			case 8:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				setQueue(data.createLongArray(), data.readInt());
				reply.writeNoException();
				return true;
			case 9:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				setRepeatMode(data.readInt());
				reply.writeNoException();
				return true;
			case 10:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				setShuffleMode(data.readInt());
				reply.writeNoException();
				return true;
			case 11:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				removeQueueItem(data.readInt());
				reply.writeNoException();
				return true;
			case 12:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				// Java evaluates arguments left to right, so the first readInt becomes from and
				// the second becomes to, matching the write order in Proxy.moveQueueItem.
				moveQueueItem(data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			case 13:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				stopService();
				reply.writeNoException();
				return true;
			case 14:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				clearQueue();
				reply.writeNoException();
				return true;
			case 15:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				toggleFavorite();
				reply.writeNoException();
				return true;
			case 16:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				skipForward();
				reply.writeNoException();
				return true;
			case 17:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				skipBack();
				reply.writeNoException();
				return true;
			case 18:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				boolean _result2 = isPlaying();
				reply.writeNoException();
				// The boolean goes out as 1 or 0, and Proxy.isPlaying turns it back with a nonzero
				// test.
				reply.writeInt(_result2 ? 1 : 0);
				return true;
			case 19:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				boolean _result3 = isPaused();
				reply.writeNoException();
				reply.writeInt(_result3 ? 1 : 0);
				return true;
			case 20:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				long[] _result4 = getQueueIds();
				reply.writeNoException();
				// A null array from getQueueIds is carried through writeLongArray and comes back
				// as null from the client's createLongArray.
				reply.writeLongArray(_result4);
				return true;
			case 21:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				int _result5 = getRepeatMode();
				reply.writeNoException();
				reply.writeInt(_result5);
				return true;
			case 22:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				int _result6 = getShuffleMode();
				reply.writeNoException();
				reply.writeInt(_result6);
				return true;
			case 23:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				setQueuePosition(data.readInt());
				reply.writeNoException();
				return true;
			case 24:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				seekTo(data.readInt());
				reply.writeNoException();
				return true;
			case 25:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				long _result7 = getDuration();
				reply.writeNoException();
				// Durations and positions are written with writeLong, and the Proxy reads them
				// with readLong; writing an int here would leave the client reading past the data.
				reply.writeLong(_result7);
				return true;
			case 26:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				long _result8 = getPosition();
				reply.writeNoException();
				reply.writeLong(_result8);
				return true;
			case 27:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				long _result9 = getBufferedPosition();
				reply.writeNoException();
				reply.writeLong(_result9);
				return true;
			case 28:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				String _result10 = getCurrentTitle();
				reply.writeNoException();
				// A null title is written as a null string and read back as null, so callers on
				// either side must allow for it.
				reply.writeString(_result10);
				return true;
			case 29:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				String _result11 = getCurrentArtist();
				reply.writeNoException();
				reply.writeString(_result11);
				return true;
			case 30:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				String _result12 = getCurrentAlbum();
				reply.writeNoException();
				reply.writeString(_result12);
				return true;
			case 31:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				String _result13 = getCurrentPath();
				reply.writeNoException();
				reply.writeString(_result13);
				return true;
			case 32:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				int _result14 = getAudioSessionId();
				reply.writeNoException();
				reply.writeInt(_result14);
				return true;
			case 33:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				// Left-to-right evaluation makes the first int id and the second from, the same
				// order that Proxy.findIndex writes them.
				int _result15 = findIndex(data.readInt(), data.readInt());
				reply.writeNoException();
				reply.writeInt(_result15);
				return true;
			case 34:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				int _result16 = getTrackAt(data.readInt());
				reply.writeNoException();
				reply.writeInt(_result16);
				return true;
			case 35:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				// This reads a long, not an int, because Proxy.indexOfId writes with writeLong.
				int _result17 = indexOfId(data.readLong());
				reply.writeNoException();
				reply.writeInt(_result17);
				return true;
			case 36:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				// The long id is read before the int position, following the write order in
				// Proxy.insertTrack.
				insertTrack(data.readLong(), data.readInt());
				reply.writeNoException();
				return true;
			case 37:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				int _result18 = getVolume();
				reply.writeNoException();
				reply.writeInt(_result18);
				return true;
			case 38:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				int _result19 = getBalance();
				reply.writeNoException();
				reply.writeInt(_result19);
				return true;
			case 39:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				int _result20 = getEqualizerPreset();
				reply.writeNoException();
				reply.writeInt(_result20);
				return true;
			case 40:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				int _result21 = getPlayerState();
				reply.writeNoException();
				reply.writeInt(_result21);
				return true;
			case 41:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				String _result22 = getStatusText();
				reply.writeNoException();
				reply.writeString(_result22);
				return true;
			case 42:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				rewind();
				reply.writeNoException();
				return true;
			case 43:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				// With left-to-right evaluation, the first int becomes repeatAll and the second
				// becomes shuffle; each is true for any nonzero value.
				setFlags(data.readInt() != 0, data.readInt() != 0);
				reply.writeNoException();
				return true;
			case 44:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				setDataSource(data.readString());
				reply.writeNoException();
				return true;
			case 45:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				// The six reads run left to right, so the int and then the five longs land in the
				// parameters in the order Proxy.updateProgress wrote them. A type mismatch at any
				// position would shift every value after it.
				updateProgress(data.readInt(), data.readLong(),
						data.readLong(), data.readLong(), data.readLong(), data.readLong());
				reply.writeNoException();
				return true;
			case 46:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				// Has the same layout as code 45; only the case label decides whether
				// updateProgress or updateMetadata receives the values.
				updateMetadata(data.readInt(), data.readLong(), data.readLong(),
						data.readLong(), data.readLong(), data.readLong());
				reply.writeNoException();
				return true;
			case 47:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				boolean _result23 = isRepeating();
				reply.writeNoException();
				reply.writeInt(_result23 ? 1 : 0);
				return true;
			case 48:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				clearNotification();
				reply.writeNoException();
				return true;
			case 49:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				restartPlayback();
				reply.writeNoException();
				return true;
			case 50:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				setAlbumArt(data.readString());
				reply.writeNoException();
				return true;
			case 51:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				releaseFocus();
				reply.writeNoException();
				return true;
			case 52:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				swapQueueItems(data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			case 53:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				setPlaybackSpeed(data.readInt());
				reply.writeNoException();
				return true;
			case 54:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				setVolume(data.readInt());
				reply.writeNoException();
				return true;
			case 55:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				setEqualizerBand(data.readInt());
				reply.writeNoException();
				return true;
			case 56:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				int _result24 = getTrackDuration(data.readInt());
				reply.writeNoException();
				reply.writeInt(_result24);
				return true;
			case 57:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				setRepeatAll(data.readInt() != 0);
				reply.writeNoException();
				return true;
			case 58:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				boolean _result25 = isShuffling();
				reply.writeNoException();
				reply.writeInt(_result25 ? 1 : 0);
				return true;
			case 59:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				// The path string is read first and then the int flag, as Proxy.openFileAndPlay
				// writes them.
				openFileAndPlay(data.readString(), data.readInt() != 0);
				reply.writeNoException();
				return true;
			case 60:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				long _result26 = getAudioId();
				reply.writeNoException();
				reply.writeLong(_result26);
				return true;
			case 61:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				long _result27 = getArtistId();
				reply.writeNoException();
				reply.writeLong(_result27);
				return true;
			case 62:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				long _result28 = getAlbumId();
				reply.writeNoException();
				reply.writeLong(_result28);
				return true;
			case 63:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				String _result29 = getAlbumArtUri();
				reply.writeNoException();
				reply.writeString(_result29);
				return true;
			case 64:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				boolean _result30 = isFavorite();
				reply.writeNoException();
				reply.writeInt(_result30 ? 1 : 0);
				return true;
			case 65:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				// The position int comes first and the five longs follow in declaration order;
				// reading a long where the int was written would shift all five ids.
				queueSongs(data.readInt(), data.readLong(), data.readLong(), data.readLong(),
						data.readLong(), data.readLong());
				reply.writeNoException();
				return true;
			case 66:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				// Reads the same layout as code 65; the two cases differ only in which method they
				// call.
				insertIntoQueue(data.readInt(), data.readLong(), data.readLong(), data.readLong(),
						data.readLong(), data.readLong());
				reply.writeNoException();
				return true;
			case 67:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				startSleepTimer();
				reply.writeNoException();
				return true;
			case 68:
				data.enforceInterface("us.lanlelin.winmusicmusicplayer.IMusicService");
				setSongSortOrder(data.readString());
				reply.writeNoException();
				return true;
			// This case calls neither enforceInterface nor writeNoException, so the reply holds
			// only the descriptor string.
			case INTERFACE_TRANSACTION:
				// interface transaction: answer with the descriptor
				reply.writeString("us.lanlelin.winmusicmusicplayer.IMusicService");
				return true;
			default:
				// Codes this switch does not handle, including any above 68, go to
				// Binder.onTransact, which returns false for codes it does not know.
				return super.onTransact(code, data, reply, flags);
			}
		}

		/**
		 * The client end: each method obtains two parcels, writes the token and its arguments,
		 * calls transact once on the wrapped binder and reads the reply. The flags value is 0, not
		 * FLAG_ONEWAY, so every call blocks the calling thread until the service side has
		 * finished.
		 */
		private static final class Proxy implements IMusicService {
			/**
			 * Set only by the constructor; every transact in this class goes through it.
			 */
			private IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public final IBinder asBinder() {
				// Returns the wrapped binder, not the Proxy, so it is the same object that was
				// passed to asInterface.
				return this.remote;
			}

			@Override
			public final void openFile(String path) throws RemoteException {
				// Both parcels come from the shared pool, and the finally block recycles them even
				// when transact or readException throws, so neither is touched again after
				// recycle.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					// The token must be the first thing written, because onTransact calls
					// enforceInterface before reading any argument.
					data.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					data.writeString(path);
					// The code must equal the case label in onTransact that calls openFile; a
					// different number would run another method with these bytes.
					this.remote.transact(1, data, reply, 0);
					// readException rethrows an exception that the service side recorded in the
					// reply; on success it consumes the status so that later reads start at the
					// result.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void enqueue(long[] ids, int position)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					data.writeLongArray(ids);
					data.writeInt(position);
					this.remote.transact(2, data, reply, 0);
					reply.readException();
					// A return inside try still runs the finally block, so this method recycles
					// its parcels just as openFile does without a return.
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void play() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(3, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void setShuffle(boolean enabled)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// The boolean is sent as 1 or 0 for the nonzero test in onTransact case 4.
					data.writeInt(enabled ? 1 : 0);
					this.remote.transact(4, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void pause() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(5, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void next() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(6, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getQueuePosition() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(7, data, reply, 0);
					reply.readException();
					// readInt must follow readException, because the status comes before the
					// result in the reply.
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void setQueue(long[] ids, int position)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// The array goes before the position to match the reads in onTransact case 8.
					data.writeLongArray(ids);
					data.writeInt(position);
					this.remote.transact(8, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void setRepeatMode(int mode)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					data.writeInt(mode);
					this.remote.transact(9, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void setShuffleMode(int mode)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					data.writeInt(mode);
					this.remote.transact(10, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void removeQueueItem(int index)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// A single int, read by onTransact case 11 and passed on unchecked; this code
					// applies no range check to the index.
					data.writeInt(index);
					this.remote.transact(11, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void moveQueueItem(int from, int to)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// from is written before to, matching the order in which case 12 reads them.
					data.writeInt(from);
					data.writeInt(to);
					this.remote.transact(12, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void stopService() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(13, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void clearQueue() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(14, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void toggleFavorite() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(15, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void skipForward() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(16, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void skipBack() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(17, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final boolean isPlaying() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(18, data, reply, 0);
					reply.readException();
					// Any nonzero int in the reply is read as true.
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final boolean isPaused() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(19, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final long[] getQueueIds() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(20, data, reply, 0);
					reply.readException();
					// createLongArray builds a new array from the reply, and a null written by the
					// service comes back as null.
					return reply.createLongArray();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getRepeatMode() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(21, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getShuffleMode() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(22, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void setQueuePosition(int position)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// The int is passed as it is; no range check is applied to the position here
					// or in case 23.
					data.writeInt(position);
					this.remote.transact(23, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void seekTo(int position) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					data.writeInt(position);
					this.remote.transact(24, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final long getDuration() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(25, data, reply, 0);
					reply.readException();
					// Read as a long to match writeLong in onTransact case 25.
					return reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final long getPosition() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(26, data, reply, 0);
					reply.readException();
					return reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final long getBufferedPosition() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(27, data, reply, 0);
					reply.readException();
					return reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final String getCurrentTitle() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(28, data, reply, 0);
					reply.readException();
					// May return null when the service side wrote a null string.
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final String getCurrentArtist() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(29, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final String getCurrentAlbum() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(30, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final String getCurrentPath() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(31, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getAudioSessionId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(32, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int findIndex(int id, int from)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// id is written before from, matching the stub's argument order for code
					// 33.
					data.writeInt(id);
					data.writeInt(from);
					this.remote.transact(33, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getTrackAt(int index) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// index is the only argument; the int result follows the status in the reply.
					data.writeInt(index);
					this.remote.transact(34, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int indexOfId(long id) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// Written as a long, unlike the int id in findIndex, to match readLong in case
					// 35.
					data.writeLong(id);
					this.remote.transact(35, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void insertTrack(long id, int position)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// The long id goes first and the int position second, the order that case 36
					// reads them.
					data.writeLong(id);
					data.writeInt(position);
					this.remote.transact(36, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getVolume() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(37, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getBalance() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(38, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getEqualizerPreset() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(39, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getPlayerState() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(40, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final String getStatusText() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(41, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void rewind() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(42, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void setFlags(boolean repeatAll, boolean shuffle)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// Two separate ints, repeatAll then shuffle, matching the two reads in the
					// stub's code 43.
					data.writeInt(repeatAll ? 1 : 0);
					data.writeInt(shuffle ? 1 : 0);
					this.remote.transact(43, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void setDataSource(String path) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// No explicit return follows; the finally block recycles both parcels in the
					// same way.
					data.writeString(path);
					this.remote.transact(44, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void updateProgress(int index, long value1,
					long value2, long value3, long value4, long value5) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// The int index and then value1 to value5 as longs, in the exact order that
					// case 45 reads them back.
					data.writeInt(index);
					data.writeLong(value1);
					data.writeLong(value2);
					data.writeLong(value3);
					data.writeLong(value4);
					data.writeLong(value5);
					this.remote.transact(45, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void updateMetadata(int index, long value1,
					long value2, long value3, long value4, long value5) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// Identical layout to updateProgress; only the code 46 passed to transact
					// sends it to updateMetadata.
					data.writeInt(index);
					data.writeLong(value1);
					data.writeLong(value2);
					data.writeLong(value3);
					data.writeLong(value4);
					data.writeLong(value5);
					this.remote.transact(46, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final boolean isRepeating() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(47, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void clearNotification() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(48, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void restartPlayback() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(49, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void setAlbumArt(String uri)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// A null uri is allowed by writeString and arrives as null at setAlbumArt.
					data.writeString(uri);
					this.remote.transact(50, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void releaseFocus() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(51, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void swapQueueItems(int first, int second)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// first is written before second, matching the reads in case 52.
					data.writeInt(first);
					data.writeInt(second);
					this.remote.transact(52, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void setPlaybackSpeed(int speed)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// The speed is sent as a plain int; nothing here converts or bounds it.
					data.writeInt(speed);
					this.remote.transact(53, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void setVolume(int volume) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					data.writeInt(volume);
					this.remote.transact(54, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void setEqualizerBand(int band)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					data.writeInt(band);
					this.remote.transact(55, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final int getTrackDuration(int index)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					data.writeInt(index);
					this.remote.transact(56, data, reply, 0);
					reply.readException();
					return reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void setRepeatAll(boolean enabled)
					throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					data.writeInt(enabled ? 1 : 0);
					this.remote.transact(57, data, reply, 0);
					reply.readException();
					return;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final boolean isShuffling() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data
							.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(58, data, reply, 0);
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void openFileAndPlay(String path,
					boolean autoPlay) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					data.writeString(path);
					// autoPlay becomes 1 or 0 through a temporary variable, the same encoding the
					// other boolean arguments use through a conditional expression.
					int i = 0;
					if (autoPlay) {
						i = 1;
					}
					data.writeInt(i);
					// Code 59 comes from the second block of numbers, not from its place after
					// openFile in the interface, and must match case 59.
					this.remote.transact(59, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final long getAudioId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(60, data, reply, 0);
					reply.readException();
					return reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final long getArtistId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(61, data, reply, 0);
					reply.readException();
					return reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final long getAlbumId() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(62, data, reply, 0);
					reply.readException();
					return reply.readLong();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final String getAlbumArtUri() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(63, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final boolean isFavorite() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					this.remote.transact(64, data, reply, 0);
					reply.readException();
					// Any nonzero int in the reply is read as true.
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void queueSongs(int position, long albumId, long playlistId, long artistId, long genreId, long rawArtistId) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// position goes first as an int, then the five ids as longs in parameter
					// order, for case 65.
					data.writeInt(position);
					data.writeLong(albumId);
					data.writeLong(playlistId);
					data.writeLong(artistId);
					data.writeLong(genreId);
					data.writeLong(rawArtistId);
					this.remote.transact(65, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void insertIntoQueue(int position, long albumId, long playlistId, long artistId, long genreId, long rawArtistId) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// Same layout as queueSongs; only the code 66 in the transact call differs.
					data.writeInt(position);
					data.writeLong(albumId);
					data.writeLong(playlistId);
					data.writeLong(artistId);
					data.writeLong(genreId);
					data.writeLong(rawArtistId);
					this.remote.transact(66, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void startSleepTimer() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					// There are no arguments, so the parcel carries only the token; the reply
					// still holds the status that readException checks.
					this.remote.transact(67, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public final void setSongSortOrder(String order) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken("us.lanlelin.winmusicmusicplayer.IMusicService");
					data.writeString(order);
					// 68 is the highest code that onTransact handles; a call with a higher code
					// would get false from Binder.onTransact rather than reaching a method.
					this.remote.transact(68, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
