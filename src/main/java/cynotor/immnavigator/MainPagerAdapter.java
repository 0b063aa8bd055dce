package cynotor.immnavigator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the home screen: 0 the roster, 1 the places, 2 the own location (PageChangeListener
 * acts on pages 1 and 2). There are as many pages as titles; TitledPagerAdapter names them.
 */
class MainPagerAdapter extends FragmentPagerAdapter {

	protected String[] pageTitles;

	public MainPagerAdapter(FragmentManager fm, String[] pageTitles) {
		super(fm);
		this.pageTitles = pageTitles;
	}

	@Override
	public int getCount() {
		return pageTitles.length;
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0)
			return new RosterList();
		else if (position == 1)
			return new PlaceListFragment();
		else
			return new LocationInfoFragment();
	}

}
