/*
 * Reacts to taps on the settings list by position. Position 0 opens the refresh-frequency chooser,
 * 4 the presence chooser, 5 the status-message editor, and 1, 2 and 6 start other activities; any
 * other position is ignored. The dialog listeners created here get this object as parent and reach
 * the settings fragment through host: FrequencyClickListener saves the interval,
 * StatusChoiceListener relabels the row at pos, and StatusMessageSaveListener and
 * StatusMessageCancelListener end the message editor.
 */
package cynotor.immnavigator;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SettingsItemClickListener implements AdapterView.OnItemClickListener
{
	
	private final LayoutInflater inflater ;
	
	/**
	 * The settings fragment whose activity, resources and adapter the dialog listeners use through
	 * parent.host.
	 */
	ConfigFragment host ;
	
	SettingsItemClickListener(ConfigFragment host, LayoutInflater inflater)
	{
		this.host = host ;
		this.inflater = inflater ;
	}
	
	public final void onItemClick(AdapterView adapter, View view, int pos, long row ) 
	{
		switch(pos)
		{
		case 0 :
			AlertDialog.Builder frequencyBuilder = new AlertDialog.Builder(host.getActivity()) ;
	        String sec = host.getResources().getString(R.string.CONFIG_SECOND) ;
	        // The labels are 3 seconds and then 5 to 60 in steps of 5, 13 entries in all;
	        // FrequencyClickListener turns the index back into milliseconds.
	        String[] names={"3 "+sec, "5 "+sec, "10 "+sec, "15 "+sec, "20 "+sec, "25 "+sec, "30 "+sec, "35 "+sec, "40 "+sec, "45 "+sec, "50 "+sec, "55 "+sec, "60 "+sec} ;
	        @SuppressWarnings("unused")
			ArrayAdapter<String> freAdapter = new ArrayAdapter<String>(host.getActivity(), android.R.layout.simple_spinner_dropdown_item, names) ;
	        FrequencyClickListener freListener = new FrequencyClickListener(this) ;
	        int frequency = actv5.userInfo.getTimeout() ;
	        // The stored timeout is mapped back to a list index: 3000 gives 3 / 5 = 0, 5000 gives
	        // 1 and 60000 gives 12, which marks the matching entry as checked.
	        frequency = frequency /1000 ;
	        frequency = frequency/5 ;
	        frequencyBuilder.setSingleChoiceItems(names, frequency, freListener) ;
	        AlertDialog d = frequencyBuilder.create() ;
	        d.show() ;
		break ;
		
		case 4 :
			AlertDialog.Builder statusBuilder = new AlertDialog.Builder(host.getActivity()) ;
	        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>() ;
			Map<String, Object> Item = new HashMap<String, Object>() ;
			Item.put("statusimage", R.drawable.im_available);
			Item.put("statusmessage", host.getResources().getString(R.string.ST_ONLINE));
			data.add(Item) ;
			Item = new HashMap<String, Object>() ;
			Item.put("statusimage", R.drawable.im_away);
			Item.put("statusmessage", host.getResources().getString(R.string.ST_AWAY));
			data.add(Item) ;
			Item = new HashMap<String, Object>() ;
			Item.put("statusimage", R.drawable.im_dnd);
			Item.put("statusmessage", host.getResources().getString(R.string.ST_BUSY));
			data.add(Item) ;
			// Each row map fills the statusimage and statusText views of statuslistitem; the row
			// order matches StatusChoiceListener's mode order: online, away, busy.
			SimpleAdapter statusAdapter = new SimpleAdapter(host.getActivity(), data, R.layout.statuslistitem, new String[] {"statusimage", "statusmessage"}, new int[] {R.id.statusimage, R.id.statusText}) ;
			// The position is passed on so the chosen presence relabels this same settings row.
			statusBuilder.setAdapter(statusAdapter, new StatusChoiceListener(this, pos)) ;
			AlertDialog statusAlertDialog = statusBuilder.create() ;
			statusAlertDialog.show() ;
			try
			{
				// The dialog's list exists only after show(), so the divider styling comes after
				// it; a failure keeps the default look.
				ListView lv = statusAlertDialog.getListView() ;
				lv.setDivider(new ColorDrawable(0xffdddddd)) ;
				lv.setDividerHeight(1) ;
				lv.setCacheColorHint(0) ;
			}
			catch(Exception e)
			{
				
			}
		break ;
		
		case 5 :
			View statusvi = inflater.inflate(R.layout.statusmsgdlg, null) ;
			
			EditText statusEdit = (EditText) statusvi.findViewById(R.id.statusmsg) ;
			// The editor starts from the status message already stored in userInfo.
			statusEdit.setText(actv5.userInfo.getStatusMessage()) ;
			AlertDialog.Builder statusMessageBuilder = new AlertDialog.Builder(host.getActivity()) ;
			statusMessageBuilder.setTitle(host.getResources().getString(R.string.IMT_STATUS)) ;
	    	statusMessageBuilder.setView(statusvi) ;
			statusMessageBuilder.setCancelable(true).setPositiveButton(host.getResources().getString(R.string.ALERT_UPDATE), new StatusMessageSaveListener(this, statusEdit))
			.setNegativeButton(host.getResources().getString(R.string.ALERT_CANCEL), new StatusMessageCancelListener(this));

			AlertDialog statusMessageDialog = statusMessageBuilder.create() ;
			try {
			statusMessageDialog.show() ;
			// Dialog buttons only exist after show(), and getButton can return null, hence the
			// checks.
			Button savestatus = statusMessageDialog.getButton(DialogInterface.BUTTON_POSITIVE) ;
			if(savestatus != null)
				savestatus.setBackgroundDrawable(host.getResources().getDrawable(R.drawable.color_button));
			Button cancelButton = statusMessageDialog.getButton(DialogInterface.BUTTON_NEGATIVE) ;
			if(cancelButton != null)
				cancelButton.setBackgroundDrawable(host.getResources().getDrawable(R.drawable.color_button2));
			}
			catch(Exception e)
			{
				
			}
		break ;
		
		case 1 :
			Intent intent = new Intent();
		    // The explicit component names the given package, so the activity is started directly
		    // and not by intent matching.
		    intent.setClassName("cynotor.sn.immnavigator", AclActivity.class.getName());
		    host.startActivity(intent);
	    break ;
	    
		case 2 :
			Intent notifyIntent = new Intent();
		    notifyIntent.setClassName("cynotor.sn.immnavigator", CclActivity.class.getName());
		    host.startActivity(notifyIntent);
	    break ;
	    
		case 6 :
			Intent avatarIntent = new Intent();
		    avatarIntent.setClassName("cynotor.sn.immnavigator", AvatarActv.class.getName());
		    host.startActivity(avatarIntent) ;
	    break ;
	    
		default:
		break ;
		
		}
	    
	}
}
