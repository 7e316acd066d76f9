// Stand-in for the data transport store's log tag holder (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 reads; not used by the app's jobs.
package logging;

public final class SqlLogger {
    public final String tag;

    public SqlLogger(String tag) {
        this.tag = tag;
    }
}
