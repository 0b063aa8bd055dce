/*
 * Shows rows built from maps, each with a check box and an avatar, and remembers which rows are
 * checked by their "name" value. getView tags each box with that name and attaches the shared
 * CheckBoxClickListener, which edits checkedNames. Each later getView redraws the box from that
 * set.
 */
package cynotor.immnavigator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class CheckableListAdapter extends SimpleAdapter {

	/**
	 * The "name" values of checked rows are kept here rather than in the views, because list rows
	 * are recycled for other positions.
	 */
	HashSet checkedNames = new HashSet();
	private List items;
	private View.OnClickListener checkClickListener = new CheckBoxClickListener(this);
	
	public CheckableListAdapter(Context context, List list, String[] from, int[] to)  
    {
        super(context, list, R.layout.listcheck, from, to);
        items = list;
    }
	
	public final HashSet getCheckedNames() {
		return checkedNames;
	}
	
	@Override
	public final View getView(int position, View view, ViewGroup viewGroup) {
		View contentView = super.getView(position, view, viewGroup);
		CheckBox cb = (CheckBox)contentView.findViewById(R.id.ListCheckBox);
		cb.setTag(((Map)items.get(position)).get("name"));
		cb.setOnClickListener(checkClickListener);
		// A recycled row still shows the checked state of whatever row it held before, so both
		// branches are needed to set the box from checkedNames for this position.
		if(checkedNames.contains(cb.getTag()))
			cb.setChecked(true);
		else
			cb.setChecked(false);
		// A focusable check box inside a list row takes the row's focus and touches, which would
		// stop the row itself from being clicked.
		cb.setFocusable(false);
		cb.setFocusableInTouchMode(false);
		return contentView;
	}
	
	@Override
	public final void setViewImage(ImageView v, String value) {
	    try
	    {
	    	// If decoding throws, or BitmapFactory returns null for the bytes, the default avatar
	    	// is shown instead.
	    	byte[] imageBytes = Base64.decode(value.toCharArray());
	        Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
	        if(bmp == null)
	            v.setImageResource(R.drawable.avatar);
	        else
	        	v.setImageBitmap(bmp); 
	    }
	    catch (Exception e) {
	    	v.setImageResource(R.drawable.avatar);
	    }
	}
}
