/*
 * Pager adapter whose page titles repeat cyclically over the inherited pageTitles array.
 */
package cynotor.immnavigator;

import android.support.v4.app.FragmentManager;

final class TitledPagerAdapter extends MainPagerAdapter {

	public TitledPagerAdapter(FragmentManager fm, String[] pageTitles) {
		super(fm, pageTitles);
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		// The modulo wraps any position, e.g. with 3 titles position 4 gives titles[1]. An empty
		// array throws ArithmeticException.
		return pageTitles[position % pageTitles.length];
	}

}
