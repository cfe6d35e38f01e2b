// Stand-in for the SmartLocation library: location().oneFix().start(listener) asks LocationManager
// for updates on every enabled provider, hands the first location to the listener and removes the
// request (nothing happens without a location permission); location().state() tells whether
// location is switched on.
package io.nlopez.smartlocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

public class SmartLocation {
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context;
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationControl location() {
        return new LocationControl(context);
    }

    public static class LocationControl {
        private final Context context;

        LocationControl(Context context) {
            this.context = context;
        }

        /**
         * Every request of this stand-in is a single fix.
         */
        public LocationControl oneFix() {
            return this;
        }

        public LocationState state() {
            return new LocationState(context);
        }

        /**
         * There is no stop() in this stub, unlike SmartLocation's LocationControl, so a request
         * ends only when a first location arrives; if no provider is enabled, the listener is
         * never called.
         */
        public void start(final OnLocationUpdatedListener listener) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            LocationListener locationListener = new LocationListener() {
                private boolean delivered;

                @Override
                public void onLocationChanged(Location location) {
                    manager.removeUpdates(this);
                    // A second provider's update may already be queued.
                    if (!delivered) {
                        delivered = true;
                        listener.onLocationUpdated(location);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            for (String provider : manager.getProviders(true)) {
                manager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            }
        }
    }

    public static class LocationState {
        private final LocationManager manager;

        LocationState(Context context) {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        public boolean locationServicesEnabled() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return manager.isLocationEnabled();
            }
            return isAnyProviderAvailable();
        }

        public boolean isAnyProviderAvailable() {
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }
}
