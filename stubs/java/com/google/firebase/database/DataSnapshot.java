// Stand-in for the Firebase Realtime Database client: a copy of a node's value, read as stored
// (Map/List/String/Long/Double/Boolean) or mapped to a bean with Gson.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String mKey;
    private final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public boolean exists() {
        return mValue != null;
    }

    public Object getValue() {
        return mValue;
    }

    public <T> T getValue(Class<T> valueType) {
        if (mValue == null)
            return null;
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(mValue), valueType);
    }

    public DataSnapshot child(String path) {
        List<String> keys = DatabaseReference.split(path);
        Object node = mValue;
        for (String key : keys)
            node = FirebaseDatabase.childOf(node, key);
        return new DataSnapshot(keys.isEmpty() ? mKey : keys.get(keys.size() - 1), node);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        // Children come in stored insertion order, not sorted by key or by the query's order as
        // the real client gives them.
        for (Map.Entry<String, Object> entry : FirebaseDatabase.childrenOf(mValue).entrySet())
            children.add(new DataSnapshot(entry.getKey(), entry.getValue()));
        return children;
    }
}
