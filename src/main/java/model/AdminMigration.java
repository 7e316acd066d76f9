package model;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Schema migration of the admin realm (AdminModule: the app settings). Every schema version so far only added classes and fields that
 * Realm creates itself, so stepping from oldVersion up to newVersion moves no data; versions below
 * firstVersion are not migrated.
 */
public class AdminMigration implements RealmMigration {
    public final int firstVersion;

    public AdminMigration(int firstVersion) {
        this.firstVersion = firstVersion;
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        if (oldVersion < firstVersion) {
            throw new IllegalStateException("Cannot migrate schema version " + oldVersion);
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AdminMigration && (((AdminMigration) other).firstVersion == firstVersion);
    }

    @Override
    public int hashCode() {
        return AdminMigration.class.hashCode() + firstVersion;
    }
}
