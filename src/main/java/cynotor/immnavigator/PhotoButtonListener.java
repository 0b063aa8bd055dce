/*
 * Handles the camera and gallery buttons of the place dialogs. The camera path keeps the typed
 * name in the static placeName and needs mounted external storage. It creates an empty MediaStore
 * image entry whose URI becomes the capture output, starts the capture with request 34567 and
 * suspends session updates. The gallery path starts a pick with request 54321.
 * PlaceListFragment.onActivityResult handles both results and resumes the updates.
 */
package cynotor.immnavigator;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

final class PhotoButtonListener implements View.OnClickListener
{
	final PlaceListFragment fragment ;
	
	PhotoButtonListener(PlaceListFragment _fragment)
	{
		fragment = _fragment ;
	}
	
	public final void onClick(View v) {
		 switch(v.getId())
    	 {
    	 	case R.id.CameraButton :
    	 		// nameEdit stays null until a dialog has been opened, so the name is only copied
    	 		// when a field exists.
    	 		if(fragment.nameEdit!=null)
    	 		PlaceListFragment.placeName = fragment.nameEdit.getText().toString() ;
    	 		String sdcStatus = Environment.getExternalStorageState() ;
    	 		if(!sdcStatus.equals(Environment.MEDIA_MOUNTED))
    	 		{
    	 			AppUtils.showAlert(fragment.getActivity(), fragment.getResources().getString( R.string.ALERT_ALERT), fragment.getResources().getString( R.string.ALERT_SDCARD)) ;
    	 		}
    	 		else
    	 		{
    	 			Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE) ;
    	 			ContentValues values = new ContentValues() ;
    	 			values.put(MediaStore.Images.Media.TITLE, "capature.jpg") ;
    	 			values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera") ;
    	 			// photoUri is static so the result handler can still read and delete this
    	 			// entry after the capture activity returns.
    	 			PlaceListFragment.photoUri = fragment.getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ;
    	 			cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, PlaceListFragment.photoUri) ;
    	 			try
    	 			{
    	 				// startActivityForResult throws ActivityNotFoundException when no app can
    	 				// handle the intent.
    	 				fragment.startActivityForResult(cameraintent, 34567);
    	 			}
    	 			catch(Exception e)
    	 			{
    	 				// No camera took it: the entry is removed, the user is told and the updates go on.
    	 				fragment.getActivity().getContentResolver().delete(PlaceListFragment.photoUri, null, null) ;
    	 				AppUtils.showAlert(fragment.getActivity(), fragment.getResources().getString( R.string.ALERT_ALERT), fragment.getResources().getString( R.string.ALERT_NOCAMERA)) ;
    	 				// Leaving the switch here skips the suspend below, because no result will
    	 				// come back to resume the updates.
    	 				break ;
    	 			}
    	 			// The updates stay suspended until onActivityResult calls resumeUpdates for
    	 			// request 34567.
    	 			actv5.session.suspendUpdates() ;
    	 		}
    	 		
    	 		break ;
    	 		
    	 	case R.id.explorer :
    	 		Intent photo = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ;
    	 		
				try
				{
					// A failed pick is ignored without any message, and picks do not suspend
					// updates.
					fragment.startActivityForResult(photo, 54321) ;
				}catch(Exception e)
				{
				}
    	 		break ;
    	 }		
	}
}
