// Stand-in for a value provider of Firebase components (not served; disguised name).
package deferred;

public interface Result {
    Object get();
}
