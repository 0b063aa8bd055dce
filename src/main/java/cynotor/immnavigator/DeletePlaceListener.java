/*
 * Positive-button handler for the delete confirmation: it removes the chosen place's MyPlace row,
 * then requeries the list cursor and notifies the adapter so the row disappears from the list.
 */
package cynotor.immnavigator;

import android.content.ContentValues;
import android.content.DialogInterface;

import java.util.Map;

final class DeletePlaceListener implements DialogInterface.OnClickListener {
	
	final PlaceMenuActionListener parent;
	private final Map place;
	
	DeletePlaceListener(PlaceMenuActionListener parent, Map place) {
		this.parent = parent;
		this.place = place;
	}
	  
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    	ImmUserDbHelper helper = new ImmUserDbHelper(this.parent.parent.fragment.getActivity());
       	ContentValues values = new ContentValues();
    	// The row is matched by pid, bound in its string form, e.g. a Long 7 becomes "7".
    	this.parent.parent.fragment.readableDb.delete("MyPlace", 
          		 "pid=?",
     		      new String[] {""+place.get("pid")});
    		this.parent.parent.fragment.placeCursor.requery();
    		this.parent.parent.fragment.placeAdapter.notifyDataSetChanged();
    }
}
