/*
 * Opens the add-place dialog. A click first resumes the session's updates and sets the screen
 * orientation from the current rotation. It then builds a dialog from the addplace layout. The
 * camera and gallery buttons go to the fragment's shared photo listener, and the add and cancel
 * buttons go to one AddPlaceClickListener2 that holds the name field, the prompt and the dialog.
 * The name field and image view are stored on the fragment so that onActivityResult can put a
 * returned photo into this dialog. A null view rebuilds the dialog with the photo and name kept
 * from before.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

final class AddPlaceClickListener implements View.OnClickListener
{
	final PlaceListFragment fragment ;
	
	AddPlaceClickListener(PlaceListFragment _fragment)
	{
		fragment = _fragment ;
	}
	
	public final void onClick(View v)
	{
		LocationManager loMa = (LocationManager) fragment.getActivity().getSystemService(Context.LOCATION_SERVICE) ;
    	try
    	{
    		// A failure here, for example when no session exists, is only logged and the dialog
    		// still opens.
    		actv5.session.resumeUpdates() ;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace() ;
    	}
    	
    	AppUtils.setOrientationFromRotation(fragment.getActivity()) ;
    	LayoutInflater inflater = LayoutInflater.from(fragment.getActivity()) ;
    	View addplaceView = inflater.inflate(R.layout.addplace,null) ;
    	EditText PlaceNameEdit = (EditText) addplaceView.findViewById(R.id.PlaceNameEdit) ;
    	Button cameraButton = (Button) addplaceView.findViewById(R.id.CameraButton) ;
    	Button explorer = (Button) addplaceView.findViewById(R.id.explorer) ;
    	Button add = (Button) addplaceView.findViewById(R.id.add) ;
    	Button cancel = (Button) addplaceView.findViewById(R.id.cancel) ;
    	TextView locationPrompt = (TextView) addplaceView.findViewById(R.id.checkprompt) ;
    	AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity()) ;
    	builder.setTitle(fragment.getResources().getString(R.string.MYPLACE_ADD)) ;
    	builder.setView(addplaceView) ;
    	// The dialog cannot be closed with the back key, so only the add and cancel buttons wired
    	// below end it.
    	builder.setCancelable(false) ;
    	AlertDialog dialog = builder.create() ;
		cameraButton.setOnClickListener(fragment.photoClickListener) ;
		explorer.setOnClickListener(fragment.photoClickListener) ;
    	// A single listener serves both buttons and gets the dialog so it can dismiss it.
    	AddPlaceClickListener2 buttonListener = new AddPlaceClickListener2(this, PlaceNameEdit, locationPrompt, dialog) ;
    	add.setOnClickListener(buttonListener) ;
    	cancel.setOnClickListener(buttonListener) ;
		// These fields are how the fragment finds the open dialog's views; while photoView is
		// null, a returned photo is held as pending instead of shown.
		fragment.nameEdit = PlaceNameEdit ;
		fragment.photoView = (ImageView) addplaceView.findViewById(R.id.CameraImage) ;
		// a null view means the dialog is being restored with the pending photo and name
		if(v==null)
		{
			fragment.photoView.setImageBitmap(PlaceListFragment.pendingBitmap) ;
			PlaceNameEdit.setText(PlaceListFragment.placeName) ;
		}
		dialog.show() ;
	}
}
