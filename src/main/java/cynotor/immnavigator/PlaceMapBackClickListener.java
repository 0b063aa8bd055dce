/*
 * Closes the PlaceMap screen when any view this listener is attached to is clicked.
 */
package cynotor.immnavigator;

import android.view.View;

final class PlaceMapBackClickListener implements View.OnClickListener {

	final PlaceMap activity;

   PlaceMapBackClickListener(PlaceMap placemap)  { this.activity = placemap;}

   public final void onClick(View view) {
	  
    	  activity.finish();
   }
}
