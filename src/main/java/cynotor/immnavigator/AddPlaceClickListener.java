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

/**
 * Builds and shows the add-place dialog; also used from onResume to rebuild it after a photo
 * result.
 */
final class AddPlaceClickListener implements View.OnClickListener
{
	final PlaceListFragment fragment ;
	
	AddPlaceClickListener(PlaceListFragment _fragment)
	{
		fragment = _fragment ;
	}
	
	public final void onClick(View v)
	{
		// Session updates are resumed here because they were suspended when the camera was
		// started.
		LocationManager loMa = (LocationManager) fragment.getActivity().getSystemService(Context.LOCATION_SERVICE) ;
    	try
    	{
    		actv5.session.resumeUpdates() ;
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace() ;
    	}
    	
    	AppUtils.setOrientationFromRotation(fragment.getActivity()) ;
    	LayoutInflater amlflater = LayoutInflater.from(fragment.getActivity()) ;
    	View addplaceView = amlflater.inflate(R.layout.addplace,null) ;
    	EditText PlaceNameEdit = (EditText) addplaceView.findViewById(R.id.PlaceNameEdit) ;
    	Button cameraButton = (Button) addplaceView.findViewById(R.id.CameraButton) ;
    	Button explorer = (Button) addplaceView.findViewById(R.id.explorer) ;
    	Button add = (Button) addplaceView.findViewById(R.id.add) ;
    	Button cancel = (Button) addplaceView.findViewById(R.id.cancel) ;
    	TextView locationPrompt = (TextView) addplaceView.findViewById(R.id.checkprompt) ;
    	AlertDialog.Builder adplace = new AlertDialog.Builder(fragment.getActivity()) ;
    	adplace.setTitle(fragment.getResources().getString(R.string.MYPLACE_ADD)) ;
    	adplace.setView(addplaceView) ;
    	// Not cancelable, so the dialog closes only through the add and cancel buttons.
    	adplace.setCancelable(false) ;
    	AlertDialog amplace = adplace.create() ;
		cameraButton.setOnClickListener(fragment.photoClickListener) ;
		explorer.setOnClickListener(fragment.photoClickListener) ;
    	AddPlaceClickListener2 addcanListener = new AddPlaceClickListener2(this, PlaceNameEdit, locationPrompt, amplace) ;
    	add.setOnClickListener(addcanListener) ;
    	cancel.setOnClickListener(addcanListener) ;
		// These fragment fields must point at the newest dialog so later photo results land in the
		// visible image view.
		fragment.nameEdit = PlaceNameEdit ;
		fragment.photoView = (ImageView) addplaceView.findViewById(R.id.CameraImage) ;
		// a null view means the dialog is being restored with the pending photo and name
		if(v==null)
		{
			fragment.photoView.setImageBitmap(PlaceListFragment.pendingBitmap) ;
			PlaceNameEdit.setText(PlaceListFragment.placeName) ;
		}
		amplace.show() ;
	}
}
