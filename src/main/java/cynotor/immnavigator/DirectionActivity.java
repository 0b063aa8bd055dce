/*
 * Shows a map centred on the device's last known location and draws a route between two points,
 * fetched from the Google Directions XML service. fetchRoute sends the request and parses each
 * step into a RouteData of places. It also decodes each step's encoded polyline into routePoints
 * and stores route and origin on the activity. Failures go to handler as message 90. showRoute
 * then reads those same fields to place markers and path segments, resets the step index and opens
 * DirectionList with the route, so fetchRoute must have returned true before showRoute is called.
 */
package cynotor.immnavigator;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DirectionActivity extends MapActivity {
    private LocationManager locationManager;
    private Button actionButton;
    Button prevButton;
    Button nextButton;
    private String statusText = "";
    /**
     * Stays 0 until onCreate sets it to 17; onResume reapplies it when no route is loaded.
     */
    private int zoomLevel = 0;
    MapController mapController;
    /**
     * Holds RoutePoint objects decoded from every step's polyline, in step order; fetchRoute sets
     * it to null before each request.
     */
    ArrayList routePoints;
    MapView mapView;
    LinearLayout directionBar;
    ProgressDialog progressDialog;
    GeoPoint currentPoint = null;
    GeoPoint destinationPoint = null;
    /**
     * Set by fetchRoute from the first place of the parsed route; the start marker and the first
     * path segment are drawn from here.
     */
    GeoPoint origin;
    /**
     * Index into route.getPlaces() and into routeOverlay's items; onResume reads the place at this
     * index, so it must stay below the place count.
     */
    int selectedIndex =0;
    RouteData route =null;
    Button routeButton = null;
  
    MarkerOverlay routeOverlay;

    LocationData locationState=null;
    boolean routeReady = true;
    /**
     * Decodes an encoded polyline: each character minus 63 gives five data bits plus a
     * continuation bit (0x20), and groups are joined low bits first. An odd result is negative
     * (~(result >> 1)). For example, 'A' (65) gives 2, which decodes to +1, while '@' (64) gives
     * 1, which decodes to -1. Each value is a delta added to a running total in units of 1e-5
     * degrees.
     */
    private ArrayList decodePolyline(String encoded) {
 
        ArrayList poly = new ArrayList();
        int index = 0, len = encoded.getBytes().length;
        float lat = 0, lng = 0;
        byte[] bytes = encoded.getBytes();
        while (index < len) {
            // Latitude and longitude alternate, so each point reads two variable-length groups in
            // turn.
            int shift = 0, result = 0;
            byte b;
            do {
                b = (byte) (bytes[index++] - 63);
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlat = (((result & 1) == 1) ? ~(result >> 1) : (result >> 1));
            lat += dlat;
            // The running sums never reset within one string, so each point is absolute even
            // though the encoded values are differences.
            float hlat = (float) (lat * 1e-5);
 
            shift = 0;
            result = 0;
            do {
                b = (byte) (bytes[index++] - 63);
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) == 1) ? ~(result >> 1) : (result >> 1));
            lng += dlng;
            float hlng = (float) (lng * 1e-5);
 
            RoutePoint p = new RoutePoint(this);
            p.latitude = new Double(hlat);
            p.longitude = new Double(hlng);
 
            poly.add(p);          
        }
 
        return poly;
    }
  
    /**
     * Any exception from the map calls is printed and ignored, so a failure here leaves the map
     * where it was.
     */
    private static void centerMap(GeoPoint position, MapView mapView, int zoomLevel){
 
  
        try{
            mapView.displayZoomControls(true);
            MapController mc = mapView.getController();
            mc.animateTo(position);

            mc.setZoom(zoomLevel);
            mapView.setSatellite(false);

           }catch(Exception exp) {exp.printStackTrace();}
    }

    // Draws the route markers and line, then opens the list of steps
    static void showRoute(DirectionActivity activity, int lineColor, GeoPoint destination) {
        activity.getResources().getDrawable(R.drawable.people_me);
        float density = activity.getResources().getDisplayMetrics().density;
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.people_me);
        Matrix matrix = new Matrix();
        // Scales the start icon by half the screen density: at density 2.0 it keeps its size, and
        // at 1.5 it becomes 0.75 of it.
        matrix.postScale(0.5F * density, 0.5F * density);
        Bitmap scaledIcon = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix, true);
        BitmapDrawable startMarker = new BitmapDrawable(scaledIcon);
        activity.routeOverlay = new MarkerOverlay(activity);
        activity.mapView.getOverlays().add(activity.routeOverlay);
        activity.routeOverlay.addItem(startMarker, activity.origin, activity.route.getPlaces().get(0).getCategory());
        // Only the inner places get intermediate markers. With 4 places, index 0 gets the start
        // icon, 1 and 2 get these, and 3 gets the destination marker below.
        for (int n = 1; n < activity.route.getPlaces().size() - 1; n++) {
            // Place keeps the step's longitude in its latitude field and the reverse, so passing
            // getLongitude as the GeoPoint latitude puts the pair back in order.
            GeoPoint stepPoint = new GeoPoint((int) (activity.route.getPlaces().get(n).getLongitude() * 1E6),
                    (int) (activity.route.getPlaces().get(n).getLatitude() * 1E6));
            activity.routeOverlay.addMarker(R.drawable.people_temp, stepPoint, activity.route.getPlaces().get(n).getName(), density);
        }
        // The first segment runs from origin to points[1], and each later one joins consecutive
        // decoded points, one PathOverlay per segment.
        GeoPoint previous = activity.origin;
        RoutePoint[] points = (RoutePoint[]) activity.routePoints.toArray(new RoutePoint[1]);
        int n = 1;
        while (n < points.length) {
            GeoPoint next = new GeoPoint((int) (points[n].latitude * 1E6), (int) (points[n].longitude * 1E6));
            activity.mapView.getOverlays().add(new PathOverlay(previous, next, lineColor));
            n++;
            previous = next;
        }
        activity.getResources().getDrawable(R.drawable.people);
        activity.routeOverlay.addMarker(R.drawable.people, destination,
                activity.route.getPlaces().get(activity.route.getPlaces().size() - 1).getCategory(), density);
        // A new route starts at its first step, as code 90 with arg1 4 resets a failed one.
        activity.selectedIndex = 0;
        // Prev stays off at index 0, while Next is turned on because a route now exists.
        activity.prevButton.setEnabled(false);
        activity.nextButton.setEnabled(true);
        activity.mapController.animateTo(activity.origin);
        new OverlayItem(activity.origin, activity.route.getPlaces().get(0).getCategory(),
                activity.route.getPlaces().get(0).getCategory());
        activity.routeOverlay.setOnFocusChangeListener(new RouteFocusChangeListener(activity));
        // Hands this activity's handler to the list before starting it; DirectionList reads the
        // route from the "direction" extra.
        DirectionList.setHandler(activity.handler);
        Intent intent = new Intent();
        intent.setClassName("cynotor.sn.immnavigator", DirectionList.class.getName());
        intent.putExtra("direction", activity.route);
        activity.startActivity(intent);
    }
 
    private boolean fetchRoute(GeoPoint sourceGeoPoint, GeoPoint destinationGeoPoint, MapView mapView) {
       
        // Clearing overlays and routePoints first keeps points and markers from an earlier route
        // from mixing with the new one.
        mapView.getOverlays().clear();
        routePoints = null; //reset

        StringBuilder urlString = new StringBuilder();
        String lang = getResources().getString(R.string.Direction_LANG);
        // A resource value of "en" is replaced by the device language, so a German device would
        // send "de".
        if(lang.equals("en")) { 
         lang = Locale.getDefault().getLanguage();
        }
   
        urlString.append("https://maps.googleapis.com/maps/api/directions/xml?language="+lang);
        urlString.append("&origin=");// from
        // GeoPoint stores microdegrees, so 25033000 is written as 25.033.
        urlString.append( Double.toString((double)sourceGeoPoint.getLatitudeE6()/1.0E6 ));
        urlString.append(",");
        urlString.append( Double.toString((double)sourceGeoPoint.getLongitudeE6()/1.0E6 ));
        urlString.append("&destination=");// to
        urlString.append( Double.toString((double)destinationGeoPoint.getLatitudeE6()/1.0E6 ));
        urlString.append(",");
        urlString.append( Double.toString((double)destinationGeoPoint.getLongitudeE6()/1.0E6 ));
        urlString.append("&&sensor=false");
        Log.d("xxx","URL="+urlString.toString());
        try{
          URL url = new URL(urlString.toString());
          HttpURLConnection urlConnection= (HttpURLConnection)url.openConnection();
          urlConnection.setRequestMethod("GET");
          urlConnection.setDoOutput(true);
          urlConnection.setDoInput(true);
          urlConnection.connect();
            
          DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
          Document doc = db.parse(urlConnection.getInputStream());
          urlConnection.disconnect();
          


          NodeList placemarks = doc.getElementsByTagName("Document");
          NodeList polylineNodeList = doc.getElementsByTagName("overview_polyline");
          // If the response has no overview_polyline, item(0) is null and the next call throws
          // NullPointerException, which is reported as message 90 with arg1 4.
          Element polylineElement = (Element)polylineNodeList.item(0);
          NodeList polynodes = polylineElement.getElementsByTagName("points");
          String polyCoordinates=polynodes.item(0).getFirstChild().getNodeValue();


          RouteData routeData = new RouteData();
          routeData.setTitle("desc");

          NodeList steps = doc.getElementsByTagName("step");
          for(int k=0;k<steps.getLength();k++){
              Element step = (Element) steps.item(k);
              String htmltext = "";
              // The instruction's child text nodes are joined and then passed through
              // Html.fromHtml to drop markup; line breaks are removed so each step fits on one
              // list line.
              NodeList html = step.getElementsByTagName("html_instructions").item(0).getChildNodes();
              for(int h=0;h < html.getLength();h++){
                    Node substep = html.item(h);
                    htmltext += substep.getNodeValue();
              }          
              String d = Html.fromHtml(htmltext).toString().replace("\n", "").replace("\r", "");
              // Only for the zh_TW language setting, a few simplified characters are swapped for
              // their traditional forms.
              if (lang.equals("zh_TW")) {
                  d = d.replace("转", "轉");
                  d = d.replace("东", "東");
                  d = d.replace("从", "從");
                  d = d.replace("进", "進");
                  d = d.replace("继续", "繼續");
                  d = d.replace("号", "號");
                  d = d.replace("个", "個");
                  d = d.replace("侧", "側");
              }
          
              Place place = new Place();
              place.setName(d);
              place.setAddress("0");
              place.setCategory(d);
              Element start_locEl = (Element) step.getElementsByTagName("start_location").item(0);
              String slatitude = start_locEl.getElementsByTagName("lat").item(0).getFirstChild().getNodeValue();
              String slongitude = start_locEl.getElementsByTagName("lng").item(0).getFirstChild().getNodeValue();
              // The lng text is stored as latitude and the lat text as longitude; every reader
              // here swaps them back when it builds a GeoPoint.
              place.setLatitude(Double.parseDouble(slongitude));
              place.setLongitude(Double.parseDouble(slatitude));
              routeData.addPlace(place);        
              // The final step also adds its end point as an extra place with an empty name, so 3
              // steps give 4 places.
              if (k == steps.getLength() - 1) {// add end location, since we are at last entry
                  Element locationElement = (Element) step.getElementsByTagName("end_location").item(0);
                  String latitude = locationElement.getElementsByTagName("lat").item(0).getFirstChild().getNodeValue();
                  String longitude = locationElement.getElementsByTagName("lng").item(0).getFirstChild().getNodeValue();
                  Place endPlace = new Place();
                  endPlace.setName("");
                  endPlace.setAddress("0");
                  endPlace.setCategory("");
                  endPlace.setLatitude(Double.parseDouble(longitude));
                  endPlace.setLongitude(Double.parseDouble(latitude));
                  routeData.addPlace(endPlace);
              }              
              // A step without a usable polyline only loses its line points; its place is already
              // added.
              try {
                  Element polyline = (Element) step.getElementsByTagName("polyline").item(0);
                  NodeList polylineElementNodes = polyline.getElementsByTagName("points");
                  String stepPoints = polylineElementNodes.item(0).getFirstChild().getNodeValue();
                  if (routePoints == null) {
                      routePoints = decodePolyline(stepPoints);
                  } else {
                      routePoints.addAll(decodePolyline(stepPoints));
                  }
              }
              catch(Exception e)
              {
                  e.printStackTrace();
              }              
          }
          
          routeData.setDescription("0");
          NodeList start_address = doc.getElementsByTagName("start_address");
          // Success requires a start_address. Without one, the parsed route is discarded and false
          // is returned without sending any message.
          if (start_address.getLength() > 0) {
              String str_start_address = start_address.item(0).getFirstChild().getNodeValue();
              routeData.getPlaces().get(0).setCategory(str_start_address);
              NodeList end_address = doc.getElementsByTagName("end_address");
              String str_end_address = end_address.item(0).getFirstChild().getNodeValue();
              routeData.getPlaces().get(routeData.getPlaces().size() - 1).setCategory(str_end_address);
              // The last place was added with an empty name, so the end address becomes its list
              // text.
              routeData.getPlaces().get(routeData.getPlaces().size() - 1).setName(str_end_address);
              this.route = routeData;
              origin= new GeoPoint((int)(new Double(routeData.getPlaces().get(0).getLongitude()) *1E6),(int)(new Double(routeData.getPlaces().get(0).getLatitude()) * 1E6));
              return true;
          }

        }catch (MalformedURLException e) {
            // Each failure posts message 90; arg1 tells the kind: 1 for a bad URL, 2 for I/O, 3
            // for parser setup, and 4 for a missing element or malformed XML.
            Message msg = new Message(); msg.what = 90; msg.arg1=1;
            handler.sendMessage(msg);
            e.printStackTrace();
        }catch (IOException e) {
            Message msg = new Message(); msg.what = 90; msg.arg1=2;
            handler.sendMessage(msg);
            e.printStackTrace();
        }catch (ParserConfigurationException e) {
            Message msg = new Message(); msg.what = 90; msg.arg1=3;
            handler.sendMessage(msg);
            e.printStackTrace();
        }catch (NullPointerException e) {
            Message msg = new Message(); msg.what = 90; msg.arg1=4;
            handler.sendMessage(msg);
            e.printStackTrace();
        }catch (SAXException e) {
            Message msg = new Message(); msg.what = 90; msg.arg1=4;
            handler.sendMessage(msg);
            e.printStackTrace();
        }
        return false;
    }

    // Gives the helper classes access to the private route request
    static boolean loadRoute(DirectionActivity activity, GeoPoint sourceGeoPoint, GeoPoint destinationGeoPoint, MapView mapView) {
        return activity.fetchRoute(sourceGeoPoint, destinationGeoPoint, mapView);
    }
    
    /**
     * Created along with the activity, before onCreate runs. It receives fetchRoute's failure
     * messages and is shared with DirectionList and MapTabActv in onCreate.
     */
    public Handler handler = new DirectionHandler(this);

    /**
     * Formats a point as "lat,lng" in degrees, so GeoPoint(25033000, 121565000) gives
     * "25.033,121.565"; a null point gives an empty string.
     */
    static String pointToString(GeoPoint p) {
        String text = "";
        try {
            if(p != null) {
                    double latitude = p.getLatitudeE6()/1.0E6;
                    double longitude = p.getLongitudeE6()/1.0E6;
                    text= String.valueOf(latitude)+","+String.valueOf(longitude);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }

    protected boolean isRouteDisplayed() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.direction);
        // Registers the handler with both helper activities first, so they can post messages here
        // once the screen exists.
        DirectionList.setHandler(handler);
        MapTabActv.setHandler(handler);
        
        mapView =(MapView)findViewById(R.id.myMapView1);
        mapController = mapView.getController();
        zoomLevel = 17;
        mapController.setZoom(zoomLevel);
        mapView.setBuiltInZoomControls(true);

        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        Location location = null;
        if(locationManager != null) {
                // The last known location is read only when XmppClient.locationMode is below 2;
                // otherwise the map starts at (0,0).
                if(XmppClient.locationMode < 2){
                        location = AppUtils.getBestLastLocation(this);
                }
        }
        if(location != null){
                currentPoint = new GeoPoint((int) (location.getLatitude() * 1000000), (int) (location.getLongitude() * 1000000));
                centerMap( currentPoint, mapView, zoomLevel);
        } else { 
                currentPoint = new GeoPoint(0,0);
                centerMap( currentPoint, mapView, zoomLevel);
        }

        routeButton = new Button(this);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                  routeButton.setBackgroundResource( R.drawable.color_button3 );
        }
        routeButton.setOnClickListener(new CenterClickListener(this));

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without attaching and then added through MapView.LayoutParams, which pins the
        // bar to the top-left of the map at full width.
        directionBar = (LinearLayout) inflater.inflate(R.layout.directionbar, mapView, false);
        MapView.LayoutParams lp = new MapView.LayoutParams(
                MapView.LayoutParams.MATCH_PARENT, MapView.LayoutParams.WRAP_CONTENT, 0, 0, MapView.LayoutParams.TOP);
        mapView.addView(directionBar,lp);
        prevButton = (Button) directionBar.findViewById(R.id.Prev);
        nextButton = (Button) directionBar.findViewById(R.id.Next);
        // Both step buttons stay off until showRoute loads a route.
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);

        nextButton.setOnClickListener(new NextClickListener(this));
        prevButton.setOnClickListener(new PrevClickListener(this));
        
        actionButton = (Button) directionBar.findViewById(R.id.myButton1);
        actionButton.setOnClickListener(new DirectionClickListener(this));
        
        // Climbs from the hosting parent to the outermost activity, so the dialog is built from
        // that activity's themed context.
        Activity top = this.getParent(); 
        while (top.getParent() != null){
                top = top.getParent();
        }
        progressDialog = new ProgressDialog(AppUtils.themedContext(top));
        progressDialog.setMessage(getResources().getString(R.string.PGOGRESS_WAIT));
        progressDialog.setIndeterminate(true);
        // The dialog cannot be cancelled by the user, so it stays up until code dismisses it.
        progressDialog.setCancelable(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            mapView.setSatellite(false);
            } catch (Exception exp) { }

        GeoPoint stepPoint = null;
        // With a route loaded, the map returns to the selected step and its marker is focused
        // again. Without one, the location is refreshed; if none is available, the previous
        // currentPoint is kept.
        if(route != null) {
            stepPoint = new GeoPoint((int)(new Double(route.getPlaces().get(selectedIndex).getLongitude()) *1E6),(int)(new Double(route.getPlaces().get(selectedIndex).getLatitude()) * 1E6));
            mapController.animateTo(stepPoint);
            routeOverlay.focusItem(selectedIndex);
        } else {
            mapController.setZoom(zoomLevel);
            Location location = null;
             if(locationManager != null) {
                if(XmppClient.locationMode < 2){
                    location = AppUtils.getBestLastLocation(this);
                }
                if(location != null) {
                    currentPoint = new GeoPoint((int) (location.getLatitude() * 1000000), (int) (location.getLongitude() * 1000000));
                }
             }
             mapController.animateTo(currentPoint);
        }
    }

}
