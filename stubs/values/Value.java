// Stand-in for a value type of Firebase components (not served; disguised name).
package values;

public interface Value {
}
