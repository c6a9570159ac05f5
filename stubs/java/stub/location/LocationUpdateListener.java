// Stand-in for a location helper library's listener (the original is not identified and not served
// here). Receives the events of LocationHelper.
package stub.location;

import android.location.Location;

public interface LocationUpdateListener {

    /** The provider the updates come from was switched off. */
    void onProviderDisabled(String provider);

    /** A new location fix. */
    void onLocationChanged(Location location);
}
