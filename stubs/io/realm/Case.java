// Stand-in for Realm (native core can't load on a JVM): string comparison mode.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
