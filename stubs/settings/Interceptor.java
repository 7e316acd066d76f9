// Stand-in for the Algolia Kotlin client (not on the class path; disguised name): a hook on outgoing requests; the stand-in sends none.
package settings;

public interface Interceptor {
}
