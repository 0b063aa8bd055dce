package cynotor.immnavigator;

/**
 * Holds one latitude/longitude pair; both start as null until assigned.
 */
final class RoutePoints 
{
    final  DirectionActivity activity;
    Double latitude;
    Double longitude; 
    
    RoutePoints(DirectionActivity activity)
    {
        this.activity = activity;
    }
}
