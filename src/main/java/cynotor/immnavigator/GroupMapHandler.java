/*
 * Applies messages to a group map screen on the handler's thread, chosen by msg.what: the user's
 * own location fixes (1), member locations (2), incoming chat toasts (5), location request dialogs
 * (8) and received places (20). Location messages update the screen's stored points and recenter
 * the map when the changed point belongs to the selected jid. A received place is stored once by
 * name in the MyPlace table, then announced with a notification that opens the place screen. Every
 * path except the early returns ends in the base handler's handleMessage.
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

final class GroupMapHandler extends Handler {
    final GroupMapView mapView;

    GroupMapHandler(GroupMapView active) { mapView = active; }

    @Override
    public final void handleMessage(Message msg) {
        switch(msg.what) {
            case 1:
                Location loc = (Location)msg.obj;
                // A null fix ends the case without changing anything.
                if (loc == null) { break; }
                String provider = loc.getProvider();
                if (provider != null) {
                    // Network fixes within a minute of the service's last update are ignored
                    if (provider.equals("network") && (System.currentTimeMillis() - myservice.lastSyncTime) <= 60000L) {
                        // Returning here also skips the base handleMessage call at the end.
                        return;
                    }
                }

                // GeoPoint takes microdegrees, so 52.5 degrees becomes 52500000; the int cast
                // truncates toward zero.
                mapView.myLocation = new GeoPoint((int)(loc.getLatitude() * 1e6), (int)(loc.getLongitude() * 1e6));
                // The map follows the user's own fix only while the user's jid is selected.
                if (actv5.userInfo.getJid().equals(mapView.selectedJid)) {
                    mapView.mapView.getController().animateTo(mapView.myLocation);
                    mapView.mapView.getController().setCenter(mapView.myLocation);
                }
                mapView.mapView.invalidate();
                break;

            case 2:
                LocationData data = (LocationData)msg.obj;
                // Only jids already present as keys in locations are updated; this case never adds
                // a new key.
                if (mapView.locations.containsKey(data.getJid())) {
                    // Coordinates arrive as strings, and a non-numeric one throws
                    // NumberFormatException out of handleMessage.
                    double latitude = Double.parseDouble(data.getLatitude());
                    double longitude = Double.parseDouble(data.getLongitude());
                    GeoPoint point = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
                    // A point at exactly 0,0 microdegrees is not stored as a location, but it
                    // still becomes selectedPoint below when its jid is selected.
                    if ((point.getLatitudeE6() != 0) || (point.getLongitudeE6() != 0)) {
                        mapView.locations.put(data.getJid(), point);
                    }
                    if (data.getJid().equals(mapView.selectedJid)) {
                        // A null selectedPoint marks the first point for this selection, so zoom
                        // 17 is set only then and later updates keep the user's zoom.
                        if (mapView.selectedPoint == null) { mapView.mapView.getController().setZoom(17); }
                        mapView.selectedPoint = point;
                        mapView.mapView.getController().animateTo(mapView.selectedPoint);
                        mapView.mapView.getController().setCenter(mapView.selectedPoint);
                    }
                    mapView.mapView.invalidate();
                }
                break;

            case 5:
                // values[0] is the sender jid and values[2] the message text; the sender is looked
                // up in rosterMap for the name and avatar shown.
                String[] values = (String[])msg.obj;
                String userJid = values[0];
                Contact contact = actv5.rosterMap.get(userJid);
                String avatar = contact.getAddress();
                String name = contact.getName();
                String message = values[2];
                AppUtils.showAvatarToast(mapView, name, avatar, message);
                break;

            case 8:
                // Any failure while showing the dialog is printed and swallowed.
                try { AppUtils.showLocationRequestDialog((String)msg.obj, mapView); }
                catch (Throwable e) { e.printStackTrace(); }
                break;

            case 20:
                // obj[0] holds the sender jid and obj[1] the PlaceData.
                Object[] obj = (Object[])msg.obj;
                PlaceData place = (PlaceData)obj[1];
                String jid = (String)obj[0];
                SQLiteDatabase db = new ImmUserDbHelper(mapView).getWritableDatabase();
                // A place whose name already exists in MyPlace is dropped: there is no insert and
                // no notification, and the early return skips super.handleMessage.
                Cursor cursor = db.query("MyPlace", new String[] {"name"}, "name=?", new String[] {String.valueOf(place.getName())}, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.close();
                    db.close();
                    return;
                }
                ContentValues cv = new ContentValues();
                cv.put("name", place.getName());
                cv.put("longitude", place.getLongitude());
                cv.put("latitude", place.getLatitude());
                cv.put("address", place.getAddress());
                cv.put("phone", place.getPhone());
                if (place.getPhoto() != null) {
                    // The photo is stored as decoded bytes; if decoding throws, the row is still
                    // inserted, only without a photo.
                    try { cv.put("photo", Base64.decode(place.getPhoto().toCharArray())); }
                    catch (Exception e) { e.printStackTrace(); }
                }

                // The returned row id is reused as pid, as the tail of the intent action and as
                // the notification id.
                long place_id = db.insert("MyPlace", null, cv);
                cursor.close();
                db.close();
                Map<String, Object> map = new HashMap<String, Object>();
                if (place.getPhoto() != null) {
                    map.put("icon", place.getPhoto());
                }
                else { map.put("icon", R.drawable.pnglogo); }
                map.put("name", place.getName());
                map.put("pid", place_id);
                map.put("longitude", place.getLongitude());
                map.put("latitude", place.getLatitude());
                map.put("address", place.getAddress());
                map.put("phone", place.getPhone());
                Notification notification = new Notification();
                Intent intent = new Intent();
                intent.setClassName("cynotor.sn.immnavigator", PlaceMap.class.getName());
                intent.putExtra("place", place);
                // The action joins the current time and the row id so each intent differs; with
                // flags 0, an intent equal to an earlier one would get back that earlier
                // PendingIntent with its old extras.
                String action = "from" + System.currentTimeMillis();
                intent.setAction(action + place_id);
                PendingIntent pendingIntent = PendingIntent.getActivity(mapView, 0, intent, 0);
                notification.icon = R.drawable.icon;
                notification.tickerText = mapView.getResources().getString(R.string.NOTIFICATION_PLACERECEIVE);
                // The sender's roster entry supplies the name shown in the notification text.
                contact = actv5.rosterMap.get(jid);
                avatar = contact.getAddress();
                name = contact.getName();
                String language = Locale.getDefault().getLanguage();
                String article = "";
                // In Portuguese, the name is preceded by an article.
                if (language.equals("pt")) { article = "O "; }
                String sender = article + name + " ";
                String prompt = mapView.getResources().getString(R.string.NOTIFICATION_SENDPROMPT);
                // The title is the received-place string, a hyphen and the place name; the text is
                // the article, sender name and a space, then the prompt.
                notification.setLatestEventInfo(mapView, mapView.getResources().getString(R.string.NOTIFICATION_PLACERECEIVE) + "-" + place.getName(), sender + prompt, pendingIntent);
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                NotificationManager notificationManager = (NotificationManager)mapView.getSystemService(Context.NOTIFICATION_SERVICE);
                // Using the row id as the notification id gives each stored place its own
                // notification.
                notificationManager.notify((int)place_id, notification);

            // Case 20 has no break and falls into this default, which only breaks.
            default: break;
        }
        super.handleMessage(msg);
    }

}
