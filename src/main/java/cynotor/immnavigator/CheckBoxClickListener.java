/*
 * Keeps the adapter's checked-name set in step with taps on the check boxes in list rows. Each
 * click adds or removes the box's tag, which getView set to that row's name.
 */
package cynotor.immnavigator;

import android.view.View;
import android.widget.CheckBox;

final class CheckBoxClickListener implements View.OnClickListener
{
	final CheckableListAdapter adapter;
	
	CheckBoxClickListener(CheckableListAdapter checkableListAdapter)
	{
		adapter = checkableListAdapter;
	}
	
    public final void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.ListCheckBox:
            CheckBox checkbox = (CheckBox)view;
            // By the time onClick runs, isChecked already shows the new state, so checked means
            // add and unchecked means remove; the set ignores a name added twice.
            if(checkbox.isChecked())
            	adapter.checkedNames.add(checkbox.getTag().toString());
            else
            	adapter.checkedNames.remove(checkbox.getTag().toString());
            break;
        default:
            view = view.findViewById(R.id.ListCheckBox);
            break;
        }
    }
}
