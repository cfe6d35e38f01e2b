// Stand-in for Realm's RealmMigration: called when the stored schema version differs from the
// configured one.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
