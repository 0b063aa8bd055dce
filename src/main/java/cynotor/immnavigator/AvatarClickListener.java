package cynotor.immnavigator;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

/**
 * The Camera, Photo and Set buttons of AvatarActv. Camera and Photo start the capture (1234567)
 * and the gallery pick (7654321) that AvatarActv.onActivityResult takes up; Set stores the pending
 * photo as the account avatar, publishes it to the chat session and closes the screen.
 */
final class AvatarClickListener implements View.OnClickListener {
	final AvatarActv activity;

	AvatarClickListener(AvatarActv activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.Camera:
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, "capature.jpg");
				values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
				// The camera writes to this fresh media-store row; onActivityResult reads and
				// then deletes it.
				AvatarActv.photoUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, AvatarActv.photoUri);
				try {
					activity.startActivityForResult(camera, 1234567);
					// Session updates are suspended while the camera runs; the result resumes them.
					actv5.session.suspendUpdates();
				} catch (Exception e) {
				}
			} else {
				AppUtils.showAlert(activity, activity.getResources().getString(R.string.ALERT_ALERT),
						activity.getResources().getString(R.string.ALERT_SDCARD));
			}
			break;
		case R.id.Photo:
			Intent photo = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			try {
				activity.startActivityForResult(photo, 7654321);
			} catch (ActivityNotFoundException e) {
				// Without a gallery the pictures on the SD card are browsed instead.
				Intent browser = new Intent();
				browser.setClassName("cynotor.sn.immnavigator", FileExplorerList.class.getName());
				activity.startActivity(browser);
			}
			break;
		case R.id.Set:
			if (!AvatarActv.hasPhoto)
				break;
			try {
				AvatarSaveListener.save(activity, AvatarActv.photoData);
			} catch (Exception e) {
				e.printStackTrace();
			}
			new AvatarCloseListener(activity).onClick(v);
			break;
		}
	}
}
