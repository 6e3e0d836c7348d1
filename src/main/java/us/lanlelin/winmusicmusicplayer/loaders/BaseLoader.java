package us.lanlelin.winmusicmusicplayer.loaders;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class BaseLoader<D> extends AsyncTaskLoader<D> {
	private Object latestResult;

	public BaseLoader(Context context) {
		super(context);
	}

	/**
	 * Keeps the object only when f() is false, so h() can hand the same one back later.
	 */
	@Override
	public final void a(Object obj) {
		if (!f()) {
			latestResult = obj;
			super.a(obj);
		}
	}

	@Override
	protected final void h() {
		// A cached result is re-sent at once; otherwise i() runs.
		if (latestResult != null) {
			a(latestResult);
		} else if (o() || latestResult == null) {
			i();
		}
	}

	@Override
	protected final void k() {
		b();
	}

	@Override
	protected final void n() {
		super.n();
		b();
		// Cleared so the next h() calls i() again.
		latestResult = null;
	}
}
