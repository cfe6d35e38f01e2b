// Stand-in for the Firebase Realtime Database client: one in-process tree (nested LinkedHashMaps,
// Lists and primitives) shared by every reference, seeded from the JSON file named by the system
// property "firebase.seed" (default stubs/firebase-seed.json); callbacks go to the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    static final Gson GSON = new Gson();

    private static FirebaseDatabase sInstance;

    private Object mRoot;
    private final List<ChildListenerEntry> mChildListeners = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
            sInstance.mRoot = readSeed(System.getProperty("firebase.seed", "stubs/firebase-seed.json"));
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    private static Object readSeed(String path) {
        File file = new File(path);
        if (!file.exists())
            return null;
        try {
            Reader reader = new FileReader(file);
            try {
                return fromJson(JsonParser.parseReader(reader));
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- conversion ----

    static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull())
            return null;
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                Object value = fromJson(entry.getValue());
                if (value != null)
                    map.put(entry.getKey(), value);
            }
            return map.isEmpty() ? null : map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray())
                list.add(fromJson(item));
            return list.isEmpty() ? null : list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean())
            return primitive.getAsBoolean();
        if (primitive.isString())
            return primitive.getAsString();
        String number = primitive.getAsNumber().toString();
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            return Double.parseDouble(number);
        }
    }

    // A value as the app gives it (bean, Map, List, String, number, Boolean, ServerValue marker) -> tree value.
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean)
            return value;
        if (value instanceof Number)
            return fromJson(new JsonPrimitive((Number) value));
        if (value instanceof Map) {
            Map<?, ?> source = (Map<?, ?>) value;
            if (source.size() == 1 && "timestamp".equals(source.get(".sv")))
                return System.currentTimeMillis();
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : source.entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null)
                    map.put(String.valueOf(entry.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value)
                list.add(toTree(item));
            return list.isEmpty() ? null : list;
        }
        // Beans go through Gson, which reads every non-transient field, private ones included, and
        // ignores getters and @Exclude; the real client maps public fields and getters.
        return fromJson(GSON.toJsonTree(value));
    }

    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
                map.put((String) entry.getKey(), copy(entry.getValue()));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value)
                list.add(copy(item));
            return list;
        }
        return value;
    }

    static Object childOf(Object node, String key) {
        if (node instanceof Map)
            return ((Map<?, ?>) node).get(key);
        if (node instanceof List) {
            try {
                int index = Integer.parseInt(key);
                List<?> list = (List<?>) node;
                return index >= 0 && index < list.size() ? list.get(index) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    static Map<String, Object> childrenOf(Object node) {
        Map<String, Object> children = new LinkedHashMap<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet())
                children.put((String) entry.getKey(), entry.getValue());
        } else if (node instanceof List) {
            List<?> list = (List<?>) node;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null)
                    children.put(String.valueOf(i), list.get(i));
            }
        }
        return children;
    }

    // ---- tree access ----

    synchronized Object read(List<String> path) {
        Object node = mRoot;
        for (String key : path)
            node = childOf(node, key);
        return copy(node);
    }

    // Each entry: path -> value as given by the app. Applied at once, then listeners are told.
    synchronized void write(List<List<String>> paths, List<Object> values) {
        for (int i = 0; i < paths.size(); i++)
            mRoot = put(mRoot, paths.get(i), 0, toTree(values.get(i)));
        for (ChildListenerEntry entry : mChildListeners)
            entry.refresh();
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size())
            return value;
        // Writing below a List turns it into a Map keyed "0", "1" and so on, so later reads give a
        // Map, where the real client would give back a List for mostly sequential integer keys.
        Map<String, Object> map;
        if (node instanceof Map)
            map = (Map<String, Object>) node;
        else if (node instanceof List)
            map = childrenOf(node);
        else
            map = new LinkedHashMap<>();
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null)
            map.remove(key);
        else
            map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    synchronized void addChildListener(Query query, ChildEventListener listener) {
        ChildListenerEntry entry = new ChildListenerEntry(query, listener);
        mChildListeners.add(entry);
        entry.refresh();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // A child listener and the children it has been given (the query's window), to tell it what is new.
    private class ChildListenerEntry {
        final Query query;
        final ChildEventListener listener;
        Map<String, Object> known = new LinkedHashMap<>();

        ChildListenerEntry(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        /**
         * Never calls onChildRemoved or onChildMoved: a child that is deleted or leaves the window
         * only drops out of known, where the real client tells the listener.
         */
        void refresh() {
            Object node = mRoot;
            for (String key : query.mPath)
                node = childOf(node, key);
            List<Map.Entry<String, Object>> window = query.window(childrenOf(node));
            Map<String, Object> now = new LinkedHashMap<>();
            String previousKey = null;
            for (Map.Entry<String, Object> child : window) {
                final DataSnapshot snapshot = new DataSnapshot(child.getKey(), copy(child.getValue()));
                final String previous = previousKey;
                if (!known.containsKey(child.getKey())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onChildAdded(snapshot, previous);
                        }
                    });
                } else if (!known.get(child.getKey()).equals(child.getValue())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onChildChanged(snapshot, previous);
                        }
                    });
                }
                now.put(child.getKey(), copy(child.getValue()));
                previousKey = child.getKey();
            }
            known = now;
        }
    }
}
