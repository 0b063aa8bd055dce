/*
 * Builds an untitled screen with a bold heading and a list of contact e-mail addresses ending in
 * gmail.com or googlemail.com, shown through PhonebookCursorAdapter, with item clicks going to
 * ContactClickListener. The query first takes such addresses marked super-primary and, only when
 * none exist, falls back to all matching non-null addresses. The cursor is positioned on its first
 * row, handed to the adapter and not closed here. onResume and onPause bracket each period in
 * front with myservice.adjustLockCount calls.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ContactSelectActv extends Activity {
	ListView contactList;
	PhonebookCursorAdapter contactAdapter;

    /** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

 	    // The no-title feature must be requested before setContentView; unlike the send screen, no
 	    // custom title layout is attached.
 	    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // The layout is built in code: a vertical LinearLayout holding the heading and then the
        // list.
        LinearLayout rootLayout = new LinearLayout(this);
	        LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
	        		ViewGroup.LayoutParams.FILL_PARENT);
	        rootLayout.setLayoutParams(rootLayoutParams);
        	rootLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootLayout);

        // The list is built with AppUtils.themedContext, while the heading uses the activity
        // itself.
        contactList = new ListView(AppUtils.themedContext(this));
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
        		ViewGroup.LayoutParams.FILL_PARENT);
        contactList.setLayoutParams(listParams);
            
        Cursor cursor;
        int count = 0;
        
        // Primary Google mail addresses first, all Google mail addresses if there are none
        cursor = this.getContentResolver().query(
        		ContactsContract.Data.CONTENT_URI,
				new String[] {
					ContactsContract.Data._ID,
					ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
					ContactsContract.CommonDataKinds.Email.DATA,
				},
				ContactsContract.CommonDataKinds.Email.MIMETYPE+"='"+ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE+"' AND "
				+ContactsContract.CommonDataKinds.Email.IS_SUPER_PRIMARY+"=1 AND "
				+ContactsContract.CommonDataKinds.Email.DATA+" IS NOT NULL"
				+" AND ("+ContactsContract.CommonDataKinds.Email.DATA+" like '%gmail.com' OR "
				+ContactsContract.CommonDataKinds.Email.DATA+" like '%googlemail.com')",
				null,
                null);
        
        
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
    				+ContactsContract.CommonDataKinds.Email.DATA+" IS NOT NULL"
    				+" AND ("+ContactsContract.CommonDataKinds.Email.DATA+" like '%gmail.com' OR "
    				+ContactsContract.CommonDataKinds.Email.DATA+" like '%googlemail.com')",
    				null,
                    null);
        	count = cursor.getCount();
        }
        // Walks to the last row and then back to the first, so the adapter starts at row 0; an
        // empty cursor just makes both moves fail.
        for (int i = 0; i < count; i++) {
             cursor.moveToNext();
        }
        cursor.moveToFirst();

                
        // The adapter keeps the open cursor for as long as the list shows it.
        contactAdapter = new PhonebookCursorAdapter(this, cursor);
        
	    TextView contactTitleView = new TextView(this);
	    contactTitleView.setText(getResources().getString(R.string.SELECT_CONTACTS));
	    contactTitleView.setTextSize(16);
	    contactTitleView.setTypeface(null, Typeface.BOLD);
	    // Added before the list, so the heading sits above it.
	    rootLayout.addView(contactTitleView);
        
        contactList.setAdapter(contactAdapter);
        contactList.setOnItemClickListener(new ContactClickListener(this));
                
        rootLayout.addView(contactList);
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
        // Paired with the adjustLockCount(false) call in onResume.
        myservice.adjustLockCount(true);
    }
    
}
