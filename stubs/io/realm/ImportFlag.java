// Stand-in for Realm (native core can't load on a JVM): copy flags.
package io.realm;

public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}
