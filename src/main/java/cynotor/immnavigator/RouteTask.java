package cynotor.immnavigator;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Message;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/**
 * Loads a route off the UI thread and, on success, asks the activity's handler to draw it; a
 * progress dialog covers the wait.
 */
final class RouteTask extends AsyncTask
{
    final DirectionActivity activity;
    Context context;

    GeoPoint startPoint;
    GeoPoint endPoint;
    MapView mapView;
    ProgressDialog progressDialog;
    int color;

    public RouteTask(DirectionActivity activity, Context caller, GeoPoint start,
            GeoPoint destination, MapView mView)
    {
        this.activity = activity;
        startPoint = start;
        endPoint = destination;
        mapView = mView;
        color = Color.BLUE;
        context = caller;
    }
    
    protected final Object doInBackground(Object... params) 
    {
        // Runs on a worker thread, so loadRoute must not touch views directly; the result goes
        // back as a one-element array.
        boolean goodRoad = DirectionActivity.loadRoute(activity, startPoint, endPoint, mapView);
        return new Object[] { new Boolean(goodRoad) };
    }

    protected final void onPostExecute(Object result) 
    {
        Object[] res = (Object[]) result;
        try {
            boolean roadFound = ((Boolean)res[0]).booleanValue();

            // A failed route sends nothing, so the map keeps its previous state.
            if(roadFound) {
                Message msg = new Message();
                msg.what = 21;
                msg.arg1 = color;
                msg.obj = endPoint;

                // The handler gets what 21 with the route color in arg1 and the destination in
                // obj.
                activity.handler.sendMessage(msg);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            // Always runs so the dialog closes, and the own updates paused for the route resume,
            // even when the result cast fails.
            try { progressDialog.dismiss(); } catch(Exception ue) { ue.printStackTrace(); }
            try { actv5.session.resumeUpdates(); } catch(Exception ue) { ue.printStackTrace(); }
        }
    }

    protected final void onPreExecute() 
    {
        progressDialog = ProgressDialog.show(AppUtils.themedContext(context), null, 
                context.getResources().getString(R.string.PGOGRESS_WAIT), 
                true);
    }
}
