package cynotor.immnavigator;

import android.view.View;

/**
 * Closes the avatar screen, dropping the pending photo as the back key does.
 */
final class AvatarCloseListener implements View.OnClickListener {
	final AvatarActv activity;

	AvatarCloseListener(AvatarActv activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		AvatarActv.hasPhoto = false;
		AvatarActv.photoBitmap = null;
		AvatarActv.photoData = null;
		activity.finish();
	}
}
