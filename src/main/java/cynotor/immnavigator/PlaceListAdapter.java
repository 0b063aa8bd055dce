/*
 * Cursor-backed list adapter for places that always shows at least ten rows. Real rows are bound
 * from the wrapped cursor with a name and a downscaled photo. Rows past the cursor's end are
 * blank, disabled placeholders. getItem, getView and isEnabled compare the position with
 * super.getCount() to tell the two apart.
 */
package cynotor.immnavigator;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

public final class PlaceListAdapter extends CursorAdapter {
	Context mContext;
	final int placeholderCount = 7777;
	static String imageTag = "msgimg";

	public PlaceListAdapter(Context mContext, Cursor c) {
		// The cursor is wrapped in PidCursorWrapper, so super.getItem hands back that wrapper;
		// autoRequery is off.
		super(mContext, new PidCursorWrapper(c), false);
		this.mContext = mContext;
	}

	// Always shows at least ten rows; rows past the cursor are empty placeholders
	@Override
	public final int getCount() {
		int realCount = super.getCount();

		// For example, 3 cursor rows give 10, with positions 3 to 9 as placeholders, while 12 rows
		// give 12.
		if (realCount >= 10)
			return realCount;
		else
			return 10;
	}

	@Override
	public final Object getItem(int position) {
		HashMap<String, Object> map;

		if (position >= super.getCount()) {
			map = null;
		} else {
			PidCursorWrapper cursor = (PidCursorWrapper) super.getItem(position);

			map = new HashMap<String, Object>();

			// Columns are read by index: 0 pid, 1 name, 2 photo, 3 longitude, 4 latitude, 5
			// address, 6 phone. The icon is a Base64 string when a photo blob exists and otherwise
			// an Integer drawable id, so callers must check its type.
			if (cursor.getBlob(2) != null) {
				String icon = new String(Base64.encode(cursor.getBlob(2)));
				map.put("icon", icon);
			} else {
				map.put("icon", R.drawable.photoframe);
			}

			map.put("name", cursor.getString(1));

			map.put("pid", cursor.getLong(0));

			map.put("longitude", cursor.getDouble(3));
			map.put("latitude", cursor.getDouble(4));
			map.put("address", cursor.getString(5));
			map.put("phone", cursor.getString(6));
		}

		return map;
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		View view;

		if (position >= super.getCount()) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Placeholders are inflated fresh each time and ignore convertView.
			view = inflater.inflate(R.layout.placeemptylist, parent, false);
			TextView name = (TextView) view.findViewById(R.id.PlaceName01);
			name.setText("");
		} else {
			view = super.getView(position, convertView, parent);
		}

		return view;
	}

	@Override
	public final boolean isEnabled(int position) {
		if (position >= super.getCount()) {
			return false;
		}

		return true;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		mContext = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.placeemptylist, parent, false);
		bindView(view, context, cursor);

		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		TextView nameView = (TextView) view.findViewById(R.id.PlaceName01);
		ImageView photoImageView = (ImageView) view.findViewById(R.id.PlaceImage);

		String name = cursor.getString(cursor.getColumnIndex("name"));
		nameView.setText(name);

		byte[] photoblob = cursor.getBlob(cursor.getColumnIndex("photo"));

		Bitmap bitmap = null;

		// The first pass reads only the bounds and the second decodes with inSampleSize. Taller
		// images divide height by 51 and others divide width by 38, so 510x300 gives 10, 200x100
		// gives 5, and 30x20 gives 0, which is raised to 1. A null blob throws here and leaves
		// bitmap null.
		try {
			InputStream stream = new ByteArrayInputStream(photoblob);
			BitmapFactory.Options o = new BitmapFactory.Options();

			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(stream, null, o);

			int scale = 1;

			if (o.outHeight > o.outWidth) {
				scale = o.outHeight / 51;
			} else {
				scale = o.outWidth / 38;
			}

			if (scale <= 0) {
				scale = 1;
			}

			o.inSampleSize = scale;
			o.inJustDecodeBounds = false;
			// ByteArrayInputStream.reset rewinds to the start, so the second decode reads the
			// whole image again.
			stream.reset();
			bitmap = BitmapFactory.decodeStream(stream, null, o);
		} catch (Exception ex) {

		}

		if (bitmap == null) {
			photoImageView.setImageResource(R.drawable.photoframe);
		} else {
			photoImageView.setImageBitmap(bitmap);
		}
	}

}
