/*
 * Lists the places of a PlaceCollection, passed as the "place" extra, in a full-screen list with
 * no title bar. Each LabelPair becomes one row, showing its key alone or its key and value on two
 * lines. Taps go to PlaceListItemClickListener. The "select" extra picks the row scrolled to
 * first.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class PlaceList extends Activity {
	ListView listView;
	PlaceCollection place;
	ArrayAdapter adapter;
	static Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
       	place = (PlaceCollection)intent.getSerializableExtra("place");
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);
		
		listView = new ListView(AppUtils.themedContext(this));
		listView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				
		ArrayList<LabelPair> pairs = place.getPlaces();
		ArrayList<String> titles = new ArrayList<String>();
		for (int i=0;i<pairs.size();i++) {
			// A null value gives a one-line row; otherwise key and value are joined by a newline,
			// so key A with value B shows A with B below it.
			if (pairs.get(i).getValue() == null) {
				titles.add(pairs.get(i).getKey());
			}
			else {
				titles.add(pairs.get(i).getKey()+"\n"+pairs.get(i).getValue());            	        						
			}
		}
		
        
		adapter =  
				new ArrayAdapter<String>(this, R.layout.normal_listitem,R.id.textname, titles);

        final TextView infoTV = new TextView(this);
        infoTV.setText("To accept the contact to access your Location");
        infoTV.setTextSize(16.0F);
        
		listView.setAdapter(adapter);
		// The row position a tap reports matches the index into getPlaces, since titles are added
		// in that order.
		listView.setOnItemClickListener(new PlaceListItemClickListener(this));
		listView.setBackgroundDrawable(null);
		
		// Defaults to row 0 when the intent carries no "select" extra.
		int selectPos =  getIntent().getIntExtra("select", 0);
		listView.setSelection(selectPos);
		layout.addView(listView);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause: false is passed on resume and true on pause.
		myservice.adjustLockCount(false);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
		myservice.adjustLockCount(true);
	}
}
