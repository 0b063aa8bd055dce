/*
 * Handles the buttons of the photo preview screen, all working on PhotoPreviewActv.imageBytes.
 * Tapping the image closes the preview. Save writes the bytes to a new MediaStore image row and
 * asks the media scanner to index the file behind it. Share writes the bytes to a fixed file in
 * the external storage "IMM" folder and offers that file through an ACTION_SEND chooser. Both
 * writers report failure with the same save-failed toast.
 */
package cynotor.immnavigator;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

final class PhotoPreviewClickListener implements View.OnClickListener {
   final PhotoPreviewActv activity;
   PhotoPreviewClickListener(
         PhotoPreviewActv activity)  { this.activity = activity;}

   public final void onClick(View view) {

      switch(view.getId()){
      case R.id.PhotoView :
         activity.finish();
         break;
      case R.id.prevsavebtn :
         // The new row is typed image/jpeg, and its URI is where the bytes are written.
         ContentValues values = new ContentValues(1);
         values.put("mime_type", "image/jpeg");
         Uri uri = activity.getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
               values);
         OutputStream out = null;
         try {
            out =
                  activity 
                  .getContentResolver().openOutputStream(
                        uri);

            // Writes in 4000-byte pieces, where k is the next offset and l the bytes still
            // unwritten; e.g. 9000 bytes go out as 4000, 4000 and 1000, after which k equals the
            // length and the stream is closed. An empty array writes nothing and goes straight to
            // the close.
            int k = 0;
            for (int l = activity.imageBytes.length; ; l -= 4000) {
               if (k >= activity.imageBytes.length) {
                  out.close();
                  String fileUri = "file://";

                  Cursor cursor = 
                        activity.managedQuery(uri,
                              new String[] { "_data" }, null, null, null);
                  int dataColumn = cursor
                        .getColumnIndexOrThrow("_data");
                  String path = null;
                  if (cursor.moveToFirst()) {
                     path = cursor.getString(dataColumn);
                  }
                  fileUri = fileUri + path;
                  activity.sendBroadcast(new Intent(
                           "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                        Uri.parse(fileUri)));
                  Toast
                  .makeText(AppUtils.themedContext(activity.getApplicationContext()),
                        activity.getResources().getString(R.string.PHOTO_SAVESUCCESS), Toast.LENGTH_SHORT).show();
                  break;
               }
               if (l > 4000) {
                  out.write(activity.imageBytes, k, 4000);
                  k += 4000;
                  continue;
               }
         	  out.write(activity.imageBytes, k, l);
         	  k += l;
         }
         } catch (Exception ex)
         {
         	ex.printStackTrace();
         	// A failed save closes its stream and deletes its partly written row.
         	try { out.close(); } catch (Exception e) {}
         	try { activity.getContentResolver().delete(uri, null, null); } catch (Exception e) {}
         	Toast
       	    .makeText(AppUtils.themedContext(activity.getApplicationContext()),
       	          activity.getResources().getString(R.string.PHOTO_SAVEFAIL), Toast.LENGTH_SHORT).show();
         }
         break;
      case R.id.prevsharebtn:
          FileOutputStream fileOut = null;
    	  try{
              // The IMM folder is created if missing, and each share overwrites the same
              // sharephoto.png.
              File file = new File(Environment.getExternalStorageDirectory(),"IMM");
          	 if(!file.exists()){
        		 file.mkdir();
        	 }	
          	File imageFile=new File(file,"sharephoto.png" );
             String imagepath=imageFile.getPath();
          	fileOut = new FileOutputStream(imagepath);
             int k = 0;
             // Uses the same 4000-byte chunking as the save path, but here the loop test on k ends
             // it.
             for(int l = activity.imageBytes.length; k < activity.imageBytes.length; l -= 4000)
                 if(l > 4000){
                	 fileOut.write(activity.imageBytes, k, 4000);
                     k += 4000;
                  }else{
               	  fileOut.write(activity.imageBytes, k, l);
               	  k += l;
                  }
                 fileOut.close();
              Intent sentIntent=new Intent(android.content.Intent.ACTION_SEND);
              sentIntent.setType("image/png");
              sentIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://"+imagepath));
              activity.startActivity(Intent.createChooser(sentIntent, activity.getResources().getString(R.string.CHOOSER_SHAREPHOTO)));
             // Leaves the switch once the chooser has started, skipping the catch.
             break;
    	  }catch(Exception e){
    		  e.printStackTrace();
    		  // A failed write closes its stream and tells the user.
    		  try { fileOut.close(); } catch (Exception e2) {}
    		  Toast
    		  .makeText(AppUtils.themedContext(activity.getApplicationContext()),
    		        activity.getResources().getString(R.string.PHOTO_SAVEFAIL), Toast.LENGTH_SHORT).show();
    	  }

        
      }//end switch
         
      }
}
