/*
 * Binds each row of a contacts list cursor into the phonebookselectlist layout. For each row it
 * makes two more ContactsContract.Data queries, both keyed by the raw contact id in column 1. The
 * first looks for a structured display name and the second for the contact photo. Column 2 holds
 * an address that is shown beside the name and also serves as the fallback name.
 */
package cynotor.immnavigator;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.util.StringTokenizer;

public final class PhonebookCursorAdapter extends ResourceCursorAdapter {
	
	public PhonebookCursorAdapter(Context context,Cursor cursor) {
		super(context,R.layout.phonebookselectlist,cursor);
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		String displayName=null;
		
		// Only the raw contact id is bound as a selection argument; the MIME type is written into
		// the SQL text.
		Cursor nameCursor=context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
				new String[]{ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME}, 
				ContactsContract.Data.MIMETYPE+"='"+ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE+"' AND "+ContactsContract.Data.RAW_CONTACT_ID+"=?", new String[]{cursor.getString(1)}, null);
		// With no name row, or a null name, the part of the column 2 address before the first "@"
		// is used, e.g. "user@host" gives "user"; an address with no tokens is shown as it is.
		if(nameCursor.getCount()>0){
			nameCursor.moveToNext();
			displayName = nameCursor.getString(0);
			if(displayName==null){
				StringTokenizer token=new StringTokenizer(cursor.getString(2),"@");
				if(token.hasMoreElements()){
					displayName = token.nextToken();
				}else{
					displayName = cursor.getString(2);
				}	
			}
			
		}else{
			StringTokenizer token=new StringTokenizer(cursor.getString(2),"@");
			if(token.hasMoreElements()){
				displayName = token.nextToken();
			}else{
				displayName = cursor.getString(2);
			}	
		}
		nameCursor.close();
		
		// The resolved name goes into the view with id Email, and the column 2 address into the
		// one with id DisplayName.
		TextView name = (TextView) view.findViewById(R.id.Email);
		TextView imid = (TextView) view.findViewById(R.id.DisplayName);
		ImageView image = (ImageView) view.findViewById(R.id.ImageView01);
		name.setText(displayName);
		imid.setText(cursor.getString(2));
		
		Cursor imageCursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, 
				ContactsContract.Data.MIMETYPE+"='"+ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE+"' AND "+ContactsContract.Data.RAW_CONTACT_ID+"=?", new String[]{cursor.getString(1)}, null);

		// With no photo row the image view is cleared, so a recycled row shows no other photo.
		if(imageCursor.getCount()>0){
			imageCursor.moveToNext();
			byte[] data = imageCursor.getBlob(0);
			
			// A photo row with no data shows the bundled avatar_mini image instead.
			if(data==null){
				image.setImageResource(R.drawable.avatar_mini);
			}else{
				image.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
			}
			
		}else{
			image.setImageDrawable(null);
		}
		imageCursor.close();
	}
}
