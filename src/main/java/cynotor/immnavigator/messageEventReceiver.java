/*
 * Defines the broadcast action names for the app's events and relays received broadcasts to a
 * Handler. A GPS resume broadcast restarts actv5.gpsTracker updates. Any other broadcast must
 * carry a Message under "MessageEvent"; its what code and the "data" value from its bundle are
 * copied into a new Message for the handler. register ties the receiver to a screen and also
 * points actv5.session at the same handler.
 */
package cynotor.immnavigator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

public class messageEventReceiver extends BroadcastReceiver {
	/**
	 * Each action is the package name plus a suffix, for example
	 * cynotor.immnavigator.IMMMessageEvent.
	 */
	static String messageEventAction 		= 	messageEventReceiver.class.getPackage().getName() + "." + "IMMMessageEvent";
	static String rosterEventAction 		= 	messageEventReceiver.class.getPackage().getName() + "." + "IMMRosterEvent";
	static String backendEventAction 		= 	messageEventReceiver.class.getPackage().getName() + "." + "IMMBackendEvent";
	static String placeEventAction		=	messageEventReceiver.class.getPackage().getName() + "." + "IMMPlaceEvent";
	static String gpsResumeEventAction	=	messageEventReceiver.class.getPackage().getName() + "." + "GPSResumeEvent";
	static String inviteEventAction		=	messageEventReceiver.class.getPackage().getName() + "." + "InviteEvent";
	static String aclUpdateEventAction	=	messageEventReceiver.class.getPackage().getName() + "." + "AclUpdateEvent";
	// What the service listens for: the GPS resume event, which its receiver hands to gpsTracker.
	static String EVENT_ACTION			=	gpsResumeEventAction;
	Handler handler = null;
	
	public messageEventReceiver(Handler handler) {
		this.handler = handler;
	}

	/** While the screen is in front, the broadcast and session events go to handler. */
	static messageEventReceiver register(Context context, Handler handler) {
		messageEventReceiver receiver = new messageEventReceiver(handler);
		// Only messageEventAction is matched here, so GPS resume broadcasts arrive only where a
		// receiver is registered with EVENT_ACTION.
		context.registerReceiver(receiver, new IntentFilter(messageEventAction));
		if (actv5.session != null)
			actv5.session.setHandler(handler);
		return receiver;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String gpsResumeEventData = intent.getStringExtra("GPSResumeEvent");
		if(gpsResumeEventData != null) {
			actv5.gpsTracker.resumeUpdates();
			return;
		}
		// msg is used without a null check, so a broadcast carrying neither extra throws here.
		Message msg = intent.getParcelableExtra("MessageEvent");
		Message message = new Message();
		message.what = msg.what;
		// The handler gets the payload directly in obj instead of inside a Bundle.
		message.obj = msg.getData().get("data");
		handler.sendMessage(message);
	}

}
