/*
 * Message handler tied to a ConfigFragment; it ignores every message it receives.
 */
package cynotor.immnavigator;

import android.os.Handler;
import android.os.Message;

final class ConfigHandler extends Handler {	
	final ConfigFragment fragment;
	
	ConfigHandler(ConfigFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	public void handleMessage(Message msg){
		switch(msg.what){
		default:
		}
	}
}
