/*
 * The home screen, opened after sign-in and relaunched by many screens with CLEAR_TOP / SINGLE_TOP:
 * the roster, the places and the own location as pages under a title indicator. While it is in
 * front the session hands it join (7) and location (8) requests through MainTabHandler, and the
 * service's progress broadcast shows or hides its progress dialog. On a fresh start it says when
 * location is off, or else shows the one-time invite hint.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

public class MainTabActv extends BaseSampleActivity {

	/** The page in front, kept by PageChangeListener. */
	int currentPosition = 0;

	PageIndicator indicator;
	TitledPagerAdapter adapter;
	ViewPager viewPager;
	MainTabHandler mainTabHandler;
	mServiceReceiver progressReceiver;
	ProgressDialog progressDialog;
	boolean inFront;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.themed_config);

		String[] titleList = {getResources().getString(R.string.INDICATOR_ROSTER), getResources().getString(R.string.INDICATOR_PLACE), getResources().getString(R.string.INDICATOR_LOCATION)};
		adapter = new TitledPagerAdapter(getSupportFragmentManager(), titleList);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(adapter);
		indicator = (TitlePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		// The indicator takes the pager's own listener, so page changes are heard through it.
		indicator.setOnPageChangeListener(new PageChangeListener(this));

		mainTabHandler = new MainTabHandler(this);
		progressDialog = new ProgressDialog(AppUtils.themedContext(this));
		progressDialog.setMessage(getResources().getString(R.string.PGOGRESS_WAIT));
		progressReceiver = new mServiceReceiver();
		registerReceiver(progressReceiver, new IntentFilter(myservice.PROGRESS_ACTION));

		if (savedInstanceState == null) {
			showStartPrompt();
			askRequest(getIntent());
		}
	}

	/** A join (7) or location (8) request opened from its notification is asked as it arrived. */
	final void askRequest(Intent intent) {
		int request = intent.getIntExtra("request", 0);
		if (request != 0)
			mainTabHandler.obtainMessage(request, intent.getDataString()).sendToTarget();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		askRequest(intent);
	}

	/**
	 * Location off: Continue goes on to the invite hint, Settings opens the location settings too.
	 * Location on: the invite hint, once; its Menu button opens the options menu.
	 */
	final void showStartPrompt() {
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean locationOn = false;
		try {
			locationOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
		}
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		if (!locationOn) {
			alertDialog.setTitle(getResources().getString(R.string.GPS_ALERTTITLE));
			alertDialog.setMessage(getResources().getString(R.string.GPS_ALERT));
			alertDialog.setCancelable(false)
			.setPositiveButton(getResources().getString(R.string.ALERT_CONTINUE), new InvitePromptListener(this))
			.setNegativeButton(getResources().getString(R.string.GPS_Enable), new LocationSettingsListener(this));
		} else {
			SharedPreferences imPreferences = getSharedPreferences("im_navigator", Context.MODE_PRIVATE);
			if (imPreferences.getBoolean("inviteprompt", false))
				return;
			imPreferences.edit().putBoolean("inviteprompt", true).commit();
			alertDialog.setTitle(getResources().getString(R.string.PROMPT_PROMPTTITLE));
			alertDialog.setMessage(getResources().getString(R.string.PROMPT_INVITEPROMPT));
			alertDialog.setPositiveButton(getResources().getString(R.string.AM_MENU), new MenuOpenListener(this))
			.setNegativeButton(getResources().getString(R.string.ALERT_CLOSE), new NoOpListener(this));
		}
		alertDialog.create().show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.action_invite, 0, getResources().getString(R.string.AM_INVITE));
		menu.add(0, R.id.action_rate, 0, getResources().getString(R.string.AM_RATE));
		menu.add(0, R.id.action_tips, 0, getResources().getString(R.string.AM_TIPS));
		return super.onCreateOptionsMenu(menu);
	}

	/** "Invite by mail" opens the contact picker; "Rate" asks before opening the store page; "Tips" shows the tips page. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_invite) {
			Intent intent = new Intent();
			intent.setClassName("cynotor.sn.immnavigator", ContactCheckSelectActv.class.getName());
			startActivity(intent);
			return true;
		}
		if (item.getItemId() == R.id.action_tips) {
			new TipDialog(this).show();
			return true;
		}
		if (item.getItemId() == R.id.action_rate) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setTitle(getResources().getString(R.string.AM_RATE));
			alertDialog.setMessage(getResources().getString(R.string.PROMPT_RATE));
			alertDialog.setPositiveButton(getResources().getString(R.string.AM_RATE), new MarketLinkListener(this))
			.setNegativeButton(getResources().getString(R.string.ALERT_CANCEL), new CancelListener(this));
			alertDialog.create().show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	final void showProgress() {
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	final void hideProgress() {
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * The session's join and location requests come here while this screen is in front; on pause
	 * they are handed back, so that the service's notification alone asks them.
	 */
	@Override
	public void onResume() {
		super.onResume();
		myservice.adjustLockCount(false);
		inFront = true;
		if (actv5.session != null)
			actv5.session.setHandler(mainTabHandler);
	}

	/** The session signed in (progress 0) after this screen opened: linked as when it was there first. */
	final void signedIn() {
		if (actv5.session == null)
			return;
		RosterList.nicknames = actv5.session.nicknames;
		if (inFront) {
			actv5.session.setHandler(mainTabHandler);
			// and the place page (the pager's tag for page 1) shows the chats, as its onResume has it do
			PlaceListFragment places = (PlaceListFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
			if (places != null)
				actv5.session.setUiHandler(places.uiHandler);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		myservice.adjustLockCount(true);
		inFront = false;
		if (actv5.session != null)
			actv5.session.setHandler(null);
	}

	@Override
	protected void onDestroy() {
		hideProgress();
		try {
			unregisterReceiver(progressReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
