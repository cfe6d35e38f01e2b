// Stand-in for the SmartLocation library's OnLocationUpdatedListener.
package io.nlopez.smartlocation;

import android.location.Location;

public interface OnLocationUpdatedListener {
    void onLocationUpdated(Location location);
}
