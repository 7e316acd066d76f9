// Stand-in for the SQLite event store of Firebase's data transport (not served; disguised name):
// a clock and the work run on its database.
package store;

public class SqliteStore {
    public interface Transaction {
        Object execute(Object db);
    }

    public interface Clock {
        long now();
    }

    public Clock clock = System::currentTimeMillis;

    /** Work on the rows of a cursor. */
    public interface StoreCallback {
        Object apply(Object rows);
    }

    public static final logging.SqlLogger LOG = new logging.SqlLogger("SQLiteEventStore");

    public static final transport.Encoding DEFAULT_ENCODING = new transport.Encoding("proto");

    /** Events dropped so far, as "id reason name". */
    public final java.util.List<String> dropped = new java.util.ArrayList<>();

    public void markDropped(long id, events.DropRecord.Reason reason, String name) {
        dropped.add(id + " " + reason + " " + name);
    }
}
