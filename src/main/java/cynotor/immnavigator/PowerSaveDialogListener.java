/*
 * Applies the power-save choice from ConfigClickListener's dialog: it relabels the row that opened
 * the dialog, sets myservice.gpsAlwaysOn, and saves the same flag in the im_navigator preferences.
 */
package cynotor.immnavigator;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

final class PowerSaveDialogListener implements android.content.DialogInterface.OnClickListener{
	final ConfigClickListener owner;
	private final View anchorView;
	
	PowerSaveDialogListener(ConfigClickListener owner, View anchorView){
		this.owner = owner;
		this.anchorView = anchorView;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which){
		String items[] = {
			owner.owner.getResources().getString(R.string.PS_ON),
			owner.owner.getResources().getString(R.string.PS_OFF)
		};
		TextView powerSaveMode = (TextView)anchorView.findViewById(R.id.ConfigName01);
			
		// which 0 is the PS_ON row, so turning power save on means GPS is not always on; any other
		// index counts as off.
		if(which==0){
			powerSaveMode.setText((owner.owner.getResources().getString(R.string.PS_TITLE))+" "+items[0]);
			myservice.gpsAlwaysOn = false;
		}
		else{
			powerSaveMode.setText((owner.owner.getResources().getString(R.string.PS_TITLE))+" "+items[1]);
			myservice.gpsAlwaysOn = true;
		}
		
		SharedPreferences mPrefs = owner.owner.getActivity().getSharedPreferences("im_navigator", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPrefs.edit();
		if(which==0)
			mEditor.putBoolean("gpsalwayson", false);
		else
			mEditor.putBoolean("gpsalwayson", true);
		// commit writes synchronously, so the value is stored before the method returns.
		mEditor.commit();
	}	
}
