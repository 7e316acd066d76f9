// Stand-in for Firebase Auth's internal provider interface (not served; disguised name) that
// app/callbacks/CallbackDispatcher2 stores; not used by the app's jobs.
package authapi;

public interface InternalAuth {
}
