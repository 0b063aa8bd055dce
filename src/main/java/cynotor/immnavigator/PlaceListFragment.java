/*
 * Shows the saved places from the MyPlace table in a list, and turns camera or gallery results
 * into the photo for the place dialogs. onCreate opens a readable database and a cursor that live
 * until onDestroy; onCreateView wraps that cursor in the list adapter, so onCreate must run first.
 * onResume registers a receiver that feeds uiHandler and hands the same handler to the session;
 * message 20 on it requeries the cursor. A result photo is cropped, kept as JPEG bytes in the
 * static photoBytes and shown in the dialog. When no dialog view exists, the photo is kept as
 * pending and onResume rebuilds the add dialog with it.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public final class PlaceListFragment extends SherlockFragment
{
	/**
	 * Holds the last photo's JPEG bytes for the dialog listeners; it is static, so it is shared by
	 * every instance of this fragment.
	 */
	static byte[] photoBytes = null ;
	
	/**
	 * Holds the camera's output entry or the picked image URI between starting the activity and
	 * handling its result.
	 */
	static Uri photoUri = null ;
	
	/**
	 * Set when a photo arrives while photoView is null; onResume checks it to reopen the add
	 * dialog.
	 */
	static boolean photoPending = false ;
	
	/**
	 * The bitmap shown when the add dialog is rebuilt from onResume.
	 */
	static Bitmap pendingBitmap = null ;
	
	/**
	 * Holds the typed place name copied before the camera starts, so a rebuilt dialog can show it
	 * again.
	 */
	static String placeName = "" ;
	
	ArrayAdapter spinnerAdapter = null ;
	
	PlaceListAdapter placeAdapter = null ;
	
	/**
	 * Points into the dialog that is currently open; it is set by both add paths.
	 */
	ImageView photoView = null ;
	
	EditText nameEdit = null ;
	
	ListView placeList = null ;
	
	messageEventReceiver messageReceiver = null ;
	
	messageEventReceiver resumeReceiver = null ;
	
	SQLiteDatabase readableDb = null ;
	
	Cursor placeCursor = null ;
	
	/**
	 * Receives both the broadcasts from resumeReceiver and the session's events once onResume
	 * passes it to setUiHandler.
	 */
	public Handler uiHandler = new PlaceListHandler(this) ;
	
	View.OnClickListener photoClickListener = new PhotoButtonListener(this) ;
	
	private View.OnClickListener addClickListener = new AddPlaceClickListener(this) ;
	
    public final void onActivityResult(int requestCode, int resultCode, Intent imageData)
    {
    	super.onActivityResult(requestCode, resultCode, imageData);
	 	switch (requestCode)
	 	{ 
	 		// The camera and gallery results fall through to one shared path and are told apart by
	 		// requestCode.
	 		case 34567 :
	 			
	 		case 54321 :
	 			try{
	 				// This runs for every camera or gallery result, including a cancelled one, and
	 				// undoes the suspend done when the camera started.
	 				actv5.session.resumeUpdates();
	 				// A cancelled capture or pick brings no photo; the camera's empty media entry
	 				// is removed.
	 				if(resultCode != Activity.RESULT_OK)
	 				{
	 					if(requestCode==34567)
	 						getActivity().getContentResolver().delete(photoUri, null, null) ;
	 					break ;
	 				}
	 				String[] proj = { MediaStore.Images.Media.DATA, };
		            if(requestCode==54321)
		            photoUri = imageData.getData() ;
		            // The DATA column gives a file path for the image. If the query has no row,
		            // imagePath stays null, the FileInputStream constructor throws and the outer
		            // catch logs it.
		            Cursor cursor = getActivity().managedQuery(photoUri, proj, null, null, null);
		            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		            String imagePath = null ;
		            if(cursor.moveToFirst()) 
		            	imagePath = cursor.getString(column_index) ;
		            FileInputStream fin = new FileInputStream(imagePath) ;
		            int available = fin.available() ;
		            Bitmap picture = null ;
		            try
		            {
		            	// A full-size decode can raise OutOfMemoryError, which is an Error and not
		            	// an Exception, so it is caught here on its own.
		            	picture = BitmapFactory.decodeStream(fin) ;
		            }
		            catch(OutOfMemoryError oom)
		            {
		            	FileInputStream fin2 = new FileInputStream(imagePath) ;
		            	
		            	BitmapFactory.Options opt = new BitmapFactory.Options() ;
		            	opt.inJustDecodeBounds = true ;
		            	// Reading only the bounds gives the picture's height without allocating
		            	// pixels.
		            	BitmapFactory.decodeStream(fin2, null, opt) ;
		            	fin2.close() ;
		            	int pictureHeight = opt.outHeight ;
		            	// For example, a height of 3000 gives 3000 / 480 = 6, so every sixth pixel
		            	// is kept; a height under 480 gives 0, which is raised to 1.
		            	int resampleScale = pictureHeight/480 ;
		            	opt.inSampleSize = resampleScale>0?resampleScale:1 ;
		            	opt.inJustDecodeBounds = false ;
		            	fin.close() ;
		            	fin = new FileInputStream(imagePath) ;
		            	picture = BitmapFactory.decodeStream(fin, null, opt) ;
		            }
		            fin.close() ;
		            
		            // scale one side to 480 px and cut the other side to at most 640 px
		            float heightScale = 640.0f/picture.getHeight() ;
	        		float widthScale = 480.0f/picture.getWidth() ;
	        		Matrix matrix =new Matrix();
	        		
	        		if(heightScale>widthScale)
	        		{
	        			heightScale = 480.0f/picture.getHeight() ;
	        			matrix.postScale(heightScale, heightScale) ;
	        		}
	        		else
	        		{
	        			matrix.postScale(widthScale, widthScale) ;	        			
	        		}
	        		Bitmap cropedBM = null ;
	        		// heightScale now holds 480 / height, which is still greater than widthScale
	        		// in this branch, so the same branch is chosen as above.
	        		if(heightScale>widthScale)
	        		{
	        			// The crop is counted in source pixels, so 640 output pixels are divided
	        			// by the scale and then capped at the picture's width.
	        			int x = (int)(640.0f/heightScale) ;
	        			if(x>picture.getWidth())
	        				x = picture.getWidth() ;
	        			int y = picture.getHeight() ;
	        			cropedBM = Bitmap.createBitmap(picture,0,0,x,y,matrix,true);
	        		}
	        		else
	        		{
	        			int x = picture.getWidth() ;
	        			int y = (int)(640.0f/widthScale) ;
	        			if(y>picture.getHeight())
	        				y = picture.getHeight() ;
	        			cropedBM =  Bitmap.createBitmap(picture,0,0,x,y,matrix,true);
	        		}
		            // createBitmap can return the source itself, so the source is only recycled
		            // when a new bitmap was made.
		            if(!picture.equals(cropedBM))
		            	picture.recycle() ;
		            // The camera's MediaStore entry is removed once its pixels are decoded,
		            // because the photo now lives in photoBytes; a picked image is left where it
		            // is.
		            if(requestCode==34567)
		            	getActivity().getContentResolver().delete(photoUri, null, null) ;
		            ByteArrayOutputStream out = new ByteArrayOutputStream() ;
		    		// JPEG quality 70 sets the size of the bytes kept in photoBytes.
		    		cropedBM.compress(CompressFormat.JPEG, 70, out) ;
		    		byte[] imageTotal = out.toByteArray() ;
		            File fileDirectory = new File(Environment.getExternalStorageDirectory(),"IMM");
					if(!fileDirectory.exists())
						fileDirectory.mkdir() ;
					photoBytes = imageTotal ; 
					// A null photoView means no dialog view is in place; the photo is kept so that
					// onResume can rebuild the add dialog with it.
					if(photoView == null)
					{
						photoPending = true ;
						pendingBitmap = cropedBM ;
					}
					else
					{
						// The black background shows around the image where it does not fill the
						// view.
						photoView.setBackgroundColor(0xff000000) ;
			        	photoView.setImageBitmap(cropedBM) ;
					}
	 			}catch(Exception e)
	 			{
	 				e.printStackTrace() ;
	 			}
	 		break ;
	 		
	 		case 0 :
	 			// Results with request code 0 replace photoBytes with their "photo" byte array
	 			// extra, and only when both data and a dialog view exist.
	 			if(imageData != null & photoView != null)
	 			{
	 				photoBytes = imageData.getByteArrayExtra("photo") ;
	 			Bitmap photo = 
	 				BitmapFactory.decodeByteArray(photoBytes, 0, photoBytes.length) ;
      			photoView.setBackgroundColor(0xff000000) ;
	 			photoView.setImageBitmap(photo);
	 			}
	 		break;
	 	}

    }
	 
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState) ;
		setHasOptionsMenu(true) ;
		// The database and cursor stay open for the fragment's lifetime and are closed in
		// onDestroy.
		readableDb = new ImmUserDbHelper(getActivity()).getReadableDatabase() ;
		placeCursor = readableDb.query("MyPlace", new String[] {"pid","name","photo","longitude","latitude","address","phone"}, null, null, null, null, null) ;
	}
	
	public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)   
	{
		MenuItem menuItem = menu.add(0, R.id.action_placeadd, 0, getResources().getString(R.string.AM_PLACEADD)) ;
    	menuItem.setIcon(R.drawable.action_plus) ;
    	// In ActionBarSherlock, 2 is SHOW_AS_ACTION_ALWAYS, so the add item is always shown on the
    	// action bar.
    	menuItem.setShowAsAction(2) ;
		super.onCreateOptionsMenu(menu, menuInflater) ;
	}  
	  
	public final View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState)  
	{  
		placeList = new ListView(getActivity()) ;
		placeList.setId(R.id.fileList) ;
		LinearLayout.LayoutParams placeParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT) ;
		placeList.setLayoutParams(placeParam) ;
		String[] ar =new String[] {"item1","item2"} ;
		// The adapter reads the cursor opened in onCreate; onResume and handler message 20 requery
		// that cursor and refresh the list.
		placeAdapter = new PlaceListAdapter(getActivity(), new PidCursorWrapper(placeCursor)) ;
		
		placeList.setAdapter(placeAdapter) ;
		placeList.setOnItemClickListener(new PlaceMenuItemClickListener(this)) ;
		LinearLayout rootLayout = new LinearLayout(getActivity()) ;
		rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)) ;
		rootLayout.setOrientation(LinearLayout.VERTICAL) ;
		rootLayout.addView(placeList) ;
		int[] colors = {0,0xffaaaaaa,0} ;
		try
		{
		// Removing the divider can throw on some list states, so a failure is ignored and the
		// height below still sets it to 0.
		placeList.setDivider(null) ;
		}
		catch (Exception e)
		{
			
		}
		placeList.setDividerHeight(0) ;
		
		// A cache colour hint of 0 keeps the list transparent while it scrolls over the white
		// background.
		placeList.setCacheColorHint(0) ;
		placeList.setSelector(R.drawable.select_style);

		rootLayout.setBackgroundColor(0xffffffff) ;
	    return rootLayout ;  
	}  
	  
	public final void onDestroy()  
	{  
		super.onDestroy();
		if(placeCursor != null)
			placeCursor.close() ;
		if(readableDb != null)
			readableDb.close() ;
	}

	public final void onPause() {
		super.onPause();
		try
		 {
		 // unregisterReceiver throws for a receiver that is not registered, so the field is
		 // cleared after unregistering and any failure is swallowed.
		 if(resumeReceiver != null)
		 {
			 getActivity().unregisterReceiver(resumeReceiver) ;
			 resumeReceiver = null ;
		 }
		} catch(Exception e)
		{
			
		}
	}  
	
	public final void onResume()
	{
		super.onResume() ;
		try
		{
			IntentFilter aFilter = new IntentFilter(messageEventReceiver.placeEventAction) ;
	       	// A new receiver is registered on every resume, and it passes place events to
	       	// uiHandler.
	       	resumeReceiver = new messageEventReceiver(uiHandler) ;
    		this.getActivity().registerReceiver(resumeReceiver, aFilter) ;
			placeCursor.requery() ;
			placeAdapter.notifyDataSetChanged() ;
            // From here on, session events reach this fragment's handler.
            actv5.session.setUiHandler(uiHandler) ;
			// Rebuilds the add dialog, without a view, when a photo arrived while no dialog view
			// existed.
			if(photoPending)
				addClickListener.onClick(null);
		}
		catch(Exception e)
		{
			e.printStackTrace() ;
		}
	}
	  
	public final void onSaveInstanceState(Bundle outState)   {
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}
	  
	public final void onStart()  
	{
		super.onStart()  ; 
	}
   
	public final void onStop()  
	{
		super.onStop();  
		try{
			// Any exception from unregistering is ignored, so stopping never fails because of the
			// receiver.
			if(resumeReceiver != null)
				getActivity().unregisterReceiver(resumeReceiver) ;
		}catch(Exception e)
		{
			
		}
	}

	public final boolean onOptionsItemSelected(MenuItem item)
	{
        if(item.getItemId() == R.id.action_placeadd)
		{
        	// Builds the same dialog as AddPlaceClickListener, but the add and cancel buttons go
        	// to an EditPlaceClickListener, and no pending photo is restored.
        	LocationManager loMa = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE) ;
        	try
        	{
        		actv5.session.resumeUpdates() ;
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace() ;
        	}
        	
        	AppUtils.setOrientationFromRotation(getActivity()) ;
        	LayoutInflater inflater = LayoutInflater.from(getActivity()) ;
        	View addplaceView = inflater.inflate(R.layout.addplace,null) ;
        	EditText PlaceNameEdit = (EditText) addplaceView.findViewById(R.id.PlaceNameEdit) ;
        	Button cameraButton = (Button) addplaceView.findViewById(R.id.CameraButton) ;
        	Button explorer = (Button) addplaceView.findViewById(R.id.explorer) ;
        	Button add = (Button) addplaceView.findViewById(R.id.add) ;
        	Button cancel = (Button) addplaceView.findViewById(R.id.cancel) ;
        	TextView locationPrompt = (TextView) addplaceView.findViewById(R.id.checkprompt) ;
        	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()) ;
        	builder.setTitle(getResources().getString(R.string.MYPLACE_ADD)) ;
        	builder.setView(addplaceView) ;
        	builder.setCancelable(false) ;
        	AlertDialog dialog = builder.create() ;
			cameraButton.setOnClickListener(photoClickListener) ;
			explorer.setOnClickListener(photoClickListener) ;
        	EditPlaceClickListener buttonListener = new EditPlaceClickListener(this, PlaceNameEdit, locationPrompt, dialog) ;
        	add.setOnClickListener(buttonListener) ;
        	cancel.setOnClickListener(buttonListener) ;
    		nameEdit = PlaceNameEdit ;
    		photoView = (ImageView) addplaceView.findViewById(R.id.CameraImage) ;
    		dialog.show() ;
		}		
		// True is returned for every item, including ones this method does not handle.
		return true ;
	}
}
