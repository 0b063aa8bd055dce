/*
 * Builds a two-page swipeable screen, titled by the INDICATOR_LOCATION and INDICATOR_SETTING
 * strings, under an action bar that holds only a back button. This happens only when actv5.session
 * already exists. Without a session no content view is set, so the screen stays blank and
 * indicator, adapter and viewPager stay null. Pause and resume call myservice.adjustLockCount with
 * true and false, so each visible stretch of this screen is bracketed by one pair of calls.
 * Failures in those calls are printed and ignored.
 */
package cynotor.immnavigator;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

public class MyInfoActivity extends SherlockFragmentActivity {

    PageIndicator indicator;
    TabPagerAdapter adapter;
    ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setOrientationFromRotation(this);

        // All UI setup depends on a live session; every statement below is skipped when it is
        // null.
        if (actv5.session != null) {
            // Do not allow the screen to turn off if the app is started
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            setContentView(R.layout.themed_config);

            ActionBar bar = getSupportActionBar();
            // Every built-in action bar element is hidden so the inflated back-navigation layout
            // is the only thing the bar shows.
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayUseLogoEnabled(false);
            bar.setDisplayShowTitleEnabled(false);
            bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_layout2));
            bar.setDisplayShowCustomEnabled(true);
            View titleLayout = getLayoutInflater().inflate(R.layout.backnavigationbar, null);

            Button backbtn = (Button) titleLayout.findViewById(R.id.backbtn);
            backbtn.setOnClickListener(new BackClickListener(this));
            bar.setCustomView(titleLayout);

            // Create an array of Strings, that will be put to our ViewPager
            String[] titleList = {getResources().getString(R.string.INDICATOR_LOCATION), getResources().getString(R.string.INDICATOR_SETTING)};
            // Create an Instance of Fragment Tab Adapter and pass Fragment manager and array of Strings.
            adapter = new TabPagerAdapter(getSupportFragmentManager(), titleList);

            // Find View Pager
            viewPager = (ViewPager) findViewById(R.id.pager);
            // The adapter must be attached before the indicator is bound, because the indicator
            // reads its page count and titles from the pager.
            viewPager.setAdapter(adapter);

            // Binf Tab Page Indicator
            indicator = (TitlePageIndicator) findViewById(R.id.indicator);
            indicator.setViewPager(viewPager);
            // Start on index 0, the page titled INDICATOR_LOCATION.
            indicator.setCurrentItem(0);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // No items are inflated; returning true only keeps the menu enabled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void onPause() {
        super.onPause();

        try {
            // Pause passes true and resume passes false; any exception is printed, and the
            // lifecycle continues.
            myservice.adjustLockCount(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onResume() {
        super.onResume();

        try {
            myservice.adjustLockCount(false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
