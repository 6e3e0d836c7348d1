/*
 * Pages ViewPager fragments for MainFragment, keeping one class-and-title entry per tab and
 * creating each page's fragment by class name when the pager asks for it. The constructor makes
 * itself the pager's adapter and binds the tab strip to the pager. Page selection reaches it
 * through the tab strip and is written to the static PlayQueueActivity.currentTab. Pages are added
 * afterwards through addPage, and each addition triggers a data-set change.
 */
package us.lanlelin.winmusicmusicplayer.pager;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import us.lanlelin.winmusicmusicplayer.R;
import us.lanlelin.winmusicmusicplayer.activities.PlayQueueActivity;
import us.lanlelin.winmusicmusicplayer.fragments.MainFragment;

public final class TabsAdapter extends FragmentStatePagerAdapter implements
		ViewPager.OnPageChangeListener {

	static final class PageEntry {
		private final Class<?> pageClass;
		private final Bundle arguments;
		private final String title;

		/**
		 * arguments is always null here, so every page fragment starts without arguments.
		 */
		PageEntry(Class<?> _pageClass, String _title) {
			pageClass = _pageClass;
			arguments = null;
			title = _title;
		}

	}
	private final ArrayList<PageEntry> pageEntries = new ArrayList<PageEntry>();
	private final ArrayList<Object> pageExtras = new ArrayList<Object>();
	Fragment parentFragment;
	private final ViewPager viewPager;
	private final Activity activity;
	PagerSlidingTabStrip tabStrip;

	public TabsAdapter(ActionBarActivity activity, MainFragment mainFragment,
			ViewPager viewPager, PagerSlidingTabStrip tabStrip) {
		super(mainFragment.getChildFragmentManager());

		this.activity = activity;
		this.parentFragment = mainFragment;
		this.viewPager = viewPager;
		this.viewPager.setAdapter(this);
		// Listeners left on this pager from earlier use are removed before the tab strip attaches
		// its own.
		this.viewPager.clearOnPageChangeListeners();

		this.tabStrip = tabStrip;
		tabStrip.setTextColor(this.activity.getResources().getColor(
				R.color.white));
		tabStrip.setIndicatorColorResource(R.color.white);
		// The pager must already have an adapter at this point, which the setAdapter call above
		// provides.
		tabStrip.setViewPager(this.viewPager);
		tabStrip.setOnPageChangeListener(this);
	}

	public final void addPage(Class<?> fragmentClass, String title) {
		pageEntries.add(new PageEntry(fragmentClass, title));
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return pageEntries.size();
	}

	@Override
	public final Fragment getItem(int position) {
		final PageEntry pageEntry = pageEntries.get(position);
		return Fragment.instantiate(activity, pageEntry.pageClass.getName(),
				pageEntry.arguments);
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public final void onPageSelected(int position) {
		PlayQueueActivity.currentTab = position;
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		// An out-of-range position falls back to the first page's title, so with pages A and B,
		// position 5 gives A.
		return position < pageEntries.size() ? pageEntries.get(position).title
				: pageEntries.get(0).title;
	}
}
