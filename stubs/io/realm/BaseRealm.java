// Stand-in for Realm (native core can't load on a JVM): what Realm and DynamicRealm share - the
// configuration, the in-memory store, transactions, listeners and closing.
package io.realm;

import android.content.Context;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;

import java.io.Closeable;
import java.util.List;

public abstract class BaseRealm implements Closeable {
    public static volatile Context applicationContext;

    /** Handed to a proxy while the mediator constructs it. */
    public static final ThreadLocal<RealmObjectContext> objectContext = ThreadLocal.withInitial(RealmObjectContext::new);

    protected final RealmConfiguration configuration;
    final RealmStore store;
    private volatile boolean closed;

    BaseRealm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.open(configuration.getPath());
        store.openRealms.add(this);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public String getPath() {
        return configuration.getPath();
    }

    public long getVersion() {
        return store.schemaVersion;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        closed = true;
        store.openRealms.remove(this);
        // Realm counts the instances open on a file: a transaction ends with the last of them.
        if (store.isInTransaction() && store.openRealms.isEmpty()) {
            store.cancel();
        }
        store.realmListeners.removeIf(l -> l.owner == this);
        store.resultsListeners.removeIf(l -> l.owner == this);
    }

    /**
     * Checks only that the instance has not been closed, unlike Realm, whose check also throws
     * IllegalStateException when the instance is used from a thread other than the one that opened
     * it.
     */
    public void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    public void beginTransaction() {
        checkIfValid();
        store.begin();
    }

    public void commitTransaction() {
        checkIfValid();
        store.commit(this instanceof Realm ? (Realm) this : null);
    }

    public void cancelTransaction() {
        checkIfValid();
        store.cancel();
    }

    public boolean isInTransaction() {
        return !closed && store.isInTransaction();
    }

    /**
     * Only checks that the instance is open, unlike Realm, whose refresh also moves the instance
     * to the latest version and delivers pending change notifications.
     */
    public void refresh() {
        checkIfValid();
    }

    public boolean isEmpty() {
        for (Class<?> c : store.classes()) {
            if (!store.table(c).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    // Short names under which the app's code calls the same members.
    public void a() {
        beginTransaction();
    }

    public void i() {
        commitTransaction();
    }

    public void b() {
        cancelTransaction();
    }

    public void d() {
        checkIfValid();
    }

    /** The realm, row and column info of the proxy being constructed on this thread. */
    public static final class RealmObjectContext {
        private BaseRealm realm;
        private Row row;
        private ColumnInfo columnInfo;
        private boolean acceptDefaultValue;
        private List<String> excludeFields;

        public void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
            this.realm = realm;
            this.row = row;
            this.columnInfo = columnInfo;
            this.acceptDefaultValue = acceptDefaultValue;
            this.excludeFields = excludeFields;
        }

        public BaseRealm getRealm() {
            return realm;
        }

        public Row getRow() {
            return row;
        }

        public ColumnInfo getColumnInfo() {
            return columnInfo;
        }

        public boolean getAcceptDefaultValue() {
            return acceptDefaultValue;
        }

        public List<String> getExcludeFields() {
            return excludeFields;
        }

        public void clear() {
            realm = null;
            row = null;
            columnInfo = null;
            acceptDefaultValue = false;
            excludeFields = null;
        }
    }
}
