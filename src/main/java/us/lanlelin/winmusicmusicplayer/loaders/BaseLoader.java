package us.lanlelin.winmusicmusicplayer.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class BaseLoader<D> extends AsyncTaskLoader<D> {
	private D latestResult;

	public BaseLoader(Context context) {
		super(context);
	}

	/**
	 * Keeps the object only when isReset() is false, so onStartLoading() can hand the same one back later.
	 */
	@Override
	public final void deliverResult(D obj) {
		if (!isReset()) {
			latestResult = obj;
			super.deliverResult(obj);
		}
	}

	@Override
	protected final void onStartLoading() {
		// A cached result is re-sent at once; a changed source or no result runs forceLoad().
		if (latestResult != null) {
			deliverResult(latestResult);
		}
		if (takeContentChanged() || latestResult == null) {
			forceLoad();
		}
	}

	@Override
	protected final void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected final void onReset() {
		super.onReset();
		cancelLoad();
		// Cleared so the next onStartLoading() calls forceLoad() again.
		latestResult = null;
	}
}
