package cynotor.immnavigator;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/*****************************************************************
 * 
 *   DirectionList.java
 * 
 *   The DirectionList class takes the route paths for directions and puts them
 *   up on the activity as a list view.
 * 
 *
 ******************************************************************/
public class DirectionList extends Activity {
        
    //The list adapter used to populate the ListView with route directions
        ArrayAdapter adapter;
        
        //The list view that displays the Routes
        ListView listView;
        //The route data
        RouteData route;
        
        //The Handler used to call up Messages
        static Handler handler;

        /**
         * A single shared handler: the most recent caller replaces any earlier one.
         */
        public static void setHandler(Handler handlerNew){
           handler = handlerNew;         
        }

    /******************************************************************
     * Create and populate the List View with the provided route data
     *
     * 
     *****************************************************************/
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Window features must be requested before setContentView, which comes later in this
            // method.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                
         //Extract the Route Data from the Intent
            route = (RouteData) getIntent().getSerializableExtra("direction");
            
            //Create the LinearLayout to hold the List View
        LinearLayout mainLayout = new LinearLayout(this);
            mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT));
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            setContentView(mainLayout);

        //Create the ListView that will hold the Route Data
        listView = new ListView(AppUtils.themedContext(this));
        listView.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT) );
        
        //Get the list of places in the route
        ArrayList<Place> list = route.getPlaces();
            
        ArrayList<String> items = new ArrayList<String>();
        
        //Populate the List using the array of places from the route data
        for (int i=0; i<list.size(); i++){
            items.add( list.get(i).getName() );
        }
        
        //Set up the adapter that will populate the listView with items.
        adapter = new ArrayAdapter<String>(this, R.layout.normal_listitem, R.id.textname, items);

        //Create the text view
        TextView textView = new TextView(this);
        // This text view is never added to the layout, so it never shows.
        textView.setText("To accept the contact to access your Location");
        textView.setTextSize(16);

        //set the adapter for the listView
        listView.setAdapter(adapter);
        //Add a click listener to handle when people click on the list
        listView.setOnItemClickListener(new DirectionListItemClickListener(this));
        listView.setBackgroundDrawable(null);
        
        //What place should be selected when the view is loaded, default to 0
        int selectedPlace = getIntent().getIntExtra("select", 0);
        
        //Select the requested place
        listView.setSelection( selectedPlace);
        //Add the view to the main layout
        mainLayout.addView(listView);
        
        }
        
        @Override
        public void onResume() {
            super.onResume();
            // Paired with the release in onPause so the count stays balanced while this list is
            // visible.
            myservice.adjustLockCount(false);
        }
        
        @Override
        public void onPause() {
            super.onPause();
            myservice.adjustLockCount(true);
        }
        
}
