// Stand-in for Realm (native core can't load on a JVM): the stored fields of one model class, found by
// reflection, with the stored property names from the module's schema list (ModuleMediator).
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ClassSchema {
    private static final Map<Class<?>, ClassSchema> CACHE = new HashMap<>();
    private static ModuleMediator mediator;

    final Class<? extends RealmModel> modelClass;
    final String className;
    final Field[] fields;
    final String[] propertyNames;
    final Map<String, Field> byName = new LinkedHashMap<>();
    final Accessor primaryKey;
    final boolean hasProxy;
    private final Map<String, String> aliases = new HashMap<>();
    private final Map<String, Accessor> accessors = new HashMap<>();

    /**
     * Reads and writes one stored property: a Java field, or where the model keeps the property
     * under another field name, the model's getter and setter for it.
     */
    static final class Accessor {
        final Field field;
        final Method getter;
        final Method setter;

        Accessor(Field field, Method getter, Method setter) {
            this.field = field;
            this.getter = getter;
            this.setter = setter;
        }

        Class<?> type() {
            return field != null ? field.getType() : getter.getReturnType();
        }

        Object get(Object target) {
            if (field != null) {
                return ClassSchema.get(field, target);
            }
            try {
                return getter.invoke(target);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        void set(Object target, Object value) {
            if (field != null) {
                ClassSchema.set(field, target, value);
                return;
            }
            if (setter == null) {
                throw new IllegalArgumentException("No setter for " + getter.getName());
            }
            try {
                setter.invoke(target, value);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private ClassSchema(Class<? extends RealmModel> modelClass) {
        this.modelClass = modelClass;
        ModuleMediator m = mediator();
        this.hasProxy = m.getModelClasses().contains(modelClass);
        OsObjectSchemaInfo info = hasProxy ? m.getExpectedObjectSchemaInfoMap().get(modelClass) : null;
        this.className = info != null ? info.getClassName() : modelClass.getSimpleName();

        List<Field> found = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || f.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                f.setAccessible(true);
                found.add(f);
            }
        }
        fields = found.toArray(new Field[0]);
        propertyNames = new String[fields.length];
        Map<String, String> fieldToProperty = new HashMap<>();
        if (info != null) {
            aliases.putAll(info.getPropertyToField());
            for (Map.Entry<String, String> e : info.getPropertyToField().entrySet()) {
                fieldToProperty.put(e.getValue(), e.getKey());
            }
        }
        Field pk = null;
        for (int i = 0; i < fields.length; i++) {
            String javaName = fields[i].getName();
            String property = fieldToProperty.getOrDefault(javaName, javaName);
            propertyNames[i] = property;
            byName.put(javaName, fields[i]);
            // With more than one @PrimaryKey field, the last one found becomes the key, unlike
            // Realm, whose annotation processor rejects such a class when it is compiled.
            if (fields[i].isAnnotationPresent(PrimaryKey.class)) {
                pk = fields[i];
            }
        }
        for (int i = 0; i < fields.length; i++) {
            byName.put(propertyNames[i], fields[i]);
        }
        Accessor pkAccessor = pk != null ? new Accessor(pk, null, null) : null;
        if (pkAccessor == null && info != null && info.getPrimaryKey() != null) {
            pkAccessor = findAccessor(info.getPrimaryKey());
        }
        this.primaryKey = pkAccessor;
    }

    static synchronized ModuleMediator mediator() {
        if (mediator == null) {
            mediator = new ModuleMediator();
        }
        return mediator;
    }

    static synchronized ClassSchema of(Class<?> clazz) {
        Class<? extends RealmModel> model = Util.getOriginalModelClass(clazz);
        ClassSchema schema = CACHE.get(model);
        if (schema == null) {
            schema = new ClassSchema(model);
            CACHE.put(model, schema);
        }
        return schema;
    }

    static Set<Class<? extends RealmModel>> allModelClasses() {
        return mediator().getModelClasses();
    }

    /** The accessor of a stored property, by its stored name or Java field name. */
    synchronized Accessor accessor(String name) {
        Accessor a = accessors.get(name);
        if (a == null) {
            a = findAccessor(name);
            if (a == null) {
                throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + className + "'.");
            }
            accessors.put(name, a);
        }
        return a;
    }

    private Accessor findAccessor(String name) {
        List<String> candidates = new ArrayList<>();
        candidates.add(name);
        String alias = aliases.get(name);
        if (alias != null) {
            for (String c : alias.split("\\|")) {
                if (!candidates.contains(c)) {
                    candidates.add(c);
                }
            }
        }
        List<Method> getters = new ArrayList<>();
        List<Method> setters = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.isSynthetic() || m.isBridge()) {
                    continue;
                }
                if (m.getParameterCount() == 0 && m.getReturnType() != void.class) {
                    getters.add(m);
                } else if (m.getParameterCount() == 1 && m.getName().startsWith("set")) {
                    setters.add(m);
                }
            }
        }
        // The second pass matches names ignoring case, against fields and getters alike, so a name
        // with the wrong case resolves here, unlike Realm, whose property names are case sensitive
        // and which throws IllegalArgumentException for an unknown field.
        for (boolean ignoreCase : new boolean[] {false, true}) {
            for (String c : candidates) {
                if (!ignoreCase && byName.get(c) != null) {
                    return new Accessor(byName.get(c), null, null);
                }
                if (ignoreCase) {
                    for (Field f : fields) {
                        if (f.getName().equalsIgnoreCase(c)) {
                            return new Accessor(f, null, null);
                        }
                    }
                }
                String bare = c.length() > 2 && c.startsWith("is") && Character.isUpperCase(c.charAt(2)) ? c.substring(2) : c;
                for (Method m : getters) {
                    String n = m.getName();
                    String suffix = n.startsWith("get") ? n.substring(3) : n.startsWith("is") ? n.substring(2) : null;
                    boolean match = ignoreCase
                            ? n.equalsIgnoreCase(c) || (suffix != null && (suffix.equalsIgnoreCase(c) || suffix.equalsIgnoreCase(bare)))
                            : n.equals(c) || (suffix != null && (suffix.equals(capitalize(c)) || suffix.equals(capitalize(bare))));
                    if (match) {
                        String setterSuffix = suffix != null ? suffix : capitalize(n);
                        Method setter = null;
                        for (Method sm : setters) {
                            if (sm.getName().substring(3).equalsIgnoreCase(setterSuffix)) {
                                setter = sm;
                                break;
                            }
                        }
                        m.setAccessible(true);
                        if (setter != null) {
                            setter.setAccessible(true);
                        }
                        return new Accessor(null, m, setter);
                    }
                }
            }
        }
        return null;
    }

    private List<Method> simpleGetters;

    /** The model's getters of plain values, used to name changed properties in change sets. */
    synchronized List<Method> simpleGetters() {
        // Changed properties are named from the model's public getters of plain values, unlike
        // Realm, whose change sets name stored properties: here a computed getter can stand for a
        // property name, and a stored field with no public getter has none.
        if (simpleGetters == null) {
            simpleGetters = new ArrayList<>();
            for (Class<?> c = modelClass; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Method m : c.getDeclaredMethods()) {
                    String n = m.getName();
                    Class<?> t = m.getReturnType();
                    boolean plain = t.isPrimitive() || t == String.class || Number.class.isAssignableFrom(t)
                            || t == Boolean.class || t == java.util.Date.class;
                    if (!Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers()) && !m.isSynthetic()
                            && m.getParameterCount() == 0 && t != void.class && plain
                            && ((n.startsWith("get") && n.length() > 3) || (n.startsWith("is") && n.length() > 2))
                            && !n.equals("hashCode")) {
                        m.setAccessible(true);
                        simpleGetters.add(m);
                    }
                }
            }
        }
        return simpleGetters;
    }

    /** The property names a getter stands for: getFoo gives foo, isFoo gives isFoo and foo. */
    static List<String> getterPropertyNames(Method m) {
        List<String> names = new ArrayList<>();
        String n = m.getName();
        if (n.startsWith("is")) {
            names.add(n);
            names.add(Character.toLowerCase(n.charAt(2)) + n.substring(3));
        } else {
            names.add(Character.toLowerCase(n.charAt(3)) + n.substring(4));
        }
        return names;
    }

    static Object invokeQuietly(Method m, Object target) {
        try {
            return m.invoke(target);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    String propertyName(Field f) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].equals(f)) {
                return propertyNames[i];
            }
        }
        return f.getName();
    }

    static Object get(Field f, Object target) {
        try {
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object target, Object value) {
        try {
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    Object primaryKeyOf(Object obj) {
        return primaryKey == null ? null : primaryKey.get(obj);
    }

    /** A new object of the model class; a managed one is the module's proxy class where it has one. */
    @SuppressWarnings("unchecked")
    <E extends RealmModel> E newInstance(BaseRealm realm, boolean managed) {
        if (managed && hasProxy) {
            return (E) mediator().newInstance(modelClass, realm, null, null, false, java.util.Collections.emptyList());
        }
        try {
            java.lang.reflect.Constructor<? extends RealmModel> c = modelClass.getDeclaredConstructor();
            c.setAccessible(true);
            return (E) c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + modelClass, e);
        }
    }

    static boolean isModel(Object value) {
        return value instanceof RealmModel;
    }
}
