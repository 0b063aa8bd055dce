/*
 * Map overlay that holds OverlayItems in a list and shows each one's snippet as a toast when
 * tapped. Markers are added either from a drawable resource scaled by a factor or from a ready
 * drawable. After each add, the list is re-read through populate, createItem and size.
 */
package cynotor.immnavigator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public final class MarkerOverlay extends ItemizedOverlay
{
	  /**
	   * Backing store read by createItem, size, focusItem and onTap; the index is the order in
	   * which items were added.
	   */
	  private List items = new ArrayList();
	  private Context context = null;

	  public MarkerOverlay(Context context) {
	    // No default marker; each added item gets its own through setMarker.
	    super(null);
	    this.context = context;
	    setLastFocusedIndex(0);	// 마지막에 포커스이 맞은것에 대해 설정함.
	    
	    setDrawFocusedItem(true);
	  }
	  
	  /**
	   * i indexes the add order; an out-of-range index throws IndexOutOfBoundsException.
	   */
	  public final void focusItem(int i) {
	    OverlayItem item = (OverlayItem)items.get(i);
	    setFocus(item); 
	  }

	  public final void addMarker(int icon, GeoPoint p, String title, float dimension) {
			OverlayItem item = new OverlayItem(p, title, title);
		    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icon);
		    Matrix matrix = new Matrix();
		    // Each axis is scaled by 0.5*dimension; for example, a 64x64 icon with dimension 1.0
		    // becomes 32x32, and dimension 2.0 keeps 64x64.
		    matrix.postScale(0.5f*dimension, 0.5f*dimension);
		    Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
		              bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		    Drawable marker = new BitmapDrawable(resizedBitmap);
			// The marker's bottom center is anchored on the point.
			boundCenterBottom(marker);
			item.setMarker(marker);

		    items.add(item);
		    // Called after every add so the overlay re-reads size and createItem.
		    populate();
	  }
	  public final void addItem(Drawable marker, GeoPoint p, String title) {
		    OverlayItem item = new OverlayItem(p, title, title);
		    
			boundCenterBottom(marker);
			item.setMarker(marker);
		    items.add(item);
		    populate();
	  }
	  
	  @Override
	  protected final OverlayItem createItem(int i) {
	    return ((OverlayItem)items.get(i));
	  }

	  @Override
	  public final int size() {
	    return (items.size());
	  }
	  
	  @Override
	  protected final boolean onTap(int i) {	// 눌렀을때, 설명을 토스트로 표시
	    // The snippet is the title, since both are set from title.
	    Toast.makeText(context, ((OverlayItem)items.get(i)).getSnippet(), Toast.LENGTH_LONG).show();
	    return(true);
	  }
}
