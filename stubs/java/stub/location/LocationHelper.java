// Stand-in for a location helper library (the original is not identified and not served here; the
// app's code knew it only by shrunk names). It asks the system LocationManager for updates and
// passes them to a LocationUpdateListener on the main thread. The caller must hold the location
// permission before startLocationUpdates is called.
package stub.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationHelper {

    /** Mode for setMode: prefer the GPS provider (accurate). Any other value prefers the network. */
    public static final int MODE_HIGH_ACCURACY = 1;

    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 0f;

    private final LocationManager locationManager;
    private int mode = MODE_HIGH_ACCURACY;
    private LocationUpdateListener listener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (listener != null) {
                listener.onProviderDisabled(provider);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public LocationHelper(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Whether the GPS or the network location provider is switched on. */
    public boolean isLocationEnabled() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Sets the mode: MODE_HIGH_ACCURACY (1) prefers GPS, any other value the network. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Starts location updates for the listener from the preferred provider for the mode (the other
     * one if the preferred is off). Updates arrive on the main thread until stopLocationUpdates is called.
     */
    public void startLocationUpdates(LocationUpdateListener listener) {
        this.listener = listener;
        String preferred = mode == MODE_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        String other = mode == MODE_HIGH_ACCURACY ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        String provider = locationManager.isProviderEnabled(preferred) || !locationManager.isProviderEnabled(other)
                ? preferred : other;
        locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener,
                Looper.getMainLooper());
    }

    /** Stops the updates started by startLocationUpdates. */
    public void stopLocationUpdates() {
        locationManager.removeUpdates(locationListener);
    }
}
