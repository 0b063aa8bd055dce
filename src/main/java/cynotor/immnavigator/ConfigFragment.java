/*
 * Builds the settings screen. onCreateView inflates the layout and wires every child of the
 * place-button group to one shared PlaceClickListener. It then fills the settings list with a
 * fixed sequence of rows through ConfigListAdapter and sends item clicks to
 * SettingsItemClickListener. The status row's text is picked from the current user's icon resource
 * when user info exists. Most lifecycle overrides only call through to the superclass, and the
 * options menu is enabled but handles no items.
 */
package cynotor.immnavigator;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ConfigFragment extends com.actionbarsherlock.app.SherlockFragment {
	
	//User application configuration fields
	private int selectedIndex = 0;
	private ArrayList items = new ArrayList();
	ConfigListAdapter adapter;

	//receiver class variable
	messageEventReceiver receiver = null;
	
	/**
	 * Public so that other code can post messages to this fragment; ConfigHandler acts on none of
	 * them.
	 */
	public Handler handler = new ConfigHandler(this);

	//Handler on click listener
	private View.OnClickListener settingsClickListener = new ConfigClickListener(this);
	private View.OnClickListener placeClickListener = new PlaceClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu, com.actionbarsherlock.view.MenuInflater inflater){
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.configlist, null); 
		
		ListView configlistview = (ListView) view.findViewById(R.id.configlistview01);
		// Each place search button opens PlaceActivity for its own text.
		ViewGroup placeButtons = (ViewGroup) view.findViewById(R.id.PlaceButtons);
		// Every direct child of PlaceButtons gets the listener, so each must be a Button, because
		// the listener casts the view to read its text.
		for (int i = 0; i < placeButtons.getChildCount(); i++)
			placeButtons.getChildAt(i).setOnClickListener(placeClickListener);
		// Rows are added in a fixed order, so list positions are: 0 TAB_FREQUENCE, 1 TAB_ACCLIST,
		// 2 MAIL_NOTIFICATION, 3 the empty row, 4 the status row, 5 IMT_STATUS and 6 TAB_AVATAR;
		// these are the positions the item click listener receives.
		ArrayList data = new ArrayList();
		HashMap map;
		
		//arranges settings;
		map = new HashMap();
		map.put(ConfigListAdapter.typeKey, ConfigListAdapter.itemType);
		map.put(ConfigListAdapter.valueKey, getResources().getString(R.string.TAB_FREQUENCE));
		data.add(map);
		
		map = new HashMap();
		map.put(ConfigListAdapter.typeKey, ConfigListAdapter.itemType);
		map.put(ConfigListAdapter.valueKey, getResources().getString(R.string.TAB_ACCLIST));
		data.add(map);
		
		map = new HashMap();
		map.put(ConfigListAdapter.typeKey, ConfigListAdapter.itemType);
		map.put(ConfigListAdapter.valueKey, getResources().getString(R.string.MAIL_NOTIFICATION));
		data.add(map);
		
		//empty item
		map = new HashMap();
		// The empty row carries only the type key and no value.
		map.put(ConfigListAdapter.typeKey, ConfigListAdapter.emptyType);
		data.add(map);	
		
		//arranges user status and availability
		String[] statusMessage = {
				getResources().getString(R.string.ST_ONLINE), 
				getResources().getString(R.string.ST_AWAY), 
				getResources().getString(R.string.ST_BUSY)
		};
		int[] imageId = {
				R.drawable.im_available,
				R.drawable.im_away,
				R.drawable.im_dnd
		};
		// Defaults to the online text, which stays when user info is null or its icon matches none
		// of the three drawables; for example, an im_away icon gives TAB_STATUS followed by the
		// ST_AWAY text.
		String statusbuffer = statusMessage[0];
		if(actv5.userInfo != null)
			switch(actv5.userInfo.getIconRes()){
			case R.drawable.im_available:
					statusbuffer = statusMessage[0];
				break;
			case R.drawable.im_away:
					statusbuffer = statusMessage[1];
				break;
			case R.drawable.im_dnd:
				statusbuffer = statusMessage[2];
				break;
			}
		
		map = new HashMap();
		map.put(ConfigListAdapter.typeKey, ConfigListAdapter.itemType);
		map.put(ConfigListAdapter.valueKey,
				getResources().getString(R.string.TAB_STATUS) + statusbuffer);
		data.add(map);
		
		map = new HashMap();
		map.put(ConfigListAdapter.typeKey, ConfigListAdapter.itemType);
		map.put(ConfigListAdapter.valueKey, getResources().getString(R.string.IMT_STATUS));
		data.add(map);
		
		map = new HashMap();
		map.put(ConfigListAdapter.typeKey, ConfigListAdapter.itemType);
		map.put(ConfigListAdapter.valueKey, getResources().getString(R.string.TAB_AVATAR));
		data.add(map);
		
		adapter = new ConfigListAdapter(getActivity(), data);
		configlistview.setAdapter(adapter);
		configlistview.setOnItemClickListener(new SettingsItemClickListener(this, inflater));

		//sets visual properties of list view
		int colors[] = {
				0,
				0xFFAAAAAA,
				0
		};
		// The divider height is set after setDivider because setDivider takes its height from the
		// drawable; a height of 0 hides it.
		configlistview.setDivider(new ColorDrawable(0x55DDDDDD));
		configlistview.setDividerHeight(0);
		// A zero cache color hint keeps the list from painting a solid background while it
		// scrolls.
		configlistview.setCacheColorHint(0);
		
		configlistview.setSelector(R.drawable.select_style2);
		
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onStop(){
		super.onStop();
	}
	
	//sets visibility for fragment
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		setUserVisibleHint(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item){
		// No cases match, so every menu selection is reported as consumed without any action.
		switch (item.getItemId()) {
		}
		return true;
	}
}
