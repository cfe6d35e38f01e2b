// Stand-in for Realm's RealmChangeListener: told on the main thread after each committed change.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T element);
}
