// Stand-in for a guarded section of Firebase's data transport (not served; disguised name): work
// that gives a value.
package tasks;

public interface Callback {
    Object evaluate();
}
