// Stand-in for the Algolia Kotlin client (not on the class path; disguised name): whether a request reads or writes.
package settings;

public enum RequestKind {
    Read,
    Write
}
