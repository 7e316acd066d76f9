// Stand-in for Realm (native core can't load on a JVM): one stored class. The in-memory store keeps
// the Java fields of the model class as they are, so migration steps only check their arguments.
package io.realm;

import java.util.LinkedHashSet;
import java.util.Set;

public class RealmObjectSchema {
    final ClassSchema schema;

    RealmObjectSchema(ClassSchema schema) {
        this.schema = schema;
    }

    public String getClassName() {
        return schema.className;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (fieldName == null || fieldName.isEmpty() || fieldType == null) {
            throw new IllegalArgumentException("Field name and type must be given.");
        }
        return this;
    }

    public RealmObjectSchema renameField(String currentFieldName, String newFieldName) {
        if (currentFieldName == null || newFieldName == null || newFieldName.isEmpty()) {
            throw new IllegalArgumentException("Field names must be given.");
        }
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RealmObjectSchema && ((RealmObjectSchema) o).schema == schema;
    }

    @Override
    public int hashCode() {
        return schema.hashCode();
    }

    // Short names under which the app's code calls the same members.
    public String d() {
        return getClassName();
    }
}
