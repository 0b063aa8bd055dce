/*
 * Shared by ConfigFragment's place buttons; any view it is attached to must be a Button.
 */
package cynotor.immnavigator;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

/**
 * Opens PlaceActivity for the place named by the clicked button's text.
 */
final class PlaceClickListener implements View.OnClickListener {	
	final ConfigFragment owner;
	
	PlaceClickListener(ConfigFragment owner){
		this.owner = owner;
	}
	
	@Override
	public void onClick(View v){
		Intent intent = new Intent();
		String placeClass = PlaceActivity.class.getName();
		intent.setClassName("cynotor.sn.immnavigator", placeClass);
		// getText returns a CharSequence, so the extra is stored as a CharSequence, not a String.
		intent.putExtra("place", ((Button)v).getText());
		owner.startActivity(intent);
	}	
}
