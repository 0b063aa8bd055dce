/*
 * Applies messages posted to the map activity on the handler's thread, chosen by message code.
 * Code 1 moves the user's own position and code 2 moves the tracked contact's position. Code 8
 * shows a location request dialog, code 5 shows an avatar toast, and code 20 stores a received
 * place and posts a notification. Positions are kept on the activity as microdegree GeoPoints,
 * which MapOverlay reads when the invalidated map redraws.
 */
package cynotor.immnavigator;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.google.android.maps.GeoPoint;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class MapMessageHandler extends Handler {
    final MapViewIM activity;

    MapMessageHandler(MapViewIM activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {

            default:
                break;

            case 1:
                Location location = (Location) message.obj;
                if (location != null) {
                    
                    String provider = location.getProvider();
                    // A network-provider fix is dropped while myservice.lastSyncTime is at most
                    // 60000 ms (60 s) old; fixes from other providers, or with no provider, always
                    // pass.
                    if (provider != null && provider.equals("network")
                            && System.currentTimeMillis() - myservice.lastSyncTime <= 60000L)
                        return;
                    // Degrees become microdegrees truncated toward zero, so for example latitude
                    // 37.4219999 gives 37421999.
                    activity.myPoint = new GeoPoint((int) (location.getLatitude() * 1000000D), (int) (location.getLongitude() * 1000000D));
                    if (activity.followMe) {
                        activity.mapView.getController().animateTo(activity.myPoint);
                        activity.mapView.getController().setCenter(activity.myPoint);
                    }
                    activity.mapView.invalidate();
                }
                break;

            case 2:
                LocationData locData = (LocationData) message.obj;
                // Only the contact this map tracks is handled; coordinates arrive as strings, and
                // a malformed one makes parseDouble throw NumberFormatException.
                if (activity.contactJid.equals(locData.getJid())) {
                    double latitude = Double.parseDouble(locData.getLatitude());
                    double longitude = Double.parseDouble(locData.getLongitude());
                    GeoPoint geopoint = new GeoPoint((int) (latitude * 1000000D), (int) (longitude * 1000000D));
                    // A friend point of exactly (0, 0) means no fix has arrived yet, so the first
                    // fix also zooms to level 17; MapOverlay uses the same test before drawing the
                    // contact.
                    if (activity.friendPoint.getLatitudeE6() == 0 && activity.friendPoint.getLongitudeE6() == 0)
                        activity.mapView.getController().setZoom(17);
                    activity.friendPoint = geopoint;
                    // The view follows the contact only when followMe is off.
                    if (!activity.followMe) {
                        activity.mapView.getController().animateTo(activity.friendPoint);
                        activity.mapView.getController().setCenter(activity.friendPoint);
                    }
                    activity.mapView.invalidate();
                }
                break;

            case 8:
                String requester = (String) message.obj;
                // Any throwable from the dialog is printed and swallowed.
                try {
                    AppUtils.showLocationRequestDialog(requester, activity);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;

            case 5:
                // obj holds the sender id at index 0 and the text at index 2; the sender's roster
                // entry supplies the name and, from its address value, the avatar.
                String[] event = (String[]) message.obj;
                String requestFrom = event[0];
                Contact contact = actv5.rosterMap.get(requestFrom);
                String avatar = contact.getAddress();
                String name = contact.getName();
                String text = event[2];
                AppUtils.showAvatarToast(activity, name, avatar, text);
                break;

            case 20:
                // obj holds the sender id at index 0 and the PlaceData at index 1.
                Object[] content = (Object[]) message.obj;
                PlaceData place = (PlaceData) content[1];
                String from = (String) content[0];
                ImmUserDbHelper dbHelper = new ImmUserDbHelper(activity);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                Cursor cursor = db.query("MyPlace", new String[] {
                    "name"
                }, "name=?", new String[] {
                    String.valueOf(place.getName())
                }, null, null, null);
                // A place whose name is already in MyPlace is skipped: nothing is inserted and no
                // notification is posted.
                if (cursor.getCount() > 0) {
                    cursor.close();
                    db.close();
                    return;
                }
                ContentValues values = new ContentValues();
                values.put("name", place.getName());
                values.put("longitude", place.getLongitude());
                values.put("latitude", place.getLatitude());
                values.put("address", place.getAddress());
                values.put("phone", place.getPhone());
                // The photo is stored as its Base64-decoded bytes; if decoding fails, the row is
                // inserted without it.
                if (place.getPhoto() != null)
                    try {
                        values.put("photo", Base64.decode(place.getPhoto().toCharArray()));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                long pid = db.insert("MyPlace", null, values);
                cursor.close();
                db.close();
                Map map = new HashMap();
                if (place.getPhoto() != null)
                    map.put("icon", place.getPhoto());
                else
                    map.put("icon", R.drawable.pnglogo);
                map.put("name", place.getName());
                map.put("pid", pid);
                map.put("longitude", place.getLongitude());
                map.put("latitude", place.getLatitude());
                map.put("address", place.getAddress());
                map.put("phone", place.getPhone());
                Notification notification = new Notification();
                Intent intent = new Intent();
                intent.setClassName("cynotor.sn.immnavigator", PlaceMap.class.getName());
                intent.putExtra("place", place);
                long now = System.currentTimeMillis();
                String uniqueAction = (new StringBuilder("from")).append(now).toString();
                // The action joins "from", the current time and the row id, so time 1000 and pid 7
                // give "from10007". Each intent therefore differs, and PendingIntent.getActivity
                // with no flags makes a new PendingIntent carrying this place instead of returning
                // an earlier matching one.
                intent.setAction((new StringBuilder(String.valueOf(uniqueAction))).append(pid).toString());
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
                notification.icon = R.drawable.icon;
                notification.tickerText = activity.getResources()
                        .getString(R.string.NOTIFICATION_PLACERECEIVE);
                contact = actv5.rosterMap.get(from);
                avatar = contact.getAddress();
                name = contact.getName();
                name = (new StringBuilder(String.valueOf(name))).append(" ").append(activity.getResources().getString(R.string.NOTIFICATION_SENDPROMPT)).toString();
                String pref = "";
                // Portuguese locales get an "O " prefix before the sender name.
                if (Locale.getDefault().getLanguage().equals("pt"))
                    pref = "O ";
                notification.setLatestEventInfo(activity, (new StringBuilder(String.valueOf(activity.getResources()
                        .getString(R.string.NOTIFICATION_PLACERECEIVE))))
                        .append("-").append(place.getName()).toString(),
                        (new StringBuilder(String.valueOf(pref))).append(name).toString(), pendingIntent);
                // Tapping the notification dismisses it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                NotificationManager notiManager = (NotificationManager) activity
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // The inserted row id, cast to int, is the notification id, so each stored place
                // gets its own notification.
                notiManager.notify((int) pid, notification);
                break;
        }
        // The early returns in codes 1 and 20 skip this call.
        super.handleMessage(message);
    }
}
