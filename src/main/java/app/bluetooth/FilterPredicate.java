/*
 * Tests one of two conditions chosen by kind: 0 checks the age of a Long millisecond timestamp,
 * and any other value checks whether an AppEntry's size is 0 or 1.
 */
package app.bluetooth;

import app.model2.AppEntry;

import java.util.function.Predicate;

public final class FilterPredicate implements Predicate {
    public static final FilterPredicate EXPIRY = new FilterPredicate(0);
    public static final FilterPredicate FLAG = new FilterPredicate(1);

    public final int kind;

    public FilterPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean test(Object object) {
        switch (kind) {
            case 0:
                // True once the timestamp is at least 30 seconds old
                String tag = ScanController.TAG;
                // Example: a timestamp taken 29,999 ms ago gives false, and one taken 30,000 ms
                // ago gives true.
                return System.currentTimeMillis() - (Long) object >= 30000;

            default:
                return ((AppEntry) object).size == 0 || ((AppEntry) object).size == 1;
        }
    }
}
