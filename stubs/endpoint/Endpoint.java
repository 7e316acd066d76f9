// Stand-in for a Firebase endpoint holder (not served; disguised name) whose context
// app/callbacks/CallbackDispatcher reads; not used by the app's jobs.
package endpoint;

import android.content.Context;

public class Endpoint {
    /** The app the endpoint belongs to. */
    public static final class App {
        private final Context context;

        public App(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }
    }

    public final App app;

    public Endpoint(App app) {
        this.app = app;
    }
}
