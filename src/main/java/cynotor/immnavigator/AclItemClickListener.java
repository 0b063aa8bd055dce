/*
 * Item-click listener for an AclActivity list: it keeps a reference to the activity, and its click
 * handler has no statements, so clicks have no effect.
 */
package cynotor.immnavigator;

import android.view.View;
import android.widget.AdapterView;

final class AclItemClickListener implements AdapterView.OnItemClickListener
{
	final AclActivity activity;
	
	AclItemClickListener(AclActivity a)
    {
    	super();
		activity = a;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) 
	{
	}			
}
