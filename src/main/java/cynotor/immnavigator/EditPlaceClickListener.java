/*
 * Handles the cancel and add buttons of a place dialog owned by a PlaceListFragment. Cancel drops
 * the static photo state, returns orientation to the sensor and closes the dialog. Add inserts a
 * new MyPlace row with the typed name, the last known coordinates and any photo bytes; it does not
 * update an existing row. The insert is skipped when the name is empty, no location is known or
 * the name is already stored. After an insert the list reloads through the fragment's cursor and
 * adapter.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

final class EditPlaceClickListener implements View.OnClickListener {
    /**
     * Supplies the activity, resources, readableDb, placeCursor and placeAdapter used in onClick.
     */
    final PlaceListFragment fragment;

    private final EditText nameInput;
    private final TextView message;
 
    private final AlertDialog dialog;
     
    EditPlaceClickListener(PlaceListFragment myFragment, EditText input, TextView createPlaceErrorText, AlertDialog d) {
        this.fragment = myFragment;

        nameInput = input;
        message = createPlaceErrorText;

        dialog = d;
    }


       @Override
       public final void onClick(View v) {
           Location l = null;
           switch (v.getId()) {
	           case R.id.cancel:
	  		   		PlaceListFragment.photoPending = false;
	  		   		PlaceListFragment.pendingBitmap = null;
	  		   		// Clearing photoBytes as well means a later dialog cannot store this discarded
	  		   		// photo.
	  		   		PlaceListFragment.photoBytes = null;
	  		   		fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	
	  		   		dialog.cancel();
	  		   		break;
	           case R.id.add:
	        	   // photoBytes is kept here because the insert below stores it; after any failed
	        	   // add it stays set for the next try.
	        	   PlaceListFragment.photoPending = false;
	        	   PlaceListFragment.pendingBitmap = null;
	        	   // For locationMode 2 or higher l stays null and the location error always
	        	   // follows.
	        	   if (XmppClient.locationMode < 2) {
	        		   l = AppUtils.getBestLastLocation(fragment.getActivity());
	        	   }
	        	   fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	        	   if ((nameInput.getText().toString()==null) || (nameInput.getText().toString().length()==0)) {
	        		   // an empty name is ignored
	        	   } else if (l == null) {
	        		   
	    			message.setText(fragment.getResources().getString(R.string.PROMPT_LOCERROR_YOU));
	    		   
	    		   } else if ((l!=null) && (nameInput.getText().toString()!=null)) {
	    			   
	    		    	ImmUserDbHelper helper = new ImmUserDbHelper(fragment.getActivity());
	    			    // Doubling quotes keeps the name a single literal: Joe's Cafe gives
	    			    // name='Joe''s Cafe'.
	    			    String selection = "name" + "='" + 
	    				nameInput.getText().toString().replaceAll("'", "''") + "'";
	    			    String [] projection = {"name"};
	    			   Cursor cursor = fragment.readableDb.query(
		       		         "MyPlace",     // The table to query
		       		         projection,               // The columns to return
		       		         selection,                // The WHERE clause
		       		         null,            // The values for the WHERE clause
		       		         null,                     // don't group the rows
		       		         null,                     // don't filter by row groups
		       		         null                 // The sort order
		       		     );
	    			   
	    			    // A row with the exact same name blocks the insert; the dialog stays open
	    			    // showing the duplicate message.
	    			    if (cursor.getCount() > 0) {
	
	    			    	message.setText(fragment.getResources().getString(R.string.MYPLACE_DUPLICATE));
	    			    	cursor.close();
	    			    	return;
	    			    }
	    			    
	    			    ContentValues values = new ContentValues();
		       		    values.put("name", nameInput.getText().toString());
		       		    values.put("longitude", l.getLongitude());
		       		    values.put("latitude", l.getLatitude());
		       		    if (PlaceListFragment.photoBytes != null)
		       		        values.put("photo", PlaceListFragment.photoBytes);
		       		    
		       		    long newRowId = fragment.readableDb.insert("MyPlace", null, values);

		       		    cursor.close();

		       		  Map<String, Object> map = new HashMap<String, Object>();
		   			  // A Base64 string in icon marks a real photo; otherwise the drawable id is
		   			  // stored.
		   			  if (PlaceListFragment.photoBytes != null)
		   				  map.put("icon", new String(Base64.encode(PlaceListFragment.photoBytes)));
		   			  else
		   				  map.put("icon", R.drawable.pnglogo);
		   			  map.put("name", nameInput.getText().toString());
		   			  map.put("pid", newRowId);
		   			  map.put("longitude", l.getLongitude());
		   			  map.put("latitude", l.getLatitude());
		   			  
		   			  // The visible list comes from the requeried cursor, not from map.
		   			  fragment.placeCursor.requery();
		   			  fragment.placeAdapter.notifyDataSetChanged();
			          dialog.cancel();

			          // photoBytes is cleared only after a successful insert.
			          PlaceListFragment.photoBytes = null;
	    		   }

	           
	               break;
	           default:
	               break;
           }
       }
}
