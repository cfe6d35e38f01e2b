// Stand-in for Realm's RealmResults: a read-only List of a query's objects. It is live: after each
// committed change it runs its query again (on the main thread) and then calls its listeners.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private volatile List<E> data;

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        data = query.run(sortField, sortOrder);
        query.store.register(this);
    }

    @Override
    public E get(int index) {
        return data.get(index);
    }

    @Override
    public int size() {
        return data.size();
    }

    /**
     * Iterates the results as they were when the iteration started.
     */
    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(data).iterator();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    public void removeChangeListeners() {
        listeners.clear();
    }

    public boolean deleteAllFromRealm() {
        List<E> deleted = data;
        data = new ArrayList<>();
        for (E object : deleted) {
            object.deleteFromRealm();
        }
        return !deleted.isEmpty();
    }

    void refresh() {
        data = query.run(sortField, sortOrder);
    }

    void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }
}
