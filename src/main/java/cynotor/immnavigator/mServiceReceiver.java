/*
 * Turns progress broadcasts into MainTabActv's progress display. A value of 0 hides the progress
 * and marks sign-in done; any other value shows the progress.
 */
package cynotor.immnavigator;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class mServiceReceiver extends BroadcastReceiver
{
	ProgressDialog progressDialog = null;
	
	public final void dismissProgressDialog()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
	}
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		// A missing "progress" extra reads as 1, which shows the progress.
		int progress = intent.getIntExtra("progress", 1);
		try
        {
			// A receiver registered at runtime is given the context that registered it, so nothing
			// happens unless MainTabActv did the registering.
			if(ctx instanceof MainTabActv)
			{
				if(progress == 0) {
					((MainTabActv)ctx).hideProgress();
					((MainTabActv)ctx).signedIn();
				}
				else {
					((MainTabActv)ctx).showProgress();
				}
			}
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
	}

}
