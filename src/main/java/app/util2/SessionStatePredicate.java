/*
 * Accepts an AppEntry whose size is 0 or 2 and rejects other sizes; input that is not an AppEntry
 * makes the cast throw.
 */
package app.util2;

import app.model2.AppEntry;

import java.util.function.Predicate;

public final class SessionStatePredicate implements Predicate {
    public static final SessionStatePredicate INSTANCE = new SessionStatePredicate();

    @Override
    public final boolean test(Object obj) {
        long value = ((AppEntry) obj).size;
        return value == 0 || value == 2;
    }
}
