/*
 * Opens DirectionList showing the route of the owning DirectionActivity, passing the route and its
 * current step index as the extras "direction" and "select".
 */
package cynotor.immnavigator;

import android.content.Intent;
import android.view.View;

// Opens the list of the route's directions at the selected step.
final class CenterClickListener implements View.OnClickListener {

	final DirectionActivity	activity;

	CenterClickListener(DirectionActivity controlsActivity) {
		super();
		this.activity = controlsActivity;
	}

	public final void onClick(View v) {
		Intent intent = new Intent();

		intent.setClassName("cynotor.sn.immnavigator", DirectionList.class
				.getName());

		// The route goes in as an extra, so its type must be one that putExtra accepts.
		intent.putExtra("direction", activity.route);
		intent.putExtra("select", activity.selectedIndex);
		activity.startActivity(intent);
	}

}
