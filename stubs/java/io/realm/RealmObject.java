// Stand-in for Realm's RealmObject: the base class of the stored models. A stored object carries
// the store that keeps it and an internal id (used for links in the file on disk).
package io.realm;

public abstract class RealmObject {
    transient RealmStore realmStore;
    transient long realmId;

    public void deleteFromRealm() {
        realmStore.remove(this);
    }
}
