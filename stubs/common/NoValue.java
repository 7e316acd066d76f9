// Stand-in for the Algolia Kotlin client (not on the class path; disguised name): "no value", as a function result.
package common;

public final class NoValue {

    public static final NoValue INSTANCE = new NoValue();

    private NoValue() {
    }

    @Override
    public String toString() {
        return "NoValue";
    }
}
