/*
 * Supplies two tab pages: position 0 gets a new LocationInfoFragment and every other position a
 * ConfigFragment.
 */
package cynotor.immnavigator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class TabPagerAdapter extends FragmentPagerAdapter {
	protected String[] titles = new String[] { "Location", "Setting" };

	/**
	 * Set from the two-entry default before the constructor replaces titles, so the page count
	 * stays 2 whatever array is passed.
	 */
	private int count = titles.length;

	public TabPagerAdapter(FragmentManager fm, String[] titles) {
		super(fm);
    this.titles = titles;
	}

	@Override
	public final int getCount() {
		return count;
	}

	@Override
	public final Fragment getItem(int position) {
		if (position==0)
		  return new LocationInfoFragment();
		else
      return new ConfigFragment();
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		return titles[position % titles.length];
	}
}
