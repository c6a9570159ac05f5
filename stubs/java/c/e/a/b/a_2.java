// Stand-in for a location helper (the original library is not identified and not served here),
// under the shrunk names the app uses (c.e.a.b.a_2, one-letter methods). It asks the system
// LocationManager for updates and passes them to a c.e.a.b.b_2 listener on the main thread.
// The caller must hold the location permission before h() is called.
package c.e.a.b;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class a_2 {

    /** Mode for g(): prefer the GPS provider (accurate). Any other value prefers the network. */
    private static final int MODE_HIGH_ACCURACY = 1;

    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 0f;

    private final LocationManager locationManager;
    private int mode = MODE_HIGH_ACCURACY;
    private b_2 listener;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (listener != null) {
                listener.b(location);
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (listener != null) {
                listener.a(provider);
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    public a_2(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Whether the GPS or the network location provider is switched on. */
    public boolean i() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Sets the mode: MODE_HIGH_ACCURACY (1) prefers GPS, any other value the network. */
    public void g(int mode) {
        this.mode = mode;
    }

    /**
     * Starts location updates for the listener from the preferred provider for the mode (the other
     * one if the preferred is off). Updates arrive on the main thread until k() is called.
     */
    public void h(b_2 listener) {
        this.listener = listener;
        String preferred = mode == MODE_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        String other = mode == MODE_HIGH_ACCURACY ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        String provider = locationManager.isProviderEnabled(preferred) || !locationManager.isProviderEnabled(other)
                ? preferred : other;
        locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener,
                Looper.getMainLooper());
    }

    /** Stops the updates started by h(). */
    public void k() {
        locationManager.removeUpdates(locationListener);
    }
}
