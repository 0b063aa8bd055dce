/*
 * Handler that applies location fixes delivered to LocationInfoFragment by its broadcast receiver,
 * writing the coordinates into the fragment's latitude and longitude views.
 */
package cynotor.immnavigator;

import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;

final class LocationHandler extends Handler
{
	final LocationInfoFragment fragment;
	LocationHandler(LocationInfoFragment infoFragment)
	{
		super();
		fragment = infoFragment;
	}
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		  case 1:	// GPS위치 이벤트 처리
			  // Every what==1 message stamps myservice.lastLogonTime, even when the display is
			  // left unchanged.
			  myservice.lastLogonTime =  System.currentTimeMillis();
			  Location location = (Location)msg.obj;
			  String lastProviderName = location.getProvider();	// 뭘로 좌표찾았지?
			  // The shown coordinates change unless the fix comes from the network provider less
			  // than 60 s after myservice.lastSyncTime. Example: a network fix 30 s after a sync
			  // is skipped, and one 61 s after is shown; a null provider is always shown.
			  if(lastProviderName==null || !lastProviderName.equals(LocationManager.NETWORK_PROVIDER) || (System.currentTimeMillis() - myservice.lastSyncTime) > (60 * 1000))
			  {
				  fragment.latitudeView.setText(location.getLatitude() + "");
				  fragment.longitudeView.setText(location.getLongitude() + "");
			  }
			break;
		}
	}
}
