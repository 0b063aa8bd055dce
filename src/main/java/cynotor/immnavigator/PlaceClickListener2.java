/*
 * Click listener for the place-search buttons of LocationInfoFragment; it opens PlaceActivity with
 * the clicked button's text.
 */
package cynotor.immnavigator;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

final class PlaceClickListener2 implements View.OnClickListener {
	final LocationInfoFragment infoFragment;
	
	PlaceClickListener2(LocationInfoFragment fragment)
	{
		infoFragment = fragment;
	}
	
   @Override
   public void onClick(View v) 
   {
		Intent placeIntent = new Intent();
		placeIntent.setClassName("cynotor.sn.immnavigator", PlaceActivity.class.getName());
		// The clicked view must be a Button, or the cast throws ClassCastException.
		Button place = (Button)v;
		CharSequence name = place.getText();
		// The text is passed as a CharSequence under the "place" extra, not converted to a String.
		placeIntent.putExtra("place", name);
		infoFragment.startActivity(placeIntent);
	}
}
