/*
 * Applies the pick from the power-save dialog: it rewrites the clicked row's label, sets the
 * shared myservice.gpsAlwaysOn flag and saves it in preferences.
 */
package cynotor.immnavigator;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

final class PowerSaveDialogListener2 implements DialogInterface.OnClickListener 
{
	private final View anchorView;
	final ModeClickListener modeClickListener;

	PowerSaveDialogListener2(ModeClickListener listener, View view)
	{
		super();
		modeClickListener = listener;
		anchorView = view;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int item)
	{
	  	// The label list order matches the dialog rows that ModeClickListener builds.
	  	String[] items = { modeClickListener.fragment.getResources().getString(R.string.PS_ON), modeClickListener.fragment.getResources().getString(R.string.PS_OFF)};
	  	TextView label = (TextView)anchorView.findViewById(R.id.ConfigName01);
		// Index 0 (PS_ON) turns gpsAlwaysOn off; any other index turns it on. LocationInfoFragment
		// reads the flag the same way when it builds its label.
		if(item==0)
		{
			label.setText(modeClickListener.fragment.getResources().getString(R.string.PS_TITLE) + " " + items[0]);
			myservice.gpsAlwaysOn = false;
		}
		else
		{
			label.setText(modeClickListener.fragment.getResources().getString(R.string.PS_TITLE) + " " + items[1]);
			myservice.gpsAlwaysOn = true;
		}
		// Saved as "gpsalwayson" in the private "im_navigator" preferences, beside "locationmode";
		// commit writes synchronously.
		SharedPreferences preferences = modeClickListener.fragment.getActivity().getSharedPreferences("im_navigator", Context.MODE_PRIVATE);
		SharedPreferences.Editor preferenceEditor = preferences.edit();
		if(item==0)
			preferenceEditor.putBoolean("gpsalwayson", false);
		else
			preferenceEditor.putBoolean("gpsalwayson", true);
		preferenceEditor.commit();
	}
}
