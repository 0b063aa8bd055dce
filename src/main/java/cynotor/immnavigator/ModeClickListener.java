/*
 * Click listener for the location-mode and power-save rows of LocationInfoFragment. For either row
 * it builds a two-entry list dialog from a SimpleAdapter. The pick goes to LocModeDialogListener
 * or PowerSaveDialogListener2, together with the clicked row so the row's label can be updated.
 * Row order carries meaning, because both dialog listeners act on the index picked.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ModeClickListener implements View.OnClickListener 
{
	final LocationInfoFragment fragment;

	ModeClickListener(LocationInfoFragment infoFragment)
	{
		fragment = infoFragment;
	}
	
   @Override
   public void onClick(View v) 
   {
	   // Any other view id is ignored.
	   switch(v.getId())
	   {
	   case R.id.LocMode:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
				builder.setTitle(fragment.getResources().getString(R.string.LOCMODE_MENU_TITLE));
				// Order matters: LocModeDialogListener maps index 0 to mode -1 and any other index
				// to 2.
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				
				Map<String, Object>	item = new HashMap<String, Object>();
				item.put("statusimage", R.drawable.gear2);
				item.put("statusmessage",  fragment.getResources().getString(R.string.MODE_AUTO));
				items.add(item);
				item = new HashMap<String, Object>();
				item.put("statusimage", R.drawable.ic_menu_block);
				item.put("statusmessage",  fragment.getResources().getString(R.string.LOCMODE_OFF));
				items.add(item);

				// The keys are bound to the statusimage and statusText views of each placemenuitem
				// row.
				SimpleAdapter	adapter = new SimpleAdapter(fragment.getActivity(), items, R.layout.placemenuitem, new String[] {"statusimage", "statusmessage"}, new int[] {R.id.statusimage, R.id.statusText});
				// v is the clicked row, whose ConfigName01 label the dialog listener rewrites.
				builder.setAdapter(adapter, new LocModeDialogListener(this, v));
				AlertDialog alert=builder.create();
				alert.show();

				try
				{
					// The list exists only after show(), so styling follows it; any failure leaves
					// the default look.
					ListView listView = alert.getListView();
					// A 1-pixel opaque light-grey divider; a cache color hint of 0 makes the
					// list's cache background transparent.
					listView.setDivider(new ColorDrawable(0xffdddddd));
					listView.setDividerHeight(1);
					listView.setCacheColorHint(0);
				} catch(Exception e) {}
			}
		break;
	   case R.id.PowerSaveMode:
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
				builder.setTitle(fragment.getResources().getString(R.string.PS_MODE_TITLE));
				List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
				
				// PowerSaveDialogListener2 maps index 0 to gpsAlwaysOn false and index 1 to true.
				Map<String, Object>	item = new HashMap<String, Object>();
				item.put("statusimage", R.drawable.poweron6);
				item.put("statusmessage",  fragment.getResources().getString(R.string.PS_ON));
				items.add(item);
				item = new HashMap<String, Object>();
				item.put("statusimage", R.drawable.ic_menu_block);
				item.put("statusmessage",  fragment.getResources().getString(R.string.PS_OFF));
				items.add(item);

				SimpleAdapter	adapter = new SimpleAdapter(fragment.getActivity(), items, R.layout.placemenuitem, new String[] {"statusimage", "statusmessage"}, new int[] {R.id.statusimage, R.id.statusText});
				builder.setAdapter(adapter, new PowerSaveDialogListener2(this, v));
				AlertDialog alert=builder.create();
				alert.show();

				try
				{
					ListView listView = alert.getListView();
					listView.setDivider(new ColorDrawable(0xffdddddd));
					listView.setDividerHeight(1);
					listView.setCacheColorHint(0);
				} catch(Exception e) {}
			}
		break;
	   }
   }
}
