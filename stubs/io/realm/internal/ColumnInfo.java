// Stand-in for Realm (native core can't load on a JVM): the stored columns of one class.
package io.realm.internal;

public class ColumnInfo {
    protected final OsObjectSchemaInfo objectSchemaInfo;

    protected ColumnInfo(OsSchemaInfo schemaInfo, String className) {
        this.objectSchemaInfo = schemaInfo == null ? null : schemaInfo.getObjectSchemaInfo(className);
    }

    public OsObjectSchemaInfo getObjectSchemaInfo() {
        return objectSchemaInfo;
    }
}
