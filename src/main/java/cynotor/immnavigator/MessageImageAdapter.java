/*
 * Fills message rows. The MessagePhoto view gets a thumbnail read from a file under IMM on
 * external storage; other image views get a Base64-encoded avatar. For a photo, the file name
 * becomes the view's tag and MessagePhotoClickListener is attached; the listener reads that tag to
 * open the same file. An empty name or a missing file leaves the photo blank, and any exception
 * shows the default avatar.
 */
package cynotor.immnavigator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public final class MessageImageAdapter extends SimpleAdapter {

	final int fixedCode = 7777;
	Context context = null;
	private List items;
	static String messagePhotoKey = "msgimg";
	private View.OnClickListener clickListener = new MessagePhotoClickListener(this);

	public MessageImageAdapter(Context context, List list, int resource, String[] from, int[] to)  
    {
        super(context, list, resource, from, to);
        this.context = context;
        items = list;
    }
	
	@Override
	public final void setViewImage(ImageView v, String value) {
	    try
	    {
	        if(v.getId() == R.id.MessagePhoto) {
		        if(value!=null && value.length() > 0) {
		        	File file = new File(Environment.getExternalStorageDirectory(), "IMM/" + value);
		        	if(!file.exists())
		        		v.setImageBitmap(null);
		        	else {
		        		FileInputStream fis	= new FileInputStream(file);
		        		byte[] bytes = new byte[fis.available()];
		            	fis.read(bytes);
		            	fis.close();
		            	Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		            	// wadj would make the height 64 pixels and hadj would make the width 48;
		            	// the larger factor is used, so the thumbnail covers both sides. For an
		            	// image 800 wide and 200 high, wadj is 0.32 and hadj about 0.06, which
		            	// gives a 256x64 thumbnail.
		            	float wadj = 64.0f / bitmap.getHeight();
		            	float hadj = 48.0f / bitmap.getWidth();
		            	Matrix matrix = new Matrix();
		            	if(wadj > hadj)
		            		matrix.postScale(wadj, wadj);
		            	else
		            		matrix.postScale(hadj, hadj);
		            
		            	Bitmap thumb;
		            	if(wadj > hadj) {
		            		thumb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			            } else {
			            	// In this branch the width becomes 48, so only the top 64/hadj source
			            	// rows are kept, ending close to 64 high. For an image 200 wide and
			            	// 800 high, hadj is 0.24 and pickh is 266, giving about 48x64. The
			            	// clamp keeps the crop within the bitmap's height.
			            	int pickh = (int)(64.0f / hadj);
			            	pickh = (pickh > bitmap.getHeight()) ? bitmap.getHeight() : pickh;
			            	thumb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), pickh, matrix, true);
			            }
		            	// createBitmap can return the source bitmap itself when nothing changes,
		            	// and recycling it in that case would free the thumbnail.
		            	if(!bitmap.equals(thumb)) {
		            		bitmap.recycle();
		            	}
		            	v.setOnClickListener(clickListener);
		            	v.setImageBitmap(thumb);
		            	v.setTag(value);
		        	}
		        } else
		        	v.setImageBitmap(null);
		    } else {
	            byte[] imageBytes = Base64.decode(value.toCharArray());
	            Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
	            if(bmp == null)
			    	v.setImageResource(R.drawable.avatar);
			    else
			        v.setImageBitmap(bmp); 
	        }
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    	v.setImageResource(R.drawable.avatar);
	    }
	}
}
