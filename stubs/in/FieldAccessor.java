// Stand-in for Parceler's runtime field injection helper, under the name and members that the generated FeedModel$$Parcelable uses.
package in;

import org.parceler.ParcelerRuntimeException;

import java.lang.reflect.Field;

/** Reads and writes a declared field by name through reflection, private fields included. */
public final class FieldAccessor {

    private FieldAccessor() {
    }

    public static Object get(Class<?> type, Object target, String name) {
        try {
            return field(type, name).get(target);
        } catch (ReflectiveOperationException e) {
            throw new ParcelerRuntimeException("Unable to read field " + name, e);
        }
    }

    public static void set(Class<?> type, Object target, String name, Object value) {
        try {
            field(type, name).set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new ParcelerRuntimeException("Unable to write field " + name, e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
