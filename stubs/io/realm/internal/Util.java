// Stand-in for Realm (native core can't load on a JVM): class helpers.
package io.realm.internal;

import io.realm.RealmModel;

public final class Util {
    private Util() {
    }

    /** The model class of an object's class: a managed proxy's superclass, else the class itself. */
    @SuppressWarnings("unchecked")
    public static Class<? extends RealmModel> getOriginalModelClass(Class<?> clazz) {
        if (RealmObjectProxy.class.isAssignableFrom(clazz) && clazz.getSuperclass() != null) {
            return (Class<? extends RealmModel>) clazz.getSuperclass();
        }
        return (Class<? extends RealmModel>) clazz;
    }
}
