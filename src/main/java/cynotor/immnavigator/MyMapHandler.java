/*
 * Handler that drives MyMap's progress dialog and result alerts for an address lookup, keyed by
 * message code.
 */
package cynotor.immnavigator;

import android.os.Handler;
import android.os.Message;

final class MyMapHandler extends Handler
{
	final MyMap mapActivity;
	MyMapHandler(MyMap mapActivity)
	{
		super();
		this.mapActivity = mapActivity;
	}
	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		  case 31:	// 진행 대화상자 표시
			// Code 31 only shows the progress dialog.
			mapActivity.progressDialog.show();
			break;
		  case 32:	// 주소
			  try {
				  // Codes 32 to 34 first dismiss the progress dialog, ignoring any exception, and
				  // then show an alert.
				  mapActivity.progressDialog.dismiss(); }
			  catch (Exception ex) { }
			// msg.obj must be the address String; any other type throws ClassCastException.
			AppUtils.showAlert(mapActivity, mapActivity.getResources().getString(R.string.PE_ADDRESS), (String)msg.obj);
			break;
		  case 33:	// 주소 오류
			  try {
				  mapActivity.progressDialog.dismiss(); }
			  catch (Exception ex) { }
			AppUtils.showAlert(mapActivity, mapActivity.getResources().getString(R.string.ALERT_ALERT), mapActivity.getResources().getString(R.string.ADDRESS_ERROR1));
			break;
		  // Same as 33, but with the ADDRESS_ERROR2 message.
		  case 34:
			  try {
				  mapActivity.progressDialog.dismiss(); }
			  catch (Exception ex) { }
			AppUtils.showAlert(mapActivity, mapActivity.getResources().getString(R.string.ALERT_ALERT), mapActivity.getResources().getString(R.string.ADDRESS_ERROR2));
			break;
		}
	}
}
