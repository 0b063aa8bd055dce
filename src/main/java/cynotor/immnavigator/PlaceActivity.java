/*
 * Renders an HTML template from a raw resource in a WebView. It substitutes the last known
 * position for a fixed LatLng literal and the escaped "place" extra for the word "coffee". The
 * page loads with JavaScript enabled and this activity exposed to scripts as "myapp". While
 * resumed, a messageEventReceiver feeds PlaceHandler, and the same handler becomes the session's
 * chat handler. The receiver is unregistered on pause, and again on stop if still set.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class PlaceActivity extends Activity {
    WebView webView;
    String placesHtml;

    messageEventReceiver receiver = null;
    LocationData locator = null;
    private GeoPoint destination = null;

    public Handler handler = new PlaceHandler(this);

    private View.OnClickListener backListener = new PlaceBackClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Do not allow the screen to turn off if the app is started
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView below.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        AppUtils.setOrientationFromRotation(this);

        setContentView(R.layout.searchmap);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.backnavigationbar);

        Button backbtn = (Button) findViewById(R.id.backbtn);
        backbtn.setOnClickListener(backListener);


        webView = (WebView) findViewById(R.id.placewebview);
        webView.setFocusable(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(PlaceActivity.this, "myapp");

        webView.setWebChromeClient(new PlaceWebChromeClient(this));

        InputStream fis = getResources().openRawResource(R.drawable.places);
        try {
            // The buffer is sized from available() and filled by a single read before decoding as
            // UTF-8.
            byte[] byteBuffer = new byte[fis.available()];

            fis.read(byteBuffer);
            fis.close();

            placesHtml = new String(byteBuffer, "UTF-8");

            Location lastLocation = null;

            // A last location is only looked up when locationMode is below 2. Otherwise
            // lastLocation stays null, the error dialog appears and the page is never loaded.
            if (XmppClient.locationMode < 2) {
                 lastLocation = AppUtils.getBestLastLocation(this);
            }
            if (lastLocation == null) {
                AppUtils.showMessageDialog(this, this.getResources().getString(R.string.ALERT_ALERT), this.getResources().getString(R.string.PROMPT_LOCERROR_YOU));
            }
            else {
                Double longi;
                Double lat;

                longi = lastLocation.getLongitude();
                lat = lastLocation.getLatitude();

                String place;

                place = getIntent().getStringExtra("place");

                // Only this exact literal is replaced, using Double's text form; for example, lat
                // 51.5 and longi -0.12 give "LatLng(51.5,-0.12)".
                placesHtml = placesHtml.replace("LatLng(37.869085,-122.254775)", "LatLng(" + lat + "," + longi + ")");

                // Every occurrence of "coffee" in the page is replaced, so the escaped value lands
                // wherever the template uses that word.
                placesHtml = placesHtml.replace("coffee", escapeJsString(place));

                webView.loadDataWithBaseURL("file://./", placesHtml, "text/html", null, null);
            }
        } catch (IOException e) {

            // Handle exceptions here
            e.printStackTrace();
        }

    }

    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ') {
                sb.append(c);
            }
            else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    public void onPause() {
        super.onPause();

        myservice.adjustLockCount(true);
        try {
            if (receiver != null) {
                // Nulling the field stops onStop from unregistering the same receiver again;
                // failures are ignored.
                unregisterReceiver(receiver);
                receiver = null;
            }
        } catch (Exception e) {

        }
    }

    public void onResume() {
        super.onResume();

        try {
            // This false call pairs with the true call in onPause. A new receiver is registered
            // on every resume.
            myservice.adjustLockCount(false);
            IntentFilter filter = new IntentFilter(messageEventReceiver.messageEventAction);
            receiver = new messageEventReceiver(handler);
            registerReceiver(receiver, filter);
            actv5.session.setHandler(handler);
        } catch (Exception e) {

        }

    }

    public void onStop() {
        super.onStop();

        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {

        }
    }

}
