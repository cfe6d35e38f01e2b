// Stand-in for Realm's DynamicRealm: the handle a RealmMigration receives. The app's migration
// uses none of its members, so it carries none.
package io.realm;

public class DynamicRealm {
    DynamicRealm() {
    }
}
