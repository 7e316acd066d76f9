// Stand-in for Realm (native core can't load on a JVM): names the in-memory store and its schema.
package io.realm;

import android.content.Context;

import io.realm.annotations.RealmModule;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class RealmConfiguration {
    public static final String DEFAULT_REALM_NAME = "default.realm";

    private final File directory;
    private final String fileName;
    private final long schemaVersion;
    private final RealmMigration migration;
    private final Set<Class<? extends RealmModel>> modelClasses;

    private RealmConfiguration(Builder b) {
        this.directory = b.directory;
        this.fileName = b.fileName;
        this.schemaVersion = b.schemaVersion;
        this.migration = b.migration;
        this.modelClasses = Collections.unmodifiableSet(b.modelClasses());
    }

    public String getPath() {
        return new File(directory, fileName).getPath();
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public RealmMigration getMigration() {
        return migration;
    }

    public Set<Class<? extends RealmModel>> getRealmObjectClasses() {
        return modelClasses;
    }

    @Override
    public boolean equals(Object o) {
        // Equality here looks only at the path and schema version, whereas Realm's configuration
        // also compares its other settings, such as the migration and the schema modules.
        return o instanceof RealmConfiguration && ((RealmConfiguration) o).getPath().equals(getPath())
                && ((RealmConfiguration) o).schemaVersion == schemaVersion;
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }

    public static class Builder {
        private File directory;
        private String fileName = DEFAULT_REALM_NAME;
        private long schemaVersion;
        private RealmMigration migration;
        private boolean allowWritesOnUiThread;
        private boolean allowQueryOnUiThread = true;
        private final Set<Object> modules = new LinkedHashSet<>();

        public Builder() {
            Context context = BaseRealm.applicationContext;
            if (context == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = context.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.fileName = filename;
            return this;
        }

        /**
         * A null or unwritable directory is accepted here, while Realm's builder throws an
         * IllegalArgumentException for it.
         */
        public Builder directory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        /**
         * Both UI-thread flags are stored but never read here; in Realm,
         * allowWritesOnUiThread(false) makes a write transaction on the UI thread throw.
         */
        public Builder allowWritesOnUiThread(boolean allow) {
            this.allowWritesOnUiThread = allow;
            return this;
        }

        public Builder allowQueryOnUiThread(boolean allow) {
            this.allowQueryOnUiThread = allow;
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            modules.clear();
            if (baseModule != null) {
                modules.add(baseModule);
            }
            if (additionalModules != null) {
                Collections.addAll(modules, additionalModules);
            }
            return this;
        }

        @SuppressWarnings("unchecked")
        Set<Class<? extends RealmModel>> modelClasses() {
            Set<Class<? extends RealmModel>> classes = new LinkedHashSet<>();
            if (modules.isEmpty()) {
                classes.addAll(ClassSchema.allModelClasses());
            }
            for (Object module : modules) {
                RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
                if (annotation == null) {
                    throw new IllegalArgumentException(module.getClass().getCanonicalName() + " is not a RealmModule. Add @RealmModule to the class definition.");
                }
                if (annotation.allClasses() || annotation.classes().length == 0) {
                    classes.addAll(ClassSchema.allModelClasses());
                }
                for (Class<?> c : annotation.classes()) {
                    classes.add((Class<? extends RealmModel>) c);
                }
            }
            return classes;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }

        // Short names under which the app's code calls the same members.
        public Builder c(Object baseModule, Object... additionalModules) {
            return modules(baseModule, additionalModules);
        }

        public Builder d(long schemaVersion) {
            return schemaVersion(schemaVersion);
        }

        public RealmConfiguration b() {
            return build();
        }
    }
}
