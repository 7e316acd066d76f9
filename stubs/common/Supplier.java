// Stand-in for Fresco's supplier interface (needs native code; disguised name).
package common;

public interface Supplier<T> {

    T get();
}
