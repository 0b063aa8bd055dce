package cynotor.immnavigator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;

/**
 * Roster rows (rosteritem). An image value is a drawable id or an avatar as Base64 text.
 */
final class RosterListAdapter extends SimpleAdapter {

	RosterListAdapter(Context context, List list, String[] from, int[] to) {
		super(context, list, R.layout.rosteritem, from, to);
	}

	@Override
	public final void setViewImage(ImageView v, String value) {
		try {
			// A missing or undecodable avatar shows the default one.
			byte[] imageBytes = Base64.decode(value.toCharArray());
			Bitmap bmp = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
			if (bmp == null)
				v.setImageResource(R.drawable.avatar);
			else
				v.setImageBitmap(bmp);
		} catch (Exception e) {
			v.setImageResource(R.drawable.avatar);
		}
	}
}
