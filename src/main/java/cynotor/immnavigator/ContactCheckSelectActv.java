/*
 * Builds a screen with a bold title and a list of contact e-mail rows from the contacts provider,
 * shown through ContactCheckCursorAdapter. Item clicks go to ContactItemClickListener, and a send
 * button in the custom title goes to InviteMailClickListener. The query first asks for e-mail rows
 * marked super-primary, and only if none come back does it fall back to every non-null e-mail row.
 * The cursor is handed to the adapter and is not closed here.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ContactCheckSelectActv extends Activity {
	ListView contactList;
	ContactCheckCursorAdapter contactAdapter;
	
	/**
	 * Constructed with this activity before onCreate runs, and attached to the send button once
	 * the title layout exists.
	 */
	private View.OnClickListener sendClickListener = new InviteMailClickListener(this);

    /** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

 	    // The custom title must be requested before setContentView; the sendnavbar layout is
 	    // attached at the end of onCreate.
 	    getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // The layout is built in code: a vertical LinearLayout that receives the title first and
        // then the list.
        LinearLayout rootLayout = new LinearLayout(this);
	        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
	        		ViewGroup.LayoutParams.FILL_PARENT);
	        rootLayout.setLayoutParams(rootLayoutParams);
        	rootLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootLayout);

        // The list is built with AppUtils.themedContext, while the title view uses the activity
        // itself.
        contactList = new ListView(AppUtils.themedContext(this));
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.FILL_PARENT);
        contactList.setLayoutParams(listParams);
            
        Cursor cursor;
        int count = 0;
        
        // Primary e-mail addresses first, all e-mail addresses if there are none
        cursor = this.getContentResolver().query(
        		ContactsContract.Data.CONTENT_URI,
				new String[] {
					ContactsContract.Data._ID,
					ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
					ContactsContract.CommonDataKinds.Email.DATA,
				},
				ContactsContract.CommonDataKinds.Email.MIMETYPE+"='"+ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE+"' AND "
				+ContactsContract.CommonDataKinds.Email.IS_SUPER_PRIMARY+"=1 AND "
				+ContactsContract.CommonDataKinds.Email.DATA+" IS NOT NULL",
				null,
                null);
        
        
        // If no row is marked super-primary, the first cursor is closed and replaced by the same
        // query without that condition; for example, a phone book where no address was made
        // default still lists all its addresses.
        count = cursor.getCount();
        if (count == 0) {
        	cursor.close();
            cursor = this.getContentResolver().query(
            		ContactsContract.Data.CONTENT_URI,
    				new String[] {
    					ContactsContract.Data._ID,
    					ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
    					ContactsContract.CommonDataKinds.Email.DATA,
    				},
    				ContactsContract.CommonDataKinds.Email.MIMETYPE+"='"+ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE+"' AND "
    				+ContactsContract.CommonDataKinds.Email.DATA+" IS NOT NULL",
    				null,
                    null);
        	count = cursor.getCount();
        }
        // Steps through every row to the end and then returns to the first row, so the adapter
        // gets a cursor at row 0; with zero rows both moves simply fail and the adapter gets an
        // empty cursor.
        for (int i = 0; i < count; i++) {
             cursor.moveToNext();
        }
        cursor.moveToFirst();

                
        contactAdapter = new ContactCheckCursorAdapter(this, cursor);
        
	    TextView contactTitleView = new TextView(this);
	    contactTitleView.setText(getResources().getString(R.string.SELECT_CONTACTS));
	    contactTitleView.setTextSize(16);
	    contactTitleView.setTypeface(null, Typeface.BOLD);
	    // Added before the list, so the title sits above it in the vertical layout.
	    rootLayout.addView(contactTitleView);
        
        contactList.setAdapter(contactAdapter);
        contactList.setOnItemClickListener(new ContactItemClickListener(this));

        rootLayout.addView(contactList);
        
        // Send action bar
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.sendnavbar);
        // sendbtn lives in the sendnavbar title, so it can only be found after setFeatureInt just
        // above.
        Button sendButton = (Button)this.findViewById(R.id.sendbtn);
        sendButton.setOnClickListener(sendClickListener);
    }

    /** Called when this activity must display its option menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.backmenu, menu);
        return true;
    }

    /** Called when a menu option is selected. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menuBack has an action; every item is reported as handled.
        switch(item.getItemId()) {
            case R.id.menuBack: // for the back button    
                finish();
               
                break;
        }
        return true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the adjustLockCount(true) call in onPause.
        myservice.adjustLockCount(false);
    }
    

    @Override
    public void onPause() {
    	super.onPause();
        myservice.adjustLockCount(true);
    }
    
}
