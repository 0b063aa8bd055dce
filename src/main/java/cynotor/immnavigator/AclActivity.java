/*
 * Shows a list built from actv5.avatarMap, one row per key with its Boolean flag, and sends item
 * clicks and the back button to their listeners. onCreate copies the map into a list of SavedFlag
 * plus a key-to-position map, so each key's row index is known to the adapter. A
 * messageEventReceiver registered for the ACL update action is given the shared handler, which is
 * built with this activity, and onDestroy unregisters it. onResume and onPause call
 * myservice.adjustLockCount with false and true, so each period in front is bracketed by one call
 * of each.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Activity for the location access list (allow or deny per user).
 * The list content is updated through the handler when an ACL update event is received.
 * 
 * @see messageEventReceiver
 */
public class AclActivity extends Activity {
    /**
     * Assigned in onCreate before the receiver is registered.
     */
    AccessListAdapter adapter;
    /**
     * Built with this activity when the object is constructed, so it already exists when onCreate
     * hands it to the receiver.
     */
    public Handler handler = new AdapterUpdateHandler(this);
    /**
     * Stays null if constructing the receiver in onCreate throws; onDestroy checks for null before
     * unregistering.
     */
    messageEventReceiver receiver;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        	
        // Android requires window features to be requested before setContentView; the title layout
        // itself is attached later with setFeatureInt.
        getWindow().requestFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.acclist);
        ListView acclistview = (ListView)findViewById(R.id.acclistview01);

        // Each map entry becomes the SavedFlag at index i, and codeMap records key to i; for
        // example, entries {a=true, b=false} give rows [a, b] and codeMap {a=0, b=1}, in the entry
        // set's iteration order.
        ArrayList<SavedFlag> savedFlags = new ArrayList<SavedFlag>();
        Set<Entry<String, Boolean>> avatarEntrySet = actv5.avatarMap.entrySet();
        Object entries[] = avatarEntrySet.toArray();
        Boolean granted;
        String key;
        HashMap<String, Integer> codeMap = new HashMap<String, Integer>();
        Map.Entry entry;
        for (int i = 0; i < entries.length; i++) {
        	entry = (Map.Entry)entries[i];
        	key = (String) entry.getKey();
        	// The value is looked up again by key; unboxing with booleanValue throws
        	// NullPointerException if the stored value is null.
        	granted = (Boolean) actv5.avatarMap.get(key);
            savedFlags.add(i, new SavedFlag(key, granted.booleanValue()));
            codeMap.put(key, i);
        }   
        adapter = new AccessListAdapter(this, savedFlags, codeMap);
        
        View acclistTitleView = new TextView(this);
        ((TextView)acclistTitleView).setText("Location Access List");
        ((TextView)acclistTitleView).setTextSize(20);
        ((TextView)acclistTitleView).setTextColor(0xff515151);

        acclistview.setAdapter(adapter);
        acclistview.setDivider(new ColorDrawable(0x55dddddd));
        acclistview.setDividerHeight(0);
        // A cache colour hint of 0 is transparent, so the list keeps its background while
        // scrolling instead of filling it with a solid colour.
        acclistview.setCacheColorHint(0);
        acclistview.setSelector(R.drawable.select_style2);
        acclistview.setOnItemClickListener(new AclItemClickListener(this));
        
        // Custom action bar
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.backnavigationbar);
        // The back button is part of the custom title layout, so it can only be found after
        // setFeatureInt has attached that layout.
        Button backbtn = (Button)findViewById(R.id.backbtn);    	 
        backbtn.setOnClickListener(new AclClickListener(this));    

         // Any exception during registration is swallowed, and the activity then runs without
         // update events.
         try {  
  	       	// Register for ACL update events
              IntentFilter filter = new IntentFilter(messageEventReceiver.aclUpdateEventAction);
  	       	receiver = new messageEventReceiver(handler);
  	    	this.registerReceiver(receiver, filter);	    	       	
         } catch (Exception e) {		           		        	 
         }       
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
        // unregisterReceiver throws if the receiver was never registered, for example when
        // construction succeeded but registration failed; catching it keeps onDestroy from
        // crashing.
        try {    	
        	if (receiver != null)
        		unregisterReceiver(receiver);
        } catch (Throwable t) {
        	t.printStackTrace();
        }    	    
    }
        
    /** Called when a menu option is selected. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only menuBack has an action, but every item is reported as handled by returning true.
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
