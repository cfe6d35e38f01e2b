// Stand-in for the Firebase Realtime Database client: a query on a node of the in-process tree
// (orderByChild, limitToLast, single-value and child listeners).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase mDatabase;
    final List<String> mPath;
    final String mOrderBy;
    final int mLimitToLast;

    Query(FirebaseDatabase database, List<String> path, String orderBy, int limitToLast) {
        mDatabase = database;
        mPath = path;
        mOrderBy = orderBy;
        mLimitToLast = limitToLast;
    }

    public Query orderByChild(String path) {
        return new Query(mDatabase, mPath, path, mLimitToLast);
    }

    public Query limitToLast(int limit) {
        return new Query(mDatabase, mPath, mOrderBy, limit);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        // Reads the whole node and ignores orderByChild and limitToLast, where the real client
        // gives only the query's children, in its order.
        final DataSnapshot snapshot = new DataSnapshot(mPath.isEmpty() ? null : mPath.get(mPath.size() - 1),
                mDatabase.read(mPath));
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        mDatabase.addChildListener(this, listener);
        return listener;
    }

    // The children sorted by the order-by child's value (then by key), the last mLimitToLast of them.
    List<Map.Entry<String, Object>> window(Map<String, Object> children) {
        List<Map.Entry<String, Object>> list = new ArrayList<>(children.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int result = compareValues(orderValue(a.getValue()), orderValue(b.getValue()));
                // Ties fall back to plain string order of keys, so "10" sorts before "9"; the real
                // client compares integer-like keys numerically first.
                return result != 0 ? result : a.getKey().compareTo(b.getKey());
            }
        });
        if (mLimitToLast > 0 && list.size() > mLimitToLast)
            list = list.subList(list.size() - mLimitToLast, list.size());
        return list;
    }

    private Object orderValue(Object child) {
        if (mOrderBy == null)
            return null;
        Object node = child;
        for (String key : DatabaseReference.split(mOrderBy))
            node = FirebaseDatabase.childOf(node, key);
        return node;
    }

    // Missing first, then false, true, numbers, strings, objects.
    private static int compareValues(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB)
            return rankA < rankB ? -1 : 1;
        if (rankA == 3)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (rankA == 4)
            return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null)
            return 0;
        if (value instanceof Boolean)
            return ((Boolean) value) ? 2 : 1;
        if (value instanceof Number)
            return 3;
        if (value instanceof String)
            return 4;
        return 5;
    }
}
