// Stand-in for a library callback type (not served; disguised name) that the merged callbacks/TaggedCallback declares; it has no members the app calls.
package streams;

public interface Transform {
}
