/*
 * Confirms the group selection in GroupCheckSelector. With nothing checked, it shows an
 * empty-selection alert and stays open. Otherwise it starts GroupMapView with the checked names as
 * the "grouplist" extra and closes the selector.
 */
package cynotor.immnavigator;

import android.content.Intent;
import android.view.View;

import java.util.HashSet;

final class SelectDoneListener implements View.OnClickListener 
{
    final GroupCheckSelector selector;
    
    SelectDoneListener(GroupCheckSelector selector)
    {
        this.selector = selector;
    }
    
    public final void onClick(View v) 
    {
        HashSet selectedGroups = selector.groupAdapter.getCheckedNames();
        
        if(selectedGroups.size() <= 0) {
            AppUtils.showAlert(selector, selector.getResources().getString(R.string.ALERT_ALERT), 
                    selector.getResources().getString(R.string.ALERT_EMPTYSELECT));
        } else {
            Intent i = new Intent();
            i.setClassName("cynotor.sn.immnavigator", GroupMapView.class.getName());
            // HashSet is Serializable, so the set travels as a Serializable extra.
            i.putExtra("grouplist", selectedGroups);
            selector.startActivity(i);
            
            selector.finish();
        }                
    }
}
