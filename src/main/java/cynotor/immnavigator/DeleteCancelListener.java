/*
 * Negative-button handler for the delete confirmation built by PlaceMenuActionListener; it only
 * cancels the dialog and leaves the place untouched.
 */
package cynotor.immnavigator;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnClickListener {
	
	final PlaceMenuActionListener parent;
	
	DeleteCancelListener(PlaceMenuActionListener parent) {
		this.parent = parent;
	}
	  
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }
}
