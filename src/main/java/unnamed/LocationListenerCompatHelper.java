package unnamed;

import android.location.Location;
import android.os.Bundle;

import androidx.core.location.LocationListenerCompat;

import java.util.List;

public abstract class LocationListenerCompatHelper {

    public static void onGpsStatusChanged(LocationListenerCompat listener, int event) {
        // Do nothing
    }

    /**
     * Visits the list in index order, so the listener receives locations in the order given. An
     * empty list makes no calls. A non-Location element throws ClassCastException at its turn,
     * after the earlier elements have already been delivered.
     */
    public static void onLocationsChanged(LocationListenerCompat listener, List locations) {
        Location location;
        int size = locations.size();
        for (int i = 0; i < size; i++) {
            location = (Location) locations.get(i);
            listener.onLocationChanged(location);
        }
    }

    public static void onProviderEnabled(LocationListenerCompat listener, String provider) {
        // Do nothing
    }

    public static void onProviderDisabled(LocationListenerCompat listener, String provider) {
        // Do nothing
    }

    public static void onStatusChanged(LocationListenerCompat listener, String provider, int status, Bundle extras) {
        // Do nothing
    }
}
