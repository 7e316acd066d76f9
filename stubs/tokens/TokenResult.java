// Stand-in for Firebase App Check's token result (not served; disguised name) that the merged callbacks/TaggedCallback names; not used by the app's jobs.
package tokens;

public interface TokenResult {
    /** The failure of the token request, or null. */
    Exception error();

    String token();
}
