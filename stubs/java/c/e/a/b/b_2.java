// Stand-in for a location helper's listener (the original library is not identified and not served
// here), under the shrunk name the app uses (c.e.a.b.b_2). Receives the events of c.e.a.b.a_2.
package c.e.a.b;

import android.location.Location;

public interface b_2 {

    /** The provider the updates come from was switched off. */
    void a(String provider);

    /** A new location fix. */
    void b(Location location);
}
