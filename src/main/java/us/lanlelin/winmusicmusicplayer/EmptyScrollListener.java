/*
 * Scroll listener whose two callbacks do nothing, for list views that need a listener set but no
 * reaction to scrolling.
 */
package us.lanlelin.winmusicmusicplayer;

import android.widget.AbsListView;

final public class EmptyScrollListener
        implements AbsListView.OnScrollListener {


    @Override
    public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // nothing for the moment
    }

    @Override
    public final void onScroll(final AbsListView view, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {

    }

}
