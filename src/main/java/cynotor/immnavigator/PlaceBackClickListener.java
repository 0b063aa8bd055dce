/*
 * Closes PlaceActivity when the view with id backbtn is clicked; clicks from any other view it
 * listens to are ignored.
 */
package cynotor.immnavigator;

import android.view.View;

final class PlaceBackClickListener implements
		android.view.View.OnClickListener {

	final PlaceActivity activity;

    PlaceBackClickListener(PlaceActivity placeActivity) {
    	this.activity = placeActivity;
    }

	public void onClick(View view) {
		 switch(view.getId()){
      
         case R.id.backbtn :
        	 activity.finish();
        	break;
   
		 }
      }
}
