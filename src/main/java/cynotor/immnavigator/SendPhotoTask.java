/*
 * Sends a text with a Base64 photo to a target through actv5.session off the UI thread, with a
 * progress dialog shown meanwhile. onPreExecute shows the dialog, and doInBackground sends the
 * photo and caches it. onPostExecute dismisses the dialog, reports any failure, and finishes the
 * activity either way.
 */
package cynotor.immnavigator;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

final class SendPhotoTask extends AsyncTask {
	
	final PhotoTalkActv activity;
	 String target;
	 String text;
	 String photo;
	 ProgressDialog progressDialog;
	 Context context;
	public SendPhotoTask(PhotoTalkActv actv,Context context,String text,String target,String photo) {
		this.activity=actv;
		this.text=text;
		this.target=target;
		this.photo=photo;
		this.context=context;
	}

 /**
  * Runs on a background thread and returns null on success or the exception on failure;
  * onPostExecute checks that value to decide whether to show the error toast.
  */
 protected final Object doInBackground(Object[] objects) {
	     try{
  		  actv5.session.sendPhoto(this.text, this.target,this.photo);
	     }catch(Exception e){
	    	 // Not sent (no session, or it is not connected): nothing is cached, and
	    	 // onPostExecute tells the user.
	    	 return e;
	     }
	     
	     AppUtils.cacheConversationItem(text, target, photo, true);
      return null;
}

 
 protected final void onPostExecute(Object obj) {
      // Dismissal errors are printed and ignored, so the toast and finish still run.
      try{this.progressDialog.dismiss();}catch(Exception e){e.printStackTrace();};
      if(obj!=null)
    	  Toast.makeText(context, context.getResources().getString(R.string.PROMPT_NETWORKERROR), Toast.LENGTH_SHORT).show();
      this.activity.finish();
}

 
 protected final void onPreExecute() {
	 this.progressDialog = ProgressDialog.show(AppUtils.themedContext(context), null, context.getResources().getString(R.string.PGOGRESS_SENDING), true); 

}

}
