// Stand-in for an unknown marker interface (disguised name) that app/util/NoOpImpl.kt extends; it declares nothing.
package app.util;

public interface Marker {
}
