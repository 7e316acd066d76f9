/*
 * Enumerates five naming policies: none, identity and three case styles.
 */
package app.naming;

public enum NamingPolicy {
    NO_POLICY,

    IDENTITY,

    CAMEL_CASE,

    PASCAL_CASE,

    LOWER_CASE_WITH_UNDERSCORES;
}
