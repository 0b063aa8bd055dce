/*
 * Handles the buttons of the place edit screen in PlaceEditActv. A camera capture or a gallery
 * pick chooses a photo, and its result returns under request code 1234567 or 7654321. Save writes
 * the edited fields back to the MyPlace row of activity.placeInfo and closes the screen. The photo
 * bytes come from activity.photoData, which is cleared on save along with imageUri.
 */
package cynotor.immnavigator;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

final class PlaceEditClickListener implements
		android.view.View.OnClickListener {
	final PlaceEditActv activity;

	PlaceEditClickListener(PlaceEditActv actv) {
		this.activity = actv;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.CameraButton:
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				// The inserted MediaStore row, with a title and description for the capture, gives
				// the URI the camera writes to; it is kept in activity.imageUri for the result.
				ContentValues values = new ContentValues();
				Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
				values.put(MediaStore.Images.Media.TITLE, "capature.jpg");
				values.put(MediaStore.Images.Media.DESCRIPTION,
						"Image capture by camera");
				activity.imageUri = activity.getContentResolver().insert(
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						values);
				// The external storage IMM folder is created here if it does not exist.
				java.io.File file = new java.io.File(Environment
						.getExternalStorageDirectory(), "IMM");
				if (!file.exists()) {
					file.mkdir();
				}
				camera.putExtra(MediaStore.EXTRA_OUTPUT, activity.imageUri);
				try {
					activity.startActivityForResult(camera, 1234567);
					// Session updates are suspended only after the camera activity has started;
					// any failure other than a missing camera is ignored.
					actv5.session.suspendUpdates();
				} catch (ActivityNotFoundException e) {
					// No camera took it: the entry made for it is removed and the user is told.
					activity.getContentResolver().delete(activity.imageUri, null, null);
					AppUtils.showAlert(activity, activity.getResources().getString(R.string.ALERT_ALERT),
							activity.getResources().getString(R.string.ALERT_NOCAMERA));
				} catch (Exception e) {
				}
			} else {
				AppUtils.showAlert(activity, activity.getResources().getString(R.string.ALERT_ALERT),
						activity.getResources().getString(R.string.ALERT_SDCARD));
			}

			break;
		case R.id.explorer:
			Intent photoIntent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			try {
				activity.startActivityForResult(photoIntent, 7654321);
			} catch (Exception e) {
			}
			break;
		case R.id.Save:
			// An empty name saves nothing.
			if (activity.nameEdit.getText().toString().length() > 0) {
				SQLiteDatabase db = new ImmUserDbHelper(activity)
						.getWritableDatabase();
				Cursor c = null;
				// Single quotes are doubled because the name is placed inside a quoted SQL
				// literal, e.g. "cat's" becomes "cat''s".
				String name = activity.nameEdit.getText().toString().replaceAll("'", "''" );//添加" '" 消除 执行SQL语句时出现的错误
				// The duplicate check runs only when the name has changed, so saving an unchanged
				// name does not clash with its own row.
				if (!activity.nameEdit.getText().toString().equals(
						activity.placeInfo.getName())) {
					c = db
							.query("MyPlace", new String[] { "name" },
									"name" +
									"='" + name + "'",
									null, null, null, null);
					if (c.getCount() > 0) {
						AppUtils
								.showAlert(
										activity,
										activity
												.getResources()
												.getString(
														R.string.ALERT_ALERT),
										activity
												.getResources()
												.getString(
														R.string.MYPLACE_DUPLICATE));
						c.close();
						db.close();
						return;
					}
				}
				// The unescaped name is stored here, because ContentValues binds values rather
				// than building SQL text.
				ContentValues cv = new ContentValues();
				cv.put("name", activity.nameEdit.getText().toString());
				cv.put("longitude", activity.placeInfo.getLongitude());
				cv.put("latitude", activity.placeInfo.getLatitude());
				cv.put("address", activity.addressEdit.getText().toString());
				cv.put("phone", activity.phoneEdit.getText().toString());
				// Without a new photo the photo column is left out, so the row keeps its old
				// photo.
				if (activity.photoData != null) {
					cv.put("photo", activity.photoData);
					java.io.File file = new java.io.File(Environment
							.getExternalStorageDirectory(), "IMM");
					if (!file.exists()) {
						file.mkdir();
					}
				}
				// Only the row whose pid equals the id of placeInfo is updated; no row is
				// inserted.
				long id = db.update("MyPlace", cv, "pid="
						+ activity.placeInfo.getId(), null);

				if (c != null) {
					c.close();
				}
				db.close();

				Map map = new HashMap();
				if (activity.photoData != null) {
					String iconStr = new String(Base64
							.encode(activity.photoData));
					map.put("icon", iconStr);
				} else {
					map.put("icon", R.drawable.photoframe);
				}
				map.put("name", activity.nameEdit.getText().toString());
				map.put("pid", id);
				map.put("longitude", activity.placeInfo.getLongitude());
				map.put("latitude", activity.placeInfo.getLatitude());
				map.put("address", activity.addressEdit.getText().toString());
				map.put("phone", activity.phoneEdit.getText().toString());
				activity.getIntent().getIntExtra("index", -1);
				activity.photoData = null;
				activity.imageUri = null;
				activity.finish();
			}

			break;
		}
	}
}
