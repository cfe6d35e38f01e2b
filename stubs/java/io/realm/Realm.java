// Stand-in for the Realm database (io.realm.Realm): an instance is a handle on the store of its
// configuration; write transactions are exclusive (objects are added or removed only inside one),
// and each commit writes the store to disk and tells the live results' listeners on the main thread.
package io.realm;

public class Realm {
    private static volatile RealmConfiguration defaultConfiguration;

    private final RealmStore store;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        return new Realm(RealmStore.get(defaultConfiguration));
    }

    public void beginTransaction() {
        store.begin();
    }

    public void commitTransaction() {
        store.commit();
    }

    /**
     * Commits even when execute throws: the stand-in cannot roll the objects back, so the file
     * follows what is in memory.
     */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            commitTransaction();
        }
    }

    /**
     * Keeps the given object itself (and the objects it links to): later setters on it change the
     * stored object.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        return store.add(object);
    }

    /**
     * Returns a detached copy (linked objects copied too) that later deletes do not touch.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        return RealmStore.copyOf(object);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> type) {
        return new RealmQuery<>(store, type);
    }

    public void close() {
    }
}
