package com.pelviria.database;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class DatabaseMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // Message and Conversation have the same fields in every schema version: nothing to change.
    }
}
