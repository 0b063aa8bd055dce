/*
 * Handles the buttons of the photo chat screen. Camera and Photo start a capture or a gallery
 * pick, and the result returns to PhotoTalkActv under its request code. Send sends the typed text,
 * either with the attached imageBytes through a SendPhotoTask or alone through actv5.session.
 */
package cynotor.immnavigator;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

final class PhotoTalkClickListener implements View.OnClickListener {
  
   final PhotoTalkActv activity;
   PhotoTalkClickListener(PhotoTalkActv actv)  { this.activity = actv;}

   public final void onClick(View view) {
  switch(view.getId()){
      case R.id.Camera                  :
    	  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
    		  // An empty row is inserted into external MediaStore images, and its URI, kept in
    		  // activity.imageUri, is passed as EXTRA_OUTPUT so the camera writes the picture
    		  // there.
    		  ContentValues values = new ContentValues();
    		  Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
    		  activity.imageUri = activity.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    		  camera.putExtra(MediaStore.EXTRA_OUTPUT,activity.imageUri );
    		  try{
    			  
    	    		 
    			  activity.startActivityForResult(camera,1234567); 

    			   		  
    		  }catch(Exception e){
    			  // No camera app: its empty media row is deleted and the user is told.
    			  activity.getContentResolver().delete(activity.imageUri, null, null);
    			  AppUtils.showAlert(activity, activity.getResources().getString(R.string.ALERT_ALERT), activity.getResources().getString(R.string.ALERT_NOCAMERA));
    		  }finally{
    	    		  // Runs whether or not the camera started, and only when a session exists.
    	    		  if(actv5.session!=null)

    				  actv5.session.suspendUpdates();
    		  }

    	  }else{
    		
  			 AppUtils.showAlert(activity, activity.getResources().getString(R.string.ALERT_ALERT), activity.getResources().getString(R.string.ALERT_SDCARD));

    	  }

    	  
    	  break;
      case R.id.Photo                :
         // Starts a gallery pick; if no app can handle it, the click is silently ignored.
         Intent photoIntent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

    	  try{
    		   
    		  activity.startActivityForResult(photoIntent,7654321);          

    	  }catch(Exception e){
    	  }
    	  break;
      case R.id.Send :
    	  activity.imageReady=false;
    	  activity.previewBitmap=null;
    	  
    	  // Empty text ends here; imageReady and previewBitmap are cleared before this check either
    	  // way.
    	  if(activity.messageInput.getText().toString()==null ||(activity.messageInput.getText().toString().length()<=0) ){
    		  break;
    	  }
    	  // With a photo, the bytes are Base64-encoded here and sent in the background, and the
    	  // task finishes the activity; imageBytes is cleared right after the task starts.
    	  if(activity.imageBytes!=null){
    		  String photodata = new String(Base64.encode(activity.imageBytes));

			  new SendPhotoTask(activity,activity,activity.messageInput.getText().toString(),activity.intentData,photodata).execute();


    		  activity.imageBytes=null;
    	  }else{
		   	    	try{

    				  actv5.session.sendMessage(activity.messageInput.getText().toString(), activity.intentData);
		   	    	}catch(Exception e){
    				  // Not sent (no session, or it is not connected): the user is told and the text
    				  // stays; only a sent text is cached.
    				  Toast.makeText(activity, activity.getResources().getString(R.string.PROMPT_NETWORKERROR), Toast.LENGTH_SHORT).show();
    				  break;
		   	    	}
    				  // The cached item has no photo, and the screen then closes.
    				  AppUtils.cacheConversationItem(activity.messageInput.getText().toString(), activity.intentData, null, true);
	   	    		  activity.finish();
    	  }
   
      }
   }
}
