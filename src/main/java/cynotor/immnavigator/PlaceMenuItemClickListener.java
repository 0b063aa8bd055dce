/*
 * Shows a menu dialog for the place row that was tapped. The row's map is read from the list's
 * adapter, and five icon-and-label rows are built for display, edit, send, share card and delete.
 * A PlaceMenuActionListener receives the chosen index together with that map and the row position.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PlaceMenuItemClickListener implements AdapterView.OnItemClickListener {
	
	/**
	 * Source of the activity and resources here and, through PlaceMenuActionListener, of the
	 * database and handler the actions use.
	 */
	final PlaceListFragment fragment;
 
	PlaceMenuItemClickListener(PlaceListFragment fragment) {
		this.fragment = fragment;
	}
	  
    @Override
    public final void onItemClick(AdapterView parent, final View v,
            final int position, final long id)
    {
        Map<String,Object> map = (Map<String,Object>)parent.getItemAtPosition(position);
        // place keeps the tapped row because map is reused below for the menu rows.
        final Map place = map;
		AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());
		  
		builder.setTitle(this.fragment.getResources().getString(R.string.MYPLACE_PLACE));
		  
		// Row order is the index PlaceMenuActionListener switches on: 0 display, 1 edit, 2 send, 3
		// share card, 4 delete; adding or moving a row means changing both.
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();   
		   
		map = new HashMap<String, Object>();
		map.put("statusimage", R.drawable.menu_map); 
		map.put("statusmessage", this.fragment.getResources().getString(R.string.MYPLACE_DISPLAY));
		listItems.add(map);
		
		map = new HashMap<String, Object>();
		map.put("statusimage", R.drawable.menu_compose); 
		map.put("statusmessage", this.fragment.getResources().getString(R.string.MYPLACE_Edit));
		listItems.add(map);
		
		map = new HashMap<String, Object>();
		map.put("statusimage", R.drawable.menu_paperairplane); 
		map.put("statusmessage", this.fragment.getResources().getString(R.string.MYPLACE_Send));
		listItems.add(map);
		
		map = new HashMap<String, Object>();
		map.put("statusimage", R.drawable.menu_cards); 
		map.put("statusmessage", this.fragment.getResources().getString(R.string.PROMPT_SHARE_PLACE));
		listItems.add(map);
		
		map = new HashMap<String, Object>();
		map.put("statusimage", R.drawable.menu_trash); 
		map.put("statusmessage", this.fragment.getResources().getString(R.string.MYPLACE_DELETE));
		listItems.add(map);
		
		   
		SimpleAdapter menuAdapter = new SimpleAdapter(
				this.fragment.getActivity(),
				listItems,
				R.layout.placemenuitem,
		new String[] { 
			"statusimage",
			"statusmessage" },
		new int[] { R.id.statusimage,
				R.id.statusText });
		
		builder.setAdapter(menuAdapter, new PlaceMenuActionListener(this, place, position));
		  
		AlertDialog dialog = builder.create();
		dialog.show();
		
		// Divider styling needs the dialog's list, which exists once the dialog is shown; any
		// exception just leaves the default look.
		try {
			ListView list = dialog.getListView();
		    list.setDivider(new ColorDrawable(0xffdddddd));
		    list.setDividerHeight(1);
		    list.setCacheColorHint(0);
		   } catch (Exception e) {
    	   
		   }
    }
}
