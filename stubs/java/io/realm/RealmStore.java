// Stand-in for Realm's storage core: the objects of one configuration name, kept in memory and
// written after each commit to one JSON file (Gson) in the app's files folder, read back on the
// first use of that configuration. Each object is stored with its class name and an internal id;
// links to other stored objects are written as those ids and re-linked when read.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    final List<RealmObject> objects = new CopyOnWriteArrayList<>();
    private final List<WeakReference<RealmResults<?>>> results = new CopyOnWriteArrayList<>();
    private final ReentrantLock writeLock = new ReentrantLock();
    private final Gson gson = new Gson();
    private final File file;
    private final long version;
    private long nextId = 1;

    static synchronized RealmStore get(RealmConfiguration config) {
        RealmStore store = STORES.get(config.getName());
        if (store == null) {
            store = new RealmStore(config);
            STORES.put(config.getName(), store);
        }
        return store;
    }

    private RealmStore(RealmConfiguration config) {
        file = config.getFile();
        version = config.getSchemaVersion();
        if (file.exists()) {
            long storedVersion = load();
            if (storedVersion != version) {
                // Without a migration, the stored version is just rewritten here, where Realm
                // throws a RealmMigrationNeededException. A configured version below the stored
                // one is also accepted here, which Realm refuses. The DynamicRealm passed in
                // carries no schema, so the objects already loaded stay as they were.
                if (config.getMigration() != null) {
                    config.getMigration().migrate(new DynamicRealm(), storedVersion, version);
                }
                save();
            }
        }
    }

    // Transactions: one writer at a time; the outermost commit saves and notifies.

    void begin() {
        writeLock.lock();
    }

    void commit() {
        try {
            // Nesting is allowed here through the reentrant lock, whereas Realm throws an
            // IllegalStateException when a transaction is begun inside another.
            if (writeLock.getHoldCount() == 1) {
                save();
                notifyResults();
            }
        } finally {
            writeLock.unlock();
        }
    }

    void register(RealmResults<?> result) {
        results.add(new WeakReference<RealmResults<?>>(result));
    }

    private void notifyResults() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshResults();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (RealmResults<?> result : refreshResults()) {
                    result.notifyListeners();
                }
            }
        });
    }

    private List<RealmResults<?>> refreshResults() {
        List<RealmResults<?>> live = new ArrayList<>();
        for (WeakReference<RealmResults<?>> reference : results) {
            RealmResults<?> result = reference.get();
            if (result == null) {
                results.remove(reference);
            } else {
                result.refresh();
                live.add(result);
            }
        }
        return live;
    }

    // Objects

    /** As in Realm, stored objects are added or removed only inside a write transaction. */
    private void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    synchronized <E extends RealmObject> E add(E object) {
        if (object.realmStore != this) {
            checkInTransaction();
            object.realmStore = this;
            object.realmId = nextId++;
            objects.add(object);
            for (Field field : fields(object.getClass())) {
                Object value = read(field, object);
                if (value instanceof RealmObject) {
                    add((RealmObject) value);
                }
            }
        }
        return object;
    }

    /**
     * Removes the object and clears every link to it from the other stored objects.
     */
    synchronized void remove(RealmObject object) {
        checkInTransaction();
        objects.remove(object);
        object.realmStore = null;
        object.realmId = 0;
        for (RealmObject other : objects) {
            for (Field field : fields(other.getClass())) {
                if (read(field, other) == object) {
                    write(field, other, null);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmObject> E copyOf(E object) {
        E copy = (E) newInstance(object.getClass());
        for (Field field : fields(object.getClass())) {
            Object value = read(field, object);
            write(field, copy, value instanceof RealmObject ? copyOf((RealmObject) value) : value);
        }
        return copy;
    }

    // The file

    private long load() {
        JsonObject root;
        try (Reader reader = new FileReader(file)) {
            root = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Map<Long, RealmObject> byId = new HashMap<>();
        JsonArray array = root.getAsJsonArray("objects");
        for (JsonElement element : array) {
            JsonObject entry = element.getAsJsonObject();
            RealmObject object = newInstance(classNamed(entry.get("class").getAsString()));
            object.realmStore = this;
            object.realmId = entry.get("id").getAsLong();
            nextId = Math.max(nextId, object.realmId + 1);
            byId.put(object.realmId, object);
            objects.add(object);
        }
        for (JsonElement element : array) {
            JsonObject entry = element.getAsJsonObject();
            RealmObject object = byId.get(entry.get("id").getAsLong());
            JsonObject values = entry.getAsJsonObject("fields");
            for (Field field : fields(object.getClass())) {
                JsonElement value = values.get(field.getName());
                if (value == null) {
                    continue;
                }
                if (RealmObject.class.isAssignableFrom(field.getType())) {
                    write(field, object, byId.get(value.getAsLong()));
                } else {
                    write(field, object, gson.fromJson(value, field.getGenericType()));
                }
            }
        }
        return root.get("version").getAsLong();
    }

    /**
     * Objects linked from stored ones but never stored themselves are stored first, as Realm does
     * when an unmanaged object is set on a managed link.
     */
    private synchronized void save() {
        for (RealmObject object : objects) {
            for (Field field : fields(object.getClass())) {
                Object value = read(field, object);
                if (value instanceof RealmObject) {
                    add((RealmObject) value);
                }
            }
        }
        JsonArray array = new JsonArray();
        for (RealmObject object : objects) {
            JsonObject values = new JsonObject();
            for (Field field : fields(object.getClass())) {
                Object value = read(field, object);
                if (value instanceof RealmObject) {
                    values.addProperty(field.getName(), ((RealmObject) value).realmId);
                } else if (value != null) {
                    // Anything other than a single model, including a list of models, is
                    // serialized by Gson as plain JSON rather than as id links, unlike the links
                    // of Realm's RealmList.
                    values.add(field.getName(), gson.toJsonTree(value, field.getGenericType()));
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("class", object.getClass().getName());
            entry.addProperty("id", object.realmId);
            entry.add("fields", values);
            array.add(entry);
        }
        JsonObject root = new JsonObject();
        root.addProperty("version", version);
        root.add("objects", array);
        File temporary = new File(file.getPath() + ".tmp");
        try (Writer writer = new FileWriter(temporary)) {
            gson.toJson(root, writer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (!temporary.renameTo(file)) {
            throw new RuntimeException("Cannot write " + file);
        }
    }

    // Reflection

    /**
     * The stored fields of a model: every non-static, non-transient field below RealmObject.
     */
    static synchronized List<Field> fields(Class<?> type) {
        List<Field> list = FIELDS.get(type);
        if (list == null) {
            list = new ArrayList<>();
            for (Class<?> c = type; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Fields marked with Realm's @Ignore annotation are not skipped here, unlike
                    // in Realm; only static, transient and synthetic fields are.
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        list.add(field);
                    }
                }
            }
            FIELDS.put(type, list);
        }
        return list;
    }

    static Field field(Class<?> type, String name) {
        for (Field field : fields(type)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + type.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Class<?> classNamed(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static RealmObject newInstance(Class<?> type) {
        try {
            return (RealmObject) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
