package cynotor.immnavigator;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.io.File;

/**
 * Opens the tapped message photo in PhotoPreviewActv, passing its file's path in the intent.
 */
final class MessagePhotoClickListener implements View.OnClickListener
{
	final MessageImageAdapter adapter;
	
	MessagePhotoClickListener(MessageImageAdapter msgImageAdapter) {
		adapter = msgImageAdapter;
	}
	
    public final void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.MessagePhoto:
        	try {
            	// The tag was set by MessageImageAdapter. A missing tag or missing file does
            	// nothing.
            	String imgName = (String)view.getTag();
            	if(imgName != null) {
            		File file = new File(Environment.getExternalStorageDirectory(), "IMM/" + imgName);
		        	if(file.exists()) {
		            	Intent intent = new Intent();
		            	// Targets the package name "cynotor.sn.immnavigator", which differs from
		            	// this class's package.
		            	intent.setClassName("cynotor.sn.immnavigator", PhotoPreviewActv.class.getName());
		            	// Only the file's path goes into the intent, which a photo of a megabyte or
		            	// more would make too large to start; the preview reads the file.
		            	intent.putExtra("imagefile", file.getPath());
		            	adapter.context.startActivity(intent);
		        	}
            	}
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
            break;
        }
    }
}
