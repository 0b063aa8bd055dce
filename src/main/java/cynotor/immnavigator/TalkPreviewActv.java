/*
 * Shows the messages queued in actv5.pendingList as a title-less list, without input controls. The
 * lifecycle matches TalkActv: onResume registers the two broadcast receivers, hands the handler to
 * the session, marks the talk state active and rebuilds every row. onPause and onStop unregister
 * and clear that state. Rows are HashMaps keyed by the `from` names given to MessageImageAdapter,
 * built from all pending statuses rather than from one contact's history.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class TalkPreviewActv extends Activity {

	ListView messageList;

	MessageImageAdapter adapter;

	Uri imageUri = null;

	byte[] imageData = null;

	ArrayList messages;

	// The message receivers.
	messageEventReceiver messageReceiver = null;

	messageEventReceiver backendReceiver = null;

	// Handles messages from the receivers and the session.
	public Handler handler = new TalkPreviewMessageHandler(
			TalkPreviewActv.this);

	boolean paused = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, or the platform rejects it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.previewtalk);

		LinearLayout llayout = (LinearLayout) findViewById(R.id.LinearLayout03);
		messageList = new ListView(AppUtils.themedContext(this));
		llayout.addView(messageList);
		messageList.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		messageList
				.setOnItemClickListener(new TalkPreviewItemClickListener(
						TalkPreviewActv.this));

		messages = new ArrayList();
		final int fromId[] = { R.id.contact, R.id.ImageView01, R.id.nickname,
				R.id.talktime, R.id.MessagePhoto };
		// Keys line up by index with fromId; both arrays must change together.
		final String[] from = { "name", "key", "nick", "talktime",
				MessageImageAdapter.messagePhotoKey };
		adapter = new MessageImageAdapter(TalkPreviewActv.this, messages,
				R.layout.list2, from, fromId);
		messageList.setAdapter(adapter);

	}

	@Override
	public void onNewIntent(Intent intent) {
		// Only stores the intent; no code here reads it, since the rows always come from
		// pendingList.
		setIntent(intent);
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
		case R.id.menuList:
			finish();
			Intent intent = new Intent();
			// No task flags are set, so MainTabActv is pushed onto the current task.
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
	public void onPause() {
		super.onPause();

		// Each cleanup step has its own try, so one failure does not skip the rest.
		try {
			actv5.service.setBusy(false);
		} catch (Exception e) {
		}

		try {
			if (messageReceiver != null) {
				unregisterReceiver(messageReceiver);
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
			// Fresh receivers are made on each resume; both post to the same handler.
			messageReceiver = new messageEventReceiver(handler);
			registerReceiver(messageReceiver, filter);

			filter = new IntentFilter(messageEventReceiver.backendEventAction);
			backendReceiver = new messageEventReceiver(handler);
			registerReceiver(backendReceiver, filter);

			if (actv5.session != null)
				actv5.session.setHandler(handler);

			paused = false;

			// Runs after the receivers are registered; if registration throws, the talk state is
			// not set.
			actv5.service.setBusy(true);

			reload();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Rebuilds every row; the handler calls it again when a message arrives.
	void reload() {
		try {
			// pendingList is shared and not keyed by contact, so rows from every sender appear
			// together.
			ArrayList pendinglist = actv5.pendingList;

			if (pendinglist != null) {
				messages.clear();
				for (int i = 0; i < pendinglist.size(); i++) {

					HashMap item = new HashMap();
					UserStatus status;

					status = (UserStatus) pendinglist.get(i);

					// show the message time
					Format formatter;
					formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Calendar date = status.getDate();
					item.put("talktime", formatter.format(date.getTime()));

					// Rows from the local user get the TALK_ME name and Base64 key data; other
					// rows take their name from getCode and their key from getExtra instead of a
					// roster lookup.
					if (status.isVisible()) {
						item
								.put("name", getResources().getString(
										R.string.TALK_ME));
						if (actv5.userInfo.getAvatar() != null)
							item.put("key", new String(Base64.encode(actv5.userInfo.getAvatar())));
						item.put("nick", status.getTitle());
						if (status.getLabel() != null)
							item.put(
									MessageImageAdapter.messagePhotoKey,
									status.getLabel());

					} else {
						item.put("name", status.getCode());
						item.put("key", status.getExtra());

						item.put("nick", status.getTitle());
						if (status.getLabel() != null)
							item.put(
									MessageImageAdapter.messagePhotoKey,
									status.getLabel());

					}

					messages.add(item);
				}

				adapter.notifyDataSetChanged();
				// Scrolls to the last row after the adapter is notified.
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

		// Repeats onPause's cleanup; the try blocks absorb failures when it has already run.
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
