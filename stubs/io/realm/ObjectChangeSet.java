// Stand-in for Realm (native core can't load on a JVM): the fields a commit changed on one object.
package io.realm;

public interface ObjectChangeSet {
    boolean isDeleted();

    String[] getChangedFields();

    boolean isFieldChanged(String fieldName);
}
