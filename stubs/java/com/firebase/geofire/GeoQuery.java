// Stand-in for GeoFire: a radius query (km) over the stored locations; each key whose great-circle
// (haversine) distance from the center is within the radius enters, then the query is ready.
package com.firebase.geofire;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

public class GeoQuery {

    private static final double EARTH_RADIUS_KM = 6371.0;

    private final DatabaseReference mReference;
    private final GeoLocation mCenter;
    private final double mRadius;

    GeoQuery(DatabaseReference reference, GeoLocation center, double radius) {
        mReference = reference;
        mCenter = center;
        mRadius = radius;
    }

    public void addGeoQueryEventListener(final GeoQueryEventListener listener) {
        // The stub reads the locations once, unlike GeoFire, whose queries keep listening and also
        // report keys that later enter, exit or move.
        mReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    List<?> l = (List<?>) child.child("l").getValue();
                    if (l == null || l.size() < 2)
                        continue;
                    GeoLocation location = new GeoLocation(((Number) l.get(0)).doubleValue(), ((Number) l.get(1)).doubleValue());
                    if (distanceKm(mCenter, location) <= mRadius)
                        listener.onKeyEntered(child.getKey(), location);
                }
                listener.onGeoQueryReady();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                listener.onGeoQueryError(databaseError);
            }
        });
    }

    static double distanceKm(GeoLocation a, GeoLocation b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(Math.min(1, h)));
    }
}
