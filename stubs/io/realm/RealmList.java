// Stand-in for Realm (native core can't load on a JVM): a list field of a model; once its owner is
// stored, its items are stored objects too.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RealmList<E> extends ArrayList<E> {
    transient RealmStore store;
    transient BaseRealm realm;
    transient Class<?> elementClass;

    public RealmList() {
        super();
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super();
        if (objects == null) {
            throw new IllegalArgumentException("The objects argument cannot be null");
        }
        for (E e : objects) {
            add(e);
        }
    }

    public boolean isManaged() {
        return store != null;
    }

    /**
     * This is always true here, while Realm's managed lists report false once their Realm is
     * closed or their owning object is deleted.
     */
    public boolean isValid() {
        return true;
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(0);
    }

    public E first(E defaultValue) {
        return isEmpty() ? defaultValue : get(0);
    }

    public E last() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(size() - 1);
    }

    public E last(E defaultValue) {
        return isEmpty() ? defaultValue : get(size() - 1);
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> where() {
        if (store == null) {
            throw new UnsupportedOperationException("This method is only available in managed mode.");
        }
        Class<?> clazz = elementClass;
        if (clazz == null && !isEmpty()) {
            clazz = io.realm.internal.Util.getOriginalModelClass(get(0).getClass());
        }
        if (clazz == null || !RealmModel.class.isAssignableFrom(clazz)) {
            throw new UnsupportedOperationException("Only lists of model objects can be queried.");
        }
        return new RealmQuery<>(store.live(realm), (Class<E>) clazz, this);
    }

    public RealmResults<E> sort(String fieldName) {
        return where().sort(fieldName).findAll();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    public Number max(String fieldName) {
        return where().max(fieldName);
    }

    public Number min(String fieldName) {
        return where().min(fieldName);
    }

    public Number sum(String fieldName) {
        return where().sum(fieldName);
    }

    public double average(String fieldName) {
        return where().average(fieldName);
    }

    @SuppressWarnings("unchecked")
    public boolean deleteAllFromRealm() {
        // An unmanaged list throws IllegalStateException here, while Realm throws
        // UnsupportedOperationException for the same call.
        if (store == null) {
            throw new IllegalStateException("Only managed lists can delete their items from Realm.");
        }
        if (isEmpty()) {
            return false;
        }
        store.delete((Collection<? extends RealmModel>) (List<?>) new ArrayList<>(this));
        return true;
    }

    // Short names under which the app's code calls the same members.
    public RealmQuery<E> q() {
        return where();
    }

    public Number o(String fieldName) {
        return sum(fieldName);
    }

    public void deleteFromRealm(int location) {
        ((RealmObject) get(location)).deleteFromRealm();
    }
}
