/*
 * Turns a list of HashMaps into rows for a settings list. Each map carries an Integer type under
 * typeKey and a display string under valueKey. Rows of emptyType inflate a blank layout, are
 * disabled, and return null from getItem. itemType rows show their value in the ConfigName01 text
 * view. setItemValue changes a row's text in place.
 */
package cynotor.immnavigator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ConfigListAdapter extends BaseAdapter 
{
    /**
     * Each element must be a HashMap holding an Integer under typeKey, or the casts below throw.
     */
    ArrayList items;
    Context context;
    
    static String typeKey = "GroupItemType";
    static String valueKey = "GroupItemValue";
    
    /**
     * The row kinds are told apart only by these two codes: 0 for spacer rows and 1 for text rows.
     */
    static int emptyType = 0;
    static int itemType = 1;
    
    public ConfigListAdapter(Context context, ArrayList items)
    {
        this.items = items;
        this.context = context;
    }
    
    public final void setItemValue(int position, String value)
    {
        HashMap item = (HashMap)items.get(position);
        // The map is changed in place and the adapter does not notify, so the caller must refresh
        // the list for the new text to show.
        item.put(ConfigListAdapter.valueKey, value);
    }
    
    public final int getCount() 
    {
        return items.size();
    }

    public final Object getItem(int position) 
    {
        HashMap gItem = (HashMap)items.get(position);
        int iType = ((Integer)gItem.get(typeKey)).intValue();
        
        if(iType == emptyType) // Empty type
            return null;
        else
            return gItem.get(valueKey);            
    }

    public final long getItemId(int position) 
    {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) 
    {
        // convertView is not reused, so each call inflates a fresh row.
        LayoutInflater factory = LayoutInflater.from(context);
        
        HashMap gItem = (HashMap)items.get(position);
        
        LinearLayout row;
        
        // Empty type
        if(((Integer)gItem.get(typeKey)).intValue() == emptyType)
        {
            row = (LinearLayout)factory.inflate(R.layout.emptyitem, null);
        } else {
            row = (LinearLayout)factory.inflate(R.layout.configlistitem, null);
        
            TextView groupName = (TextView)row.findViewById(R.id.ConfigName01);
            groupName.setText((String)gItem.get(valueKey));
        }
        
        return row;
    }
    
    /**
     * Returning false stops spacer rows from being clicked or selected.
     */
    public final boolean isEnabled(int position)
    {
        HashMap gItem = (HashMap)items.get(position);
        
        if(((Integer)gItem.get(typeKey)).intValue() == emptyType)
            return false;
        else
            return true;
    }
}
