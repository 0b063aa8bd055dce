/*
 * Lists SavedFlag labels, each with a yes/no toggle. items holds the rows in display order, and
 * indexByKey maps each label to its position in items; the caller passes in both and may share
 * them. setItemChecked updates a known label or appends a new one. Each toggle carries its label
 * as a tag, and changes go to a GrantCheckedListener holding this adapter.
 */
package cynotor.immnavigator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;

public final class AccessListAdapter extends BaseAdapter {

	ArrayList	items;

	Context		context;

	/**
	 * Invariant: each value is the position of its label in items; appending keeps positions valid
	 * only as long as items is not reordered or shrunk.
	 */
	HashMap		indexByKey;

	public AccessListAdapter(Context context, ArrayList items, HashMap map) {
		super();
		this.items = items;
		this.context = context;
		this.indexByKey = map;
	}

	/**
	 * With empty collections, setItemChecked("a", true) appends at 0 and maps "a" to 0; a second
	 * call finds index 0 and only changes the flag. The adapter is not notified here.
	 */
	public final void setItemChecked(String label, boolean enabled) {
		try {
			Integer index = (Integer) indexByKey.get(label);

			if (index == null) {
				SavedFlag item = new SavedFlag(label, enabled);
				if (items.add(item))
					indexByKey.put(label, items.size() - 1);

			} else {
				SavedFlag item = (SavedFlag) items.get(index);

				// The label check keeps a map entry that points at a different row from changing
				// that row.
				if (item.getLabel().equals(label))
					item.setEnabled(enabled);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Every row reports id 0.
	 */
	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) inflater
				.inflate(R.layout.accesslistitem, null);

		ToggleButton tb = (ToggleButton) layout.findViewById(R.id.toggleButton1);
		TextView tv = (TextView) layout.findViewById(R.id.textjid);
		SavedFlag item = (SavedFlag) items.get(position);
		String label = item.getLabel();
		tv.setText(label);

		// The texts first: setChecked shows the text of the state it sets.
		tb.setTextOn(context.getResources().getString(R.string.GL_YES));
		tb.setTextOff(context.getResources().getString(R.string.GL_NO));
		tb.setChecked(item.isEnabled());
		// The tag lets the shared listener type identify which label's toggle changed.
		tb.setTag(label);
		tb.setOnCheckedChangeListener(new GrantCheckedListener(this));

		return layout;
	}

}
