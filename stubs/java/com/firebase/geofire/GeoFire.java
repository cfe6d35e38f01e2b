// Stand-in for GeoFire: keeps each location under the given database reference as {"l": [lat, lng]}
// at child(key), and makes radius queries over them.
package com.firebase.geofire;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.Arrays;
import java.util.Collections;

public class GeoFire {

    public interface CompletionListener {
        void onComplete(String key, DatabaseError error);
    }

    private final DatabaseReference mReference;

    public GeoFire(DatabaseReference reference) {
        mReference = reference;
    }

    public void setLocation(final String key, GeoLocation location, final CompletionListener listener) {
        // The stub writes only "l"; GeoFire also stores a geohash under "g" and as the priority,
        // and its queries search by that geohash.
        mReference.child(key).setValue(Collections.singletonMap("l", Arrays.asList(location.latitude, location.longitude)),
                new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        listener.onComplete(key, databaseError);
                    }
                });
    }

    public void removeLocation(String key) {
        mReference.child(key).setValue(null);
    }

    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(mReference, center, radius);
    }
}
