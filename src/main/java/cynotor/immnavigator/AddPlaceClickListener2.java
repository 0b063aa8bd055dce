/*
 * Handles the cancel and add buttons of a dialog that saves the current position as a named place.
 * Cancel clears the static photo fields of PlaceListFragment, returns orientation to the sensor
 * and closes the dialog. Add takes the last known location and inserts a MyPlace row with the
 * name, coordinates and any photo bytes. It skips the insert when the name is empty, no location
 * is known or the name is already stored; otherwise it requeries the list cursor so the place
 * shows.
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

final class AddPlaceClickListener2 implements View.OnClickListener {
    /**
     * Its own fragment field supplies the activity, resources, readableDb, placeCursor and
     * placeAdapter used below.
     */
    final AddPlaceClickListener fragment;

    private final EditText nameInput;
    private final TextView message;
 
    private final AlertDialog dialog;
     
    AddPlaceClickListener2(AddPlaceClickListener myFragment, EditText input, TextView createPlaceErrorText, AlertDialog d) {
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
			   PlaceListFragment.photoBytes = null;
			   fragment.fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

    		   dialog.cancel();
    		   break;
    	   case R.id.add:
    		   // Only the pending flag and bitmap are cleared here; photoBytes must survive until
    		   // the insert below, and it stays set if the add fails, so a second try still stores
    		   // it.
    		   PlaceListFragment.photoPending = false;
			   PlaceListFragment.pendingBitmap = null;
			   // With locationMode 2 or above no location is read, l stays null and the add always
			   // ends at the location error.
			   if (XmppClient.locationMode < 2) {
				   l = AppUtils.getBestLastLocation(fragment.fragment.getActivity());
			   }

			   fragment.fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			   if ((nameInput.getText().toString()==null) || (nameInput.getText().toString().length()==0)) {
				   // an empty name is ignored
			   } else if (l == null) {
				   
    			message.setText(fragment.fragment.getResources().getString(R.string.PROMPT_LOCERROR_YOU));
    		   
    		   } else if ((l!=null) && (nameInput.getText().toString()!=null)) {
    			   
    		    ImmUserDbHelper helper = new ImmUserDbHelper(fragment.fragment.getActivity());
    		    // Single quotes are doubled so the name stays one SQL literal, e.g. Joe's Cafe
    		    // becomes name='Joe''s Cafe'.
    		    String selection = "name" + "='" + 
    			nameInput.getText().toString().replaceAll("'", "''") + "'";
    		    String [] projection = {"name"};
    		   Cursor cursor = fragment.fragment.readableDb.query(
       		         "MyPlace",     // The table to query
       		         projection,               // The columns to return
       		         selection,                // The WHERE clause
       		         null,            // The values for the WHERE clause
       		         null,                     // don't group the rows
       		         null,                     // don't filter by row groups
       		         null                 // The sort order
       		     );
    		   
    		    // Any matching row counts as a duplicate; the cursor is closed before returning,
    		    // and the dialog stays open with photoBytes kept.
    		    if (cursor.getCount() > 0) {
    		    	message.setText(fragment.fragment.getResources().getString(R.string.MYPLACE_DUPLICATE));

    		    	cursor.close();
    		    	return;
    		    }
    		    
    		    ContentValues values = new ContentValues();
       		    values.put("name", nameInput.getText().toString());
       		    values.put("longitude", l.getLongitude());
       		    values.put("latitude", l.getLatitude());
       		    if (PlaceListFragment.photoBytes != null)
       		        values.put("photo", PlaceListFragment.photoBytes);
       		    
       		    long newRowId = fragment.fragment.readableDb.insert("MyPlace", null, values);

       		    cursor.close();
       		  Map<String, Object> map = new HashMap<String, Object>();
   			  // icon is a Base64 string for a photo and a drawable id otherwise, the same split
   			  // PlaceMenuActionListener tests with instanceof String.
   			  if (PlaceListFragment.photoBytes != null)
   				  map.put("icon", new String(Base64.encode(PlaceListFragment.photoBytes)));
   			  else
   				  map.put("icon", R.drawable.pnglogo);
   			  map.put("name", nameInput.getText().toString());
   			  map.put("pid", newRowId);
   			  map.put("longitude", l.getLongitude());
   			  map.put("latitude", l.getLatitude());
   			  
   			// The list reloads from the database, so the new row appears through the cursor, not
   			// through map.
   			fragment.fragment.placeCursor.requery();
   			fragment.fragment.placeAdapter.notifyDataSetChanged();
            dialog.cancel();
            // Cleared only after the bytes were stored, so the next place starts without a photo.
            PlaceListFragment.photoBytes = null;

    		   }

               break;
           default:
               break;
           }
       }
}
