/*
 * Handles clicks on the configuration screen's buttons. The frequency button starts an activity.
 * The power-save button opens a two-row choice dialog whose selection goes to
 * PowerSaveDialogListener, which is handed the clicked view so it can relabel it.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ConfigClickListener implements View.OnClickListener {	
	final ConfigFragment owner;
	
	ConfigClickListener(ConfigFragment owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		// Despite its id, the frequency button opens AvatarActv in the cynotor.sn.immnavigator
		// package.
		case R.id.FreqBtn:
			Intent intent = new Intent();
			intent.setClassName("cynotor.sn.immnavigator", AvatarActv.class.getName());
			owner.startActivity(intent);
			break;
		case R.id.PowerSaveMode:
			AlertDialog.Builder builder = new AlertDialog.Builder(owner.getActivity());
			builder.setTitle(owner.getResources().getString(R.string.PS_MODE_TITLE));
			// Row order matters: row 0 is PS_ON and row 1 is PS_OFF, and PowerSaveDialogListener
			// maps the clicked index by that order.
			List items = new ArrayList();
			Map map = new HashMap();
			map.put("statusmessage", owner.getResources().getString(R.string.PS_ON));
			items.add(map);
			
			map = new HashMap();
			map.put("statusmessage", owner.getResources().getString(R.string.PS_OFF));
			items.add(map);
			
			// Each map's "statusmessage" value is bound to the statusText view of a textmenuitem
			// row.
			ListAdapter adapter = new SimpleAdapter(
					owner.getActivity(), items, R.layout.textmenuitem,
					new String[] { "statusmessage" }, new int[] {
							R.id.statusText});

			builder.setAdapter(adapter,
					new PowerSaveDialogListener(this, v));
			AlertDialog dialog = builder.create();
			dialog.show();
			break;
		}
	}	
}
