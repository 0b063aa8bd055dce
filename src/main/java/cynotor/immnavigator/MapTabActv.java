package cynotor.immnavigator;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

/**
 * The screens of one contact, opened with the contact's jid as its data: the live map (MapViewIM)
 * and the directions to the contact (DirectionActivity), one tab each. The session's events reach
 * it by broadcast (1, 2, 20) and through the session's handler (5, 7, 8); join requests go to its
 * own MapTabHandler, everything else to the handler of the tab in front (mapHandler).
 */
public class MapTabActv extends TabActivity implements TabHost.OnTabChangeListener, Handler.Callback {

	static Handler mapHandler = null;

	/** The contact's last reported location (code 9). */
	LocationData locationData = null;

	Handler handler = new MapTabHandler(this);
	private Handler eventHandler = new Handler(this);
	private messageEventReceiver receiver = null;

	/** Sets the handler of the tab in front. */
	static void setHandler(Handler handlerNew) {
		mapHandler = handlerNew;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);
		Intent mapIntent = new Intent();
		mapIntent.setClassName("cynotor.sn.immnavigator", MapViewIM.class.getName());
		mapIntent.setData(getIntent().getData());
		tabHost.addTab(tabHost.newTabSpec("map").setIndicator(getResources().getString(R.string.MAPTAB_MAP)).setContent(mapIntent));
		Intent directionIntent = new Intent();
		directionIntent.setClassName("cynotor.sn.immnavigator", DirectionActivity.class.getName());
		directionIntent.setData(getIntent().getData());
		tabHost.addTab(tabHost.newTabSpec("direction").setIndicator(getResources().getString(R.string.MAPTAB_DIRECTION)).setContent(directionIntent));
	}

	/** The menu the chat screens share (List: home) and Talk: the conversation with this contact. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.maptabmenu, menu);
		menu.add(Menu.NONE, R.id.menuTalk, Menu.NONE, R.string.MAPTAB_TALK);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		if (item.getItemId() == R.id.menuTalk) {
			intent.setClassName("cynotor.sn.immnavigator", TalkActv.class.getName());
			intent.setData(getIntent().getData());
		} else {
			finish();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClassName("cynotor.sn.immnavigator", MainTabActv.class.getName());
		}
		startActivity(intent);
		return true;
	}

	/** Hands the handler of the tab now in front to MapTabHandler (code 10). */
	public void onTabChanged(String tabId) {
		Activity front = getCurrentActivity();
		if (front instanceof MapViewIM) {
			handler.sendMessage(handler.obtainMessage(10, ((MapViewIM) front).handler));
		} else if (front instanceof DirectionActivity) {
			handler.sendMessage(handler.obtainMessage(10, ((DirectionActivity) front).handler));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		receiver = messageEventReceiver.register(this, eventHandler);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	/**
	 * Forwards a session event: a location of this contact is also kept (code 9), locations of
	 * others are dropped, a join request (7) is answered here, the rest goes to the tab in front.
	 */
	public boolean handleMessage(Message msg) {
		if (msg.what == 2) {
			if (!getIntent().getDataString().equals(((LocationData) msg.obj).getJid())) {
				return true;
			}
			handler.sendMessage(handler.obtainMessage(9, msg.obj));
		}
		Handler target = (msg.what == 7 || mapHandler == null) ? handler : mapHandler;
		target.sendMessage(target.obtainMessage(msg.what, msg.obj));
		return true;
	}
}
