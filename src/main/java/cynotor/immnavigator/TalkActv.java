/*
 * Shows the conversation with one contact, named by the launching intent's data string, as a list
 * of rows built from that contact's history in actv5.statusMap. onResume registers two broadcast
 * receivers for message and backend events, points actv5.session at the same handler, marks the
 * service's talk state active, then rebuilds every row from history. onPause and onStop undo the
 * registration and the talk state. Each row is a HashMap whose keys are the `from` names given to
 * MessageImageAdapter. The back key and the list menu item both finish and relaunch MainTabActv as
 * a new task.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

// The Talk UI activity.
public class TalkActv extends Activity {

	/**
	 * Key of the current conversation in actv5.statusMap and actv5.rosterMap; onNewIntent rereads
	 * it, so the following onResume loads the new conversation.
	 */
	String dataString;

	ListView messageList;

	EditText messageInput;

	Button sendButton;

	MessageImageAdapter adapter;

	/**
	 * Backing list shared with the adapter; onResume clears and refills it in place, then notifies
	 * the adapter so the same list object stays bound.
	 */
	ArrayList messages;

	Uri imageUri = null;

	byte[] imageData = null;

	// The message receivers.
	messageEventReceiver messageReceiver = null;

	messageEventReceiver backendReceiver = null;

	// Handles messages from the receivers and the session.
	public Handler handler = new TalkMessageHandler(TalkActv.this);

	// The click listener for the Send and capture buttons.
	private View.OnClickListener clickListener = new TalkSendClickListener(
			TalkActv.this);

	/**
	 * Set to false in onResume only after the receivers and session handler are in place, and set
	 * to true in onPause.
	 */
	boolean paused = false;

	Button captureButton;

	/**
	 * The capture button's background as inflated from the layout, read once in onCreate.
	 */
	Drawable buttonBackground;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataString = getIntent().getDataString();

		setContentView(R.layout.talk);

		LinearLayout llayout = (LinearLayout) findViewById(R.id.LinearLayout03);
		// The list is built in code with a themed context and added to LinearLayout03 to fill it.
		messageList = new ListView(AppUtils.themedContext(this));
		llayout.addView(messageList);
		messageList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		messageList
				.setOnItemClickListener(new TalkItemClickListener(TalkActv.this));

		messages = new ArrayList();
		// fromId and from pair by position: "name" fills contact, "key" fills ImageView01, and so
		// on; reordering one array without the other puts data in the wrong views.
		final int fromId[] = { R.id.contact, R.id.ImageView01, R.id.nickname,
				R.id.talktime, R.id.MessagePhoto };
		final String[] from = { "name", "key", "nick", "talktime",
				MessageImageAdapter.messagePhotoKey };
		adapter = new MessageImageAdapter(TalkActv.this, messages,
				R.layout.list2, from, fromId);
		messageList.setAdapter(adapter);

		sendButton = (Button) findViewById(R.id.Button01);
		sendButton.setOnClickListener(clickListener);

		captureButton = (Button) findViewById(R.id.ImageCpature);
		// Send and capture share one listener, which must tell the buttons apart by the clicked
		// view.
		captureButton.setOnClickListener(clickListener);
		buttonBackground = captureButton.getBackground();

		messageInput = (EditText) findViewById(R.id.EditText02);
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Stores the new intent so getIntent returns it; the list itself is rebuilt only in the
		// onResume that follows.
		setIntent(intent);
		dataString = getIntent().getDataString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.maptabmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// NEW_TASK with CLEAR_TASK clears the existing task, so MainTabActv starts fresh and
		// nothing is left underneath it.
		case R.id.menuList:
			finish();
			Intent intent = new Intent();
			intent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClassName("cynotor.sn.immnavigator",
					MainTabActv.class.getName());
			startActivity(intent);
			break;
		default:
			break;
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Acting only when the repeat count is 0 means a held back key triggers once; returning
		// true keeps the default back handling from also running.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			Intent intent = new Intent();
			intent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setClassName("cynotor.sn.immnavigator",
					MainTabActv.class.getName());
			startActivity(intent);
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}

	@Override
	public void onPause() {
		super.onPause();

		// Each cleanup step has its own try, so a null service or an unregistered receiver does
		// not skip the steps after it.
		try {
			actv5.service.setBusy(false);
		} catch (Exception e) {
		}

		try {
			if (messageReceiver != null) {
				unregisterReceiver(messageReceiver);
				// Nulling the field makes the null check in onStop skip a second unregister.
				messageReceiver = null;
			}
		} catch (Exception e) {
		}

		try {
			if (backendReceiver != null) {
				unregisterReceiver(backendReceiver);
				backendReceiver = null;
			}
		} catch (Exception e) {
		}

		paused = true;

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Register the message receivers

			IntentFilter filter = new IntentFilter(
					messageEventReceiver.messageEventAction);
			// Both receivers are created anew on every resume and feed the same handler, one per
			// broadcast action.
			messageReceiver = new messageEventReceiver(handler);
			registerReceiver(messageReceiver, filter);

			filter = new IntentFilter(messageEventReceiver.backendEventAction);
			backendReceiver = new messageEventReceiver(handler);
			registerReceiver(backendReceiver, filter);

			// The session delivers its events to this activity's handler while it is in front.
			if (actv5.session != null)
				actv5.session.setHandler(handler);

			paused = false;

			actv5.service.setBusy(true);

			reload();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Rebuilds every row; the handler calls it again when a message arrives.
	void reload() {
		try {
			// History for this conversation; when there is none, the rows shown before are left
			// unchanged.
			ArrayList historylist = (ArrayList) actv5.statusMap.get(dataString);

			if (historylist != null) {
				messages.clear();
				for (int i = 0; i < historylist.size(); i++) {

					HashMap item = new HashMap();
					UserStatus status;

					status = (UserStatus) historylist.get(i);

					// show the message time
					Format formatter;
					formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Calendar date = status.getDate();
					item.put("talktime", formatter.format(date.getTime()));

					// A visible status counts as sent by the local user: the name is the TALK_ME
					// string and the key is the user's key data in Base64. Otherwise the name and
					// key come from the roster contact; one missing from the roster is named by its
					// address and shows the default avatar.
					if (status.isVisible()) {
						item
								.put("name", getResources().getString(
										R.string.TALK_ME));
						if (actv5.userInfo.getAvatar() != null)
							item.put("key", new String(Base64.encode(actv5.userInfo.getAvatar())));
						item.put("nick", status.getTitle());
						// The photo entry is added only when a label exists, so rows without one
						// leave that view unbound.
						if (status.getLabel() != null)
							item.put(
									MessageImageAdapter.messagePhotoKey,
									status.getLabel());

					} else {
						Contact contact = (Contact) actv5.rosterMap
								.get(dataString);
						item.put("name", contact != null ? contact.getName() : dataString);
						if (contact != null)
							item.put("key", contact.getAddress());

						item.put("nick", status.getTitle());
						if (status.getLabel() != null)
							item.put(
									MessageImageAdapter.messagePhotoKey,
									status.getLabel());

					}

					messages.add(item);
				}

				adapter.notifyDataSetChanged();
				// Scrolls to the last row, the newest entry in history order.
				messageList.setSelection(messages.size() - 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Repeats onPause's cleanup; the try blocks absorb failures when the work has already been
		// done.
		try {
			actv5.service.setBusy(false);
		} catch (Exception e) {
		}

		try {
			if (messageReceiver != null) {
				unregisterReceiver(messageReceiver);
			}
		} catch (Exception e) {
		}

		try {
			if (backendReceiver != null) {
				unregisterReceiver(backendReceiver);
				backendReceiver = null;
			}
		} catch (Exception e) {
		}

	}
}
