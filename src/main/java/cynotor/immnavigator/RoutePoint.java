/*
 * Holds one nullable latitude and longitude pair tied to a DirectionActivity.
 */
package cynotor.immnavigator;

final class RoutePoint 
{
    final  DirectionActivity activity;
    Double latitude;
    Double longitude; 
    
    RoutePoint(DirectionActivity activity)
    {
        this.activity = activity;
    }
}
