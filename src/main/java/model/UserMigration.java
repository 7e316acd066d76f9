package model;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

/**
 * Schema migration of the user realm (Module: the signed-in user's data): versions 0 to 5 each add
 * or rename a stored field (schema version 6 is current); versions below firstVersion are not
 * migrated.
 */
public class UserMigration implements RealmMigration {
    public final int firstVersion;

    public UserMigration(int firstVersion) {
        this.firstVersion = firstVersion;
    }

    /**
     * The user realm's steps (the same steps the merged class app.data.model.Pdf417Writer carries
     * in its migrate): each block moves one version up, so one call applies every later step.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        if (oldVersion < firstVersion) {
            throw new IllegalStateException("Cannot migrate schema version " + oldVersion);
        }
        RealmSchema schema = realm.getSchema();
        if (oldVersion == 0) {
            RealmObjectSchema runSchema = schema.get("RORunActivity");
            if (runSchema != null) {
                runSchema.addField("notes", String.class);
            }
            oldVersion++;
        }
        if (oldVersion == 1) {
            RealmObjectSchema preferenceSchema = schema.get("ROUserPreference");
            if (preferenceSchema != null) {
                preferenceSchema.renameField("isIndoor", "isStopwatch");
            }
            oldVersion++;
        }
        if (oldVersion == 2) {
            RealmObjectSchema userSchema = schema.get("ROUser");
            if (userSchema != null) {
                userSchema.addField("isLogEnabled", Boolean.TYPE);
            }
            oldVersion++;
        }
        if (oldVersion == 3) {
            RealmObjectSchema runSchema = schema.get("RORunActivity");
            if (runSchema != null) {
                runSchema.addField("isCloudStorageSync", Boolean.TYPE);
            }
            oldVersion++;
        }
        if (oldVersion == 4) {
            RealmObjectSchema userSchema = schema.get("ROUser");
            if (userSchema != null) {
                userSchema.addField("isAdmin", Boolean.TYPE);
            }
            oldVersion++;
        }
        if (oldVersion == 5) {
            RealmObjectSchema preferenceSchema = schema.get("ROUserPreference");
            if (preferenceSchema != null) {
                preferenceSchema
                        .addField("livestreamEnabled", Boolean.TYPE)
                        .addField("livestreamURL", String.class);
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof UserMigration && (((UserMigration) other).firstVersion == firstVersion);
    }

    @Override
    public int hashCode() {
        return UserMigration.class.hashCode() + firstVersion;
    }
}
