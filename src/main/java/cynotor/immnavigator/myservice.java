/*
 * Background service that owns the chat session kept in actv5's static fields. onStart reads
 * settings, re-registers the message-event, probe and reconnect receivers, sets a 30-second
 * repeating probe alarm, starts a ping timer on API 19 and later, and posts a sign-in runnable
 * when the logon flag is set but no session exists. initSession loads the account, builds the
 * XmppClient and logs in. Probe broadcasts start a ConnectionWatchdogTask and reconnect broadcasts
 * run a ReconnectAsyncTask, each under a wake lock. shutdownService undoes all of this.
 */
package cynotor.immnavigator;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import java.text.SimpleDateFormat;
import java.util.Timer;

import org.json.JSONObject;

public class myservice extends Service {
	private final IBinder binder = new ServiceBinder(this);

	/**
	 * Created with the service instance, so it posts to the main thread's looper, where the
	 * framework creates services.
	 */
	private Handler mainHandler = new Handler();

	public Timer timer = null;
	public boolean busy = false;
	public messageEventReceiver eventReceiver;
	/**
	 * Actions are built from this class's package, such as cynotor.immnavigator.IMMProbe, and are
	 * matched by the receivers and alarms below.
	 */
	public static final String PROGRESS_ACTION = myservice.class.getPackage
			().getName() + ".IMMProgress";
	public static final String PROBE_ACTION = myservice.class.getPackage()
			.getName() + ".IMMProbe";
	public static final String RECONNECT_ACTION  = myservice.class.getPackage()
			.getName() + ".IMMReconnect";
	public long lastRunTime = 0;
	/**
	 * Filled by initSession from the im_navigator preferences and passed to the XmppClient.
	 */
	String userId = "";
	String password = "";
	mProbeReceiver probeReceiver = new mProbeReceiver();
	mReconnectReceiver reconnectReceiver = new mReconnectReceiver();
	boolean pending = false;
	/**
	 * Times of the last accepted probe and reconnect broadcasts, used for throttling on API 19 and
	 * later.
	 */
	long lastProbeTime = 0;
	long lastReconnectTime = 0;
	PowerManager.WakeLock probeWakeLock;
	PowerManager.WakeLock reconnectWakeLock;
	/**
	 * These string literals serve as monitors; literals are interned, so any synchronized block on
	 * the same text shares the lock.
	 */
	String timerLock = "timerlock";
	/**
	 * Stops startProbeAlarm from arming twice; within this class only shutdownService clears it.
	 */
	public static boolean alarmScheduled = false;
	public static String alarmLock = "reconnect";
	String startLock = "startlock";
	public static String talkLock = "talklock";
	/**
	 * Guarded by startLock; only the first onStart after creation skips reading isCheckEvent.
	 */
	boolean firstStart = true;
	/**
	 * Guarded by backgroundLock and counts holds minus releases. Two holds and one release leave
	 * 1, so isLockFree is false; more releases than holds make it negative, which still reads as
	 * free.
	 */
	private static int lockCount = 0;

	// true releases one hold on the background lock, false adds one
	public static void adjustLockCount(boolean release) {
		synchronized (backgroundLock) {
			if (release) {
				lockCount--;
			} else {
				lockCount++;
			}
		}
	}

	public static boolean isLockFree() {
		boolean free = true;
		synchronized (backgroundLock) {
			if (lockCount > 0) {
				free = false;
			} else {
				free = true;
			}
		}
		return free;
	}

	public static String backgroundLock = "backgroundlock";

	public static long lastLogonTime = 0;
	public static boolean gpsAlwaysOn = false;
	public static void setGpsAlwaysOn(boolean value) {
		gpsAlwaysOn = value;
	}

	public static long lastActivityTime = 0;
	public static boolean startedFlag = false;
	public static long lastSyncTime = 0;

	// Refreshes the access token when it expires within five minutes or when forced
	final String refreshAccessToken(boolean force) {
		final SharedPreferences preferences = getSharedPreferences("im_auth",
				Context.MODE_PRIVATE);

		TokenStore tokenStore = new TokenPreferenceStore(preferences);
		String[] entries = tokenStore.getEntries();
		// Entries are read by position: 0 is the access token, 2 the refresh token and 3 the
		// expiry as epoch milliseconds in text.
		String refreshToken = entries[2];
		String expires = entries[3];
		long edt = 0;

		try {
			// A missing or unparsable expiry leaves edt at 0, which forces a refresh on every
			// call.
			edt = Long.parseLong(expires);
		} catch (Exception e) {
		}

		String accessToken = entries[0];
		if ((System.currentTimeMillis() >= (edt - 300000)) || force) {
			String tokenResponse = null;
			try {
				// If the request throws, tokenResponse stays null and the parse below fails, so
				// the catch keeps the stored entries and the old token is returned.
				tokenResponse = AppUtils.requestAccessToken(refreshToken);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				JSONObject tokenJSON = new JSONObject(tokenResponse);
				accessToken = tokenJSON.getString("access_token");
				// The new expiry is now plus expires_in seconds; expires_in 3600 at now 1,000,000
				// gives 4,600,000.
				long et = System.currentTimeMillis()
						+ tokenJSON.getLong("expires_in") * 1000;
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");

				entries[0] = accessToken;
				entries[3] = et + "";

				tokenStore.setEntries(entries);

				final SharedPreferences pref = getSharedPreferences(
						"im_navigator", Context.MODE_PRIVATE);
				final SharedPreferences.Editor editor = pref.edit();

				// The fresh access token is also stored as lastpassword, which initSession reads
				// as the session password.
				editor.putString("lastpassword", entries[0]);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return accessToken;
	}

	public final void setBusy(boolean busy) {
		synchronized (talkLock) {
			this.busy = busy;
		}
	}

	/**
	 * Loads the current account from preferences and the database, builds the global session and
	 * logs in unless offline mode is set. Returns false and clears the session if any step before
	 * login, or the location setup after it, throws.
	 */
	protected final boolean initSession() {
		boolean bReturn = true;

		// user info
		try {

			SharedPreferences pref = getSharedPreferences("im_navigator",
					Context.MODE_PRIVATE);

			userId = pref.getString("lastuserid", "");
			password = pref.getString("lastpassword", "");

			// Publishes the account to actv5's statics and empties the avatar map before the grant
			// list refills it.
			actv5.currentUser = userId;
			actv5.selectedAccount = password;
			actv5.avatarMap.clear();

			ImmUserDbHelper helper = new ImmUserDbHelper(this);
			SQLiteDatabase db = helper.getWritableDatabase();

			Cursor cursor = db.query("Account", new String[] { "userid",
					"nickname", "avatar", "frequence", "statusmessage" },
					"jid=?", new String[] { userId }, null, null, null);

			// On first use of this jid, an Account row is inserted with frequence 3000 and then
			// read back to learn its generated userid, which becomes the grant.
			if (cursor.getCount() == 0) {
				ContentValues values = new ContentValues();

				values.put("jid", userId);
				values.put("frequence", 3000);

				db.insert("Account", null, values);

				actv5.userInfo = new ContactStatus();

				actv5.userInfo.setJid(userId);
				actv5.userInfo.setTimeout(3000);

				Cursor idCursor = db.query("Account", new String[] { "userid" },
						"jid=?", new String[] { userId }, null, null, null);

				idCursor.moveToNext();

				int grant = idCursor.getInt(0);

				actv5.userInfo.setGrant(grant);

				idCursor.close();
			} else {
				actv5.userInfo = new ContactStatus();

				while (cursor.moveToNext()) {
					int grant = cursor.getInt(0);
					String nickname = cursor.getString(1);
					byte[] avatar = cursor.getBlob(2);
					int freq = cursor.getInt(3);
					String statusMessage = cursor.getString(4);

					actv5.userInfo.setGrant(grant);
					actv5.userInfo.setJid(userId);
					actv5.userInfo.setNickname(nickname);
					actv5.userInfo.setAvatar(avatar);
					actv5.userInfo.setTimeout(freq);
					if (statusMessage != null && statusMessage.length() > 0)
						actv5.userInfo.setStatusMessage(statusMessage);

					// Only the first matching row is used.
					break;
				}
			}

			cursor.close();

			// Each grantlist jid for this user maps to true when its grant column is nonzero and
			// false when it is 0.
			cursor = db.query("grantlist", new String[] { "jid", "nickname",
					"grant" }, "userid='" + actv5.userInfo.getGrant() + "'",
					null, null, null, null);

			while (cursor.moveToNext()) {
				if (cursor.getInt(2) == 0) {
					actv5.avatarMap.put(cursor.getString(0), new Boolean(false));
				} else {
					actv5.avatarMap.put(cursor.getString(0), new Boolean(true));
				}
			}

			cursor.close();

			db.close();

			actv5.session = new XmppClient(userId, password, connectHandler);
			actv5.session.setContext(getApplicationContext());

			// Looper.prepare throws if the thread already has a looper, so it runs only when there
			// is none.
			if (Looper.myLooper() == null)
				Looper.prepare();

			SharedPreferences navigator = getSharedPreferences("im_navigator",
					MODE_PRIVATE);

			boolean offline = navigator.getBoolean("offline", false);
			boolean autologon = navigator.getBoolean("autologon", true);

			// With offline set, the session is built but not logged in, yet initLocation and the
			// tasks below still run.
			if (!offline)
				actv5.session.loginWithToken();
		} catch (Throwable e) {
			bReturn = false;
			e.printStackTrace();
		}

		if (bReturn) {
			try {
				actv5.session.initLocation(this);

				lastLogonTime = System.currentTimeMillis();

				// A missing user or avatar starts DelayedStatusTask, otherwise DelayedLoginTask,
				// each on its own thread.
				if ((actv5.userInfo == null) || (actv5.userInfo.getAvatar() == null))
					new Thread(new DelayedStatusTask(this)).start();
				else
					new Thread(new DelayedLoginTask(this)).start();

				try {
					final SharedPreferences settings = getSharedPreferences(
							"im_navigator", Context.MODE_PRIVATE);
					final SharedPreferences.Editor editor = settings.edit();

					editor.putBoolean("islogon", true);
					editor.commit();

					final SharedPreferences authpreferences = getSharedPreferences(
							"im_auth", Context.MODE_PRIVATE);

					TokenStore tokenStore = new TokenPreferenceStore(
							authpreferences);
					String[] entries = tokenStore.getEntries();

					// Copies access token entry 0 into lastpassword, as refreshAccessToken does.
					editor.putString("lastpassword", entries[0]);
					editor.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Throwable e1) {
				// A failure in the location step clears the session and the roster singleton and
				// makes the method return false.
				bReturn = false;
				try {
					actv5.session = null;
					RosterList.reset();
					RosterList.instance = null;
				} catch (Exception ee) {
				}
			}
			// Runs after both outcomes above; if the session was cleared, the NullPointerException
			// from getRoster is swallowed and actv5.service is still set.
			new Thread(new LateStatusTask(this)).start();

			try {
				actv5.session.getRoster();
			} catch (Exception e) {
			}

			actv5.service = this;
		} else {
			actv5.session = null;
		}

		return bReturn;
	}

	public Handler alarmHandler = new ServiceMessageHandler(this);
	public Handler connectHandler = new NotificationHandler(this);

	public final void startProbeAlarm() {
		try {
			// alarmLock makes the check and set of alarmScheduled atomic, so concurrent callers
			// arm at most one alarm.
			synchronized (alarmLock) {
				if (myservice.alarmScheduled)
					return;
				myservice.alarmScheduled = true;
				AlarmManager mgr = null;

				try {
					// On API 19 and later, timeoutRunnable also runs on loginHandler after 3
					// seconds.
					if (android.os.Build.VERSION.SDK_INT >= 19)
						loginHandler.postDelayed(this.timeoutRunnable, 3000);
				} catch (Exception e) {
				}

				Intent reconnectIntent = new Intent(RECONNECT_ACTION);
				PendingIntent preconnectIntent = PendingIntent.getBroadcast(
						this, 0, reconnectIntent, 0);
				mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
				// One-shot RTC_WAKEUP alarm that broadcasts RECONNECT_ACTION one second from now,
				// which mReconnectReceiver receives.
				mgr.set(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis() + 1000, preconnectIntent);
			}
		} catch (Throwable e) {
		}
	}

	Handler loginHandler = new ReceiverHandler(this);
	Runnable timeoutRunnable = new SendReconnectRunnable(this);

	/**
	 * Every client gets the same ServiceBinder for this instance.
	 */
	@Override
	public IBinder onBind(Intent arg) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	AsyncTask reconnectTask = null;

	/**
	 * The first start always runs full setup. Later starts that carry isCheckEvent=true return
	 * early without re-registering anything, and so does a restart by the system (no intent), so
	 * that no sign-in passes the licence check.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null)
			return;

		boolean isCheck = false;

		// startLock serializes concurrent starts, so exactly one sees firstStart as true.
		synchronized (startLock) {
			if (firstStart) {
				firstStart = false;
			} else {
				if (intent != null)
					try {
						isCheck = intent.getBooleanExtra("isCheckEvent", false);
					} catch (Exception e) {
					}
			}
		}

		if (isCheck)
			return;

		SharedPreferences settings = getSharedPreferences("im_navigator",
				Context.MODE_PRIVATE);

		gpsAlwaysOn = settings.getBoolean("gpsalwayson", false);

		XmppClient.locationMode = settings.getInt("locationmode", -1);
		// Only -1 and 2 are kept; any other stored mode, such as 1, is rewritten to -1 and saved.
		if (XmppClient.locationMode != -1
				&& XmppClient.locationMode != 2) {
			XmppClient.locationMode = -1;
			SharedPreferences.Editor editor = settings.edit();

			editor.putInt("locationmode", XmppClient.locationMode);
			editor.commit();
		}
		boolean islogon = settings.getBoolean("islogon", false);

		// A new task is made on each start, since a TimerTask can be scheduled only once.
		PingTimerTask pingTask = new PingTimerTask(this);

		IntentFilter intentToReceiveFilter = new IntentFilter(
				messageEventReceiver.EVENT_ACTION);
		// Each receiver is unregistered before it is registered, so repeated starts never leave
		// two registrations; unregistering one that is not registered throws and is ignored.
		if (eventReceiver != null) {
			try {
				unregisterReceiver(eventReceiver);
			} catch (Exception e) {
			}
		}
		eventReceiver = new messageEventReceiver(connectHandler);
		registerReceiver(eventReceiver, intentToReceiveFilter);

		IntentFilter probeIntentToReceiveFilter = new IntentFilter(
				myservice.PROBE_ACTION);

		if (probeReceiver != null) {
			try {
				unregisterReceiver(probeReceiver);
			} catch (Exception e) {
			}
		}

		try {
			registerReceiver(probeReceiver, probeIntentToReceiveFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		IntentFilter rcIntentToReceiveFilter = new IntentFilter(
				RECONNECT_ACTION);

		if (reconnectReceiver != null) {
			try {
				unregisterReceiver(reconnectReceiver);
			} catch (Exception e) {
			}
		}

		try {
			registerReceiver(reconnectReceiver, rcIntentToReceiveFilter);

			Intent recheckIntent = new Intent(PROBE_ACTION);
			PendingIntent precheckIntent = PendingIntent.getBroadcast(this, 0,
					recheckIntent, 0);

			AlarmManager rmgr = (AlarmManager) getSystemService (ALARM_SERVICE);
			// A PendingIntent with the same action and request code matches the earlier one, so
			// this repeating alarm replaces any previous one. It first fires in 5 seconds, then
			// every 30.
			rmgr.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 5000, 30 * 1000, precheckIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		synchronized (timerLock) {
			try {
				// A cancelled Timer cannot schedule again, so each start cancels the old one and
				// builds a new Timer.
				if (timer != null) {
					timer.cancel();
				}

				timer = new Timer();
			} catch (Exception e) {

			}

			try {
				// The ping first runs after 5 seconds and then every 33; below API 19 the timer
				// stays idle.
				if (android.os.Build.VERSION.SDK_INT >= 19)
					timer.schedule(pingTask, 5 * 1000, 33 * 1000);
			} catch (Exception e) {
			}
		}

		// While the user is signed on, a start by the app signs the session in when there is none.
		if (islogon && actv5.session == null)
			mainHandler.post(serviceRunnable);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning false means onRebind is never called for later binds.
		return false;
	}

	public class mProbeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent in) {
			try {
				if (Build.VERSION.SDK_INT >= 19) {
					synchronized (probeLock) {
						long cTime = System.currentTimeMillis();
						// Drops probes that arrive within 30 seconds of the last accepted one;
						// with the last at 100,000 and now 125,000 the gap is 25,000, so it
						// returns.
						if ((cTime - lastProbeTime) < 30 * 1000)
							return;
						else {
							lastProbeTime = cTime;
						}
					}
				}
			} catch (Exception e) {
			}

			try {
				PowerManager powermgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
				probeWakeLock = powermgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "IMMPowerLock");
				// Acquired without a timeout and kept in probeWakeLock; a later probe overwrites
				// the field.
				probeWakeLock.acquire();
			} catch (Exception e) {

			}

			SharedPreferences settings = getSharedPreferences(
					"im_navigator", MODE_PRIVATE);
			boolean islogon = settings.getBoolean("islogon", false);
			// The watchdog runs on its own thread because onReceive runs on the main thread, and
			// it gets the stored logon flag.
			Thread thread = new Thread(new ConnectionWatchdogTask(myservice.this, islogon));
			thread.start();
		}
	}

	static String probeLock = "synclock1";
	static String reconnectLock = "synclock2";

	public class mReconnectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent in) {
			try {
				if (Build.VERSION.SDK_INT >= 19) {
					synchronized (reconnectLock) {
						long cTime = System.currentTimeMillis();
						// The same throttle, with a 5-second window.
						if ((cTime - lastReconnectTime) < 5000)
							return;
						else {
							lastReconnectTime = cTime;
						}
					}
				}
			} catch (Exception e) {
			}

			try {
				PowerManager powermgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
				reconnectWakeLock = powermgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "IMMReconnectLock");
				reconnectWakeLock.acquire();
			} catch (Exception ex) {

			}

			// Kept in a field so shutdownService can cancel it.
			reconnectTask = new ReconnectAsyncTask(myservice.this);
			reconnectTask.execute(new Void[0]);
		}
	}

	/**
	 * Posted to mainHandler by onStart and removed again in shutdownService.
	 */
	private Runnable serviceRunnable = new StartTaskRunnable(this);

	public final void shutdownService() {
		try {
			// Tears down in order: the timer and event receiver, the login timeout, the probe and
			// reconnect receivers, both alarms, the pending sign-in runnable, the reconnect task
			// and finally the session connection.
			synchronized (alarmLock) {
				try {
					timer.cancel();
					if (eventReceiver != null) {
						unregisterReceiver(eventReceiver);
						eventReceiver = null;
					}
				} catch (Exception e3) {
				}

				try {
					loginHandler.removeCallbacks(timeoutRunnable);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {

					if (probeReceiver != null) {
						unregisterReceiver(probeReceiver);
					}
				} catch (Exception ex) {
				}

				try {

					if (reconnectReceiver != null) {
						unregisterReceiver(reconnectReceiver);
					}
				} catch (Exception ex) {
				}

				try {
					Intent probeIntent = new Intent(myservice.PROBE_ACTION);
					// A fresh PendingIntent with the same action and request code matches the
					// scheduled one, so cancel removes that alarm.
					PendingIntent pprobeIntent = PendingIntent.getBroadcast(
							this, 0, probeIntent, 0);
					AlarmManager mprobemgr = (AlarmManager) getSystemService(ALARM_SERVICE);
					mprobemgr.cancel(pprobeIntent);
				} catch (Exception ex) {
				}

				try {
					Intent reconnectIntent = new Intent(RECONNECT_ACTION);
					PendingIntent preconnectIntent = PendingIntent.getBroadcast(
							this, 0, reconnectIntent, 0);
					AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
					mgr.cancel(preconnectIntent);					
				} catch (Exception ex) {
				}
				
				mainHandler.removeCallbacks(this.serviceRunnable);

				// cancel(true) also interrupts the task's thread if it is running.
				if (reconnectTask != null)
					reconnectTask.cancel(true);
				
				mainHandler.removeCallbacks(this.serviceRunnable);

				actv5.session.disconnect();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Runs even when a step above throws: it re-enables startProbeAlarm, drops the session
			// and cancels every notification this app posted.
			myservice.alarmScheduled = false;

			actv5.session = null;

			NotificationManager notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationMgr.cancelAll();
		}
	}
}
