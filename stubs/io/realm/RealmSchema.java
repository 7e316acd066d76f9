// Stand-in for Realm (native core can't load on a JVM): the stored classes of a Realm.
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.Table;

import java.util.LinkedHashSet;
import java.util.Set;

public class RealmSchema {
    private final BaseRealm realm;

    RealmSchema(BaseRealm realm) {
        this.realm = realm;
    }

    public Set<RealmObjectSchema> getAll() {
        Set<RealmObjectSchema> all = new LinkedHashSet<>();
        for (Class<? extends RealmModel> c : realm.getConfiguration().getRealmObjectClasses()) {
            all.add(new RealmObjectSchema(ClassSchema.of(c)));
        }
        return all;
    }

    public RealmObjectSchema get(String className) {
        // In this stub a null or empty class name just matches no class, so it gives null. Realm
        // instead throws IllegalArgumentException for such a name.
        for (Class<? extends RealmModel> c : realm.getConfiguration().getRealmObjectClasses()) {
            ClassSchema schema = ClassSchema.of(c);
            if (schema.className.equals(className)) {
                return new RealmObjectSchema(schema);
            }
        }
        return null;
    }

    public boolean contains(String className) {
        return get(className) != null;
    }

    /** The table of one stored class. */
    public Table getTable(String className) {
        RealmObjectSchema objectSchema = get(className);
        if (objectSchema == null) {
            throw new IllegalArgumentException("The class " + className + " doesn't exist in this Realm.");
        }
        Class<?> modelClass = objectSchema.schema.modelClass;
        return new Table() {
            @Override
            public String getClassName() {
                return className;
            }

            @Override
            public long size() {
                return realm.store.table(modelClass).size();
            }

            @Override
            public void clear() {
                realm.store.clear(modelClass);
            }
        };
    }

    /** The column info of a class, as the module's proxy class describes it. */
    public ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        ModuleMediator mediator = ClassSchema.mediator();
        java.util.List<OsObjectSchemaInfo> infos = new java.util.ArrayList<>(mediator.getExpectedObjectSchemaInfoMap().values());
        return mediator.createColumnInfo(clazz, new OsSchemaInfo(infos));
    }

    // Short names under which the app's code calls the same members.
    public Set<RealmObjectSchema> c() {
        return getAll();
    }

    public Table h(String className) {
        return getTable(className);
    }
}
