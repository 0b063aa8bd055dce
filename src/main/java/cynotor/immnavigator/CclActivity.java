/*
 * Lists the notification e-mail addresses stored for the current user and wires the buttons that
 * close the screen or add an address. onCreate reads column jid from table notifylist for rows
 * whose userid equals actv5.userInfo's id, wraps each value in a map under key "email", and binds
 * the list to a SimpleAdapter that writes that value into textjid. onActivityResult for request
 * 6667 copies the returned "Email" extra into emailEdit. onResume and onPause bracket each period
 * in front with myservice.adjustLockCount calls.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity listing the notification e-mail addresses of the current user.
 * 
 */
public class CclActivity extends Activity {
    SimpleAdapter mailAdapter;
    EditText emailEdit;
    /**
     * A raw list of HashMaps; SimpleAdapter shows this same list, so rows added later appear only
     * after the adapter is notified.
     */
    List myList = new ArrayList();
    public Handler handler = new CclMessageHandler(this);

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6667) {
        	// Exceptions here, such as from a null data intent, are swallowed and leave the text
        	// unchanged.
        	try {
	        	String jid = data.getStringExtra("Email");
	        	if (jid != null) {
	        		emailEdit.setText(jid);
	        	}	            	
        	} catch (Exception e) {
        	}
        }
    }

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.cclist);

        ListView mainlistview = (ListView)findViewById(R.id.cclistview01);

        SQLiteDatabase db;        
    	ImmUserDbHelper dbHelper = new ImmUserDbHelper(this);

		db = dbHelper.getWritableDatabase();
		// The user id goes in as a bound argument; actv5.userInfo must be non-null here or
		// onCreate throws.
		Cursor cursor = db.query("notifylist", new String[] {"jid"}, "userid=?", new String[] {String.valueOf(actv5.userInfo.getGrant())}, null, null, null);
		while (cursor.moveToNext()) {
	        HashMap map = new HashMap();
	        map.put("email", cursor.getString(0));
			myList.add(map);    		
        }                
        // The cursor and database are closed before the adapter is built, because the adapter
        // reads only the copied maps.
        cursor.close();        
    	db.close();        

        // Each row's "email" value is written into R.id.textjid of the cclistitem layout.
        mailAdapter = new SimpleAdapter(this, myList, R.layout.cclistitem,
                new String[]{"email"}, new int[]{R.id.textjid});
        ((ListView)mainlistview).setAdapter(mailAdapter);
        mainlistview.setDivider(new ColorDrawable(0x55dddddd));
        mainlistview.setDividerHeight(0);
        // A transparent cache hint keeps the list background visible while scrolling.
        mainlistview.setCacheColorHint(0);        
        mainlistview.setSelector(R.drawable.select_style2);
        mainlistview.setOnItemClickListener(new NotifyItemClickListener(this));        
        
        // Custom action bar
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mailaddnavigationbar);
        // Both buttons belong to the mailaddnavigationbar title layout, so they can only be found
        // after setFeatureInt above.
        Button backbtn = (Button)findViewById(R.id.backbtn);    	 
        backbtn.setOnClickListener(new FinishClickListener(this));
        ImageButton addmailbtn = (ImageButton)findViewById(R.id.addmailbtn);    	 
        addmailbtn.setOnClickListener(new AddMailClickListener(this));
        
    }

    /** Called when this activity must display its option menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.backmenu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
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

    public void onPause() {
    	super.onPause();
        myservice.adjustLockCount(true);
    }

}
