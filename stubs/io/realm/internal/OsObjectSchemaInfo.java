// Stand-in for Realm (native core can't load on a JVM): one stored class - its name, primary key and
// the stored property names that differ from the Java field names.
package io.realm.internal;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class OsObjectSchemaInfo {
    private final String className;
    private final String primaryKey;
    private final Map<String, String> propertyToField = new LinkedHashMap<>();

    /** aliases: pairs of (stored property name, Java field name). */
    public OsObjectSchemaInfo(String className, String primaryKey, String... aliases) {
        this.className = className;
        this.primaryKey = primaryKey;
        for (int i = 0; i + 1 < aliases.length; i += 2) {
            propertyToField.put(aliases[i], aliases[i + 1]);
        }
    }

    public String getClassName() {
        return className;
    }

    /** The stored property name of the primary key, or null. */
    public String getPrimaryKey() {
        return primaryKey;
    }

    public Map<String, String> getPropertyToField() {
        return Collections.unmodifiableMap(propertyToField);
    }
}
