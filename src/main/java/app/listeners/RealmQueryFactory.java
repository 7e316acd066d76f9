package app.listeners;

import io.realm.RealmQuery;

public final class RealmQueryFactory {

    public static RealmQuery createQuery(
            io.realm.Realm callerRealmInstance,
            io.realm.Realm realm,
            Class clazz) {

        // d() is called on the caller's instance before the query is built on the other realm.
        callerRealmInstance.d();

        return new RealmQuery<>(realm, clazz);
    }

    /**
     * Returns the name of the given search mode.
     * @param searchMode search mode
     * @return name of the mode, or "null" for an unknown mode
     */
    public static String describeMode(int searchMode) {
        // Codes other than 1 and 2 give the literal text "null", not a null reference.
        if (searchMode == 1) {
            return "AsYouType";
        } else if(searchMode == 2) {
            return "OnSubmit";
        } else {
            return "null";
        }
    }

    // Names under which callers in other files call the same members.
    public static RealmQuery create(io.realm.Realm callerRealmInstance, io.realm.Realm realm, Class clazz) {
        return RealmQueryFactory.createQuery(callerRealmInstance, realm, clazz);
    }

    public static RealmQuery where(io.realm.Realm callerRealmInstance, io.realm.Realm realm, Class clazz) {
        return RealmQueryFactory.createQuery(callerRealmInstance, realm, clazz);
    }
}
