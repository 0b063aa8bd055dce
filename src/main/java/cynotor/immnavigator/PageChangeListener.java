/*
 * Tracks the selected pager page on MainTabActv and reacts to the page selected. Page 2 asks
 * actv5.session for a location update, and page 1 hides the soft keyboard. Other pages only update
 * currentPosition.
 */
package cynotor.immnavigator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.inputmethod.InputMethodManager;

final class PageChangeListener implements ViewPager.OnPageChangeListener {

	final MainTabActv activity;

	PageChangeListener(MainTabActv activity) {
		this.activity = activity;
	}

	public final void onPageScrollStateChanged(int state) {
	}

	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	public final void onPageSelected(int position) {
		// Stored before the session call, so the position is kept even if that call throws.
		activity.currentPosition = position;
		// Any failure, such as from the session or the input manager, is ignored.
		try {
			if(activity.currentPosition == 2) actv5.session.requestLocationUpdate();
			else if(activity.currentPosition == 1) {
				InputMethodManager imManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getApplicationWindowToken(), 0);
			}
		} catch (Exception e) {
		}
	}

}
