// Stand-in for the Firebase Realtime Database client: a path in the in-process tree; writes
// (setValue, updateChildren) are applied at once and their completion is told on the main thread.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError databaseError, DatabaseReference databaseReference);
    }

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null, 0);
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        for (String key : path.split("/")) {
            if (!key.isEmpty())
                keys.add(key);
        }
        return keys;
    }

    /**
     * Any key characters are accepted; the real client throws for '.', '#', '$', '[' or ']' in a
     * path.
     */
    public DatabaseReference child(String path) {
        List<String> keys = new ArrayList<>(mPath);
        keys.addAll(split(path));
        return new DatabaseReference(mDatabase, keys);
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        List<List<String>> paths = new ArrayList<>();
        paths.add(mPath);
        mDatabase.write(paths, Collections.singletonList(value));
        complete(listener);
    }

    public void updateChildren(Map<String, Object> update) {
        updateChildren(update, null);
    }

    /**
     * Overlapping paths are applied in map order; the real client rejects an update where one path
     * contains another.
     */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        List<List<String>> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            paths.add(child(entry.getKey()).mPath);
            values.add(entry.getValue());
        }
        mDatabase.write(paths, values);
        complete(listener);
    }

    private void complete(final CompletionListener listener) {
        if (listener == null)
            return;
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }
}
