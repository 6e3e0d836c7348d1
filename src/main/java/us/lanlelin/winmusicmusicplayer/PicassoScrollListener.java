/*
 * Pauses Picasso requests tagged with the given context while a list flings and resumes them once
 * it is idle or touch-scrolling; the shared Picasso is read once at construction, so
 * PicassoProvider must already be initialised.
 */
package us.lanlelin.winmusicmusicplayer;

import android.content.Context;
import android.widget.AbsListView;

import com.squareup.picasso.Picasso;

final public class PicassoScrollListener
        implements AbsListView.OnScrollListener {

    final Picasso picasso;

    private final Context context;

    public PicassoScrollListener(Context context) {
        this.context = context;
        this.picasso = PicassoProvider.getPicasso();
    }

    @Override
    public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
        final Picasso picasso = this.picasso;

        // AbsListView has three scroll states, so only SCROLL_STATE_FLING reaches the pause
        // branch.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
            picasso.resumeTag(context);
        else picasso.pauseTag(context);
    }

    @Override
    public final void onScroll(final AbsListView view, final int firstVisibleItem,
                         final int visibleItemCount, final int totalItemCount) {

    }

}
