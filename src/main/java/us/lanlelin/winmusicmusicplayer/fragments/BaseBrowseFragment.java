/*
 * Gives the browse fragments a shared base. Its static helper installs a scroll listener on a list
 * or grid, choosing a Picasso-based listener when the pause-on-scroll setting is on and an empty
 * listener otherwise.
 */
package us.lanlelin.winmusicmusicplayer.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.AbsListView;

import us.lanlelin.winmusicmusicplayer.EmptyScrollListener;
import us.lanlelin.winmusicmusicplayer.PicassoScrollListener;
import us.lanlelin.winmusicmusicplayer.helpers.Settings2;

public abstract class BaseBrowseFragment extends Fragment {

    public BaseBrowseFragment() {
        super();
    }

    /**
     * Callers run this again on list-change broadcasts, and each call replaces the view's single
     * scroll listener instead of adding another.
     */
    public static void setScrollListener(AbsListView absListView, Context context) {
        if (Settings2.isPauseOnScroll()) {
            PicassoScrollListener picassoScrollListener = new PicassoScrollListener(context);
            absListView.setOnScrollListener(picassoScrollListener);
        } else {
            EmptyScrollListener emptyScrollListener = new EmptyScrollListener();
            absListView.setOnScrollListener(emptyScrollListener);
        }
    }

}
