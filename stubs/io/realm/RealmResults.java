// Stand-in for Realm (native core can't load on a JVM): the live result of a query; it re-runs the query
// whenever the store has changed since it last looked.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> {
    private final BaseRealm realm;
    private final RealmQuery<E> query;
    private List<E> items;
    private long evaluatedVersion = -1;

    RealmResults(BaseRealm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    private synchronized List<E> items() {
        long v = realm != null ? realm.store.version() : 0;
        if (items == null || v != evaluatedVersion || (realm != null && realm.store.isInTransaction())) {
            items = query.evaluate();
            evaluatedVersion = v;
        }
        return items;
    }

    @SuppressWarnings("unchecked")
    List<RealmObject> currentObjects() {
        return new ArrayList<>((List<RealmObject>) (List<?>) items());
    }

    @Override
    public E get(int location) {
        return items().get(location);
    }

    @Override
    public int size() {
        return items().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(new ArrayList<>(items())).iterator();
    }

    public boolean isValid() {
        return realm == null || !realm.isClosed();
    }

    public boolean isManaged() {
        return true;
    }

    public Realm getRealm() {
        return realm instanceof Realm ? (Realm) realm : null;
    }

    public E first() {
        List<E> list = items();
        if (list.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return list.get(0);
    }

    public E first(E defaultValue) {
        List<E> list = items();
        return list.isEmpty() ? defaultValue : list.get(0);
    }

    public E last() {
        List<E> list = items();
        if (list.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return list.get(list.size() - 1);
    }

    public E last(E defaultValue) {
        List<E> list = items();
        return list.isEmpty() ? defaultValue : list.get(list.size() - 1);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, query.clazz, this);
    }

    public RealmResults<E> sort(String fieldName) {
        return where().sort(fieldName).findAll();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        return where().sort(fieldNames, sortOrders).findAll();
    }

    public Number max(String fieldName) {
        return Aggregates.max(query, items(), fieldName);
    }

    public Number min(String fieldName) {
        return Aggregates.min(query, items(), fieldName);
    }

    public Number sum(String fieldName) {
        return Aggregates.sum(query, items(), fieldName);
    }

    public double average(String fieldName) {
        return Aggregates.average(query, items(), fieldName);
    }

    @SuppressWarnings("unchecked")
    public boolean deleteAllFromRealm() {
        List<E> list = items();
        if (list.isEmpty()) {
            return false;
        }
        realm.store.delete((List<RealmModel>) (List<?>) new ArrayList<>(list));
        return true;
    }

    public void deleteFromRealm(int location) {
        ((RealmObject) items().get(location)).deleteFromRealm();
    }

    /** Sets one field on every object in the results; only inside a write transaction. */
    public void setString(String fieldName, String value) {
        setValue(fieldName, value);
    }

    public void setLong(String fieldName, long value) {
        setValue(fieldName, value);
    }

    private void setValue(String fieldName, Object value) {
        realm.checkIfValid();
        realm.store.checkInTransaction();
        ClassSchema.Accessor f = query.fieldOf(fieldName);
        for (E e : new ArrayList<>(items())) {
            Object v = value;
            if (v instanceof Long && (f.type() == int.class || f.type() == Integer.class)) {
                v = ((Long) v).intValue();
            }
            f.set(e, v);
        }
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkIfValid();
        // This stub adds the listener on any thread, and one added on a thread without a looper is
        // called in place by the committing thread. Realm instead throws IllegalStateException
        // when a listener is added on a thread without a looper.
        RealmStore.Listener l = new RealmStore.Listener(this, listener, realm);
        l.lastResults = currentObjects();
        realm.store.resultsListeners.add(l);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // In this stub a null listener just matches nothing, and a closed Realm is not checked.
        // Realm instead throws IllegalArgumentException for a null listener and
        // IllegalStateException once the Realm is closed.
        realm.store.resultsListeners.removeIf(l -> l.target == this && l.listener == listener);
    }

    public void removeAllChangeListeners() {
        realm.store.resultsListeners.removeIf(l -> l.target == this);
    }

    // Short names under which the app's code calls the same members.
    public RealmQuery<E> r() {
        return where();
    }

    public Number h(String fieldName) {
        return sum(fieldName);
    }

    public void q(String fieldName, long value) {
        setLong(fieldName, value);
    }

    @SuppressWarnings("unchecked")
    void deliver(Object listener) {
        ((RealmChangeListener<RealmResults<E>>) listener).onChange(this);
    }
}
