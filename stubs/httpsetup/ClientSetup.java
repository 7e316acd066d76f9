// Stand-in for the Algolia Kotlin client (not on the class path; disguised name): the settings of the HTTP client. The stand-in makes no HTTP calls, so there are none.
package httpsetup;

public class ClientSetup<T> {
}
