// Stand-in for Realm's RealmConfiguration: names the realm, its file in the app's files folder,
// its schema version and its migration.
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {
    private final String name;
    private final File file;
    private final long schemaVersion;
    private final RealmMigration migration;

    private RealmConfiguration(String name, File file, long schemaVersion, RealmMigration migration) {
        this.name = name;
        this.file = file;
        this.schemaVersion = schemaVersion;
        this.migration = migration;
    }

    String getName() {
        return name;
    }

    File getFile() {
        return file;
    }

    long getSchemaVersion() {
        return schemaVersion;
    }

    RealmMigration getMigration() {
        return migration;
    }

    /**
     * A getter, as in Realm: only Builder.deleteRealmIfMigrationNeeded() would make it true, and
     * the app does not call that, so a version change always goes through the migration.
     */
    public boolean shouldDeleteRealmIfMigrationNeeded() {
        return false;
    }

    public static class Builder {
        private final Context context;
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name, new File(context.getFilesDir(), name), schemaVersion, migration);
        }
    }
}
