// Stand-in for Cloud Firestore's Filter (not served): a condition on a document's fields.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class Filter {

    Filter() {
    }

    abstract boolean matches(String documentId, Map<String, Object> data);

    // The field whose presence an inequality needs, or null.
    FieldPath inequalityField() {
        return null;
    }

    interface Test {
        boolean test(Object fieldValue, Object operand);
    }

    static Filter field(final FieldPath path, final Object operand, final boolean inequality, final Test test) {
        final Object value = operand instanceof List ? Values.encodeList((List<?>) operand) : Values.encode(operand);
        return new Filter() {
            @Override
            boolean matches(String documentId, Map<String, Object> data) {
                Object fieldValue;
                if (path.isDocumentId()) {
                    fieldValue = documentId;
                } else if (Values.hasField(data, path)) {
                    fieldValue = Values.getField(data, path);
                } else {
                    return false;
                }
                Object expected = value;
                if (path.isDocumentId() && value instanceof DocumentReference) {
                    expected = ((DocumentReference) value).getId();
                }
                return test.test(fieldValue, expected);
            }

            @Override
            FieldPath inequalityField() {
                return inequality ? path : null;
            }
        };
    }

    private static boolean sameType(Object a, Object b) {
        return (a instanceof Number && b instanceof Number) || (a != null && b != null && a.getClass() == b.getClass());
    }

    public static Filter equalTo(String field, Object value) {
        return equalTo(FieldPath.fromDotSeparatedPath(field), value);
    }

    public static Filter equalTo(FieldPath fieldPath, Object value) {
        return field(fieldPath, value, false, Values::equal);
    }

    public static Filter notEqualTo(String field, Object value) {
        return field(FieldPath.fromDotSeparatedPath(field), value, true, (a, b) -> a != null && !Values.equal(a, b));
    }

    public static Filter lessThan(String field, Object value) {
        return field(FieldPath.fromDotSeparatedPath(field), value, true, (a, b) -> sameType(a, b) && Values.compare(a, b) < 0);
    }

    public static Filter lessThanOrEqualTo(String field, Object value) {
        return field(FieldPath.fromDotSeparatedPath(field), value, true, (a, b) -> sameType(a, b) && Values.compare(a, b) <= 0);
    }

    public static Filter greaterThan(String field, Object value) {
        return field(FieldPath.fromDotSeparatedPath(field), value, true, (a, b) -> sameType(a, b) && Values.compare(a, b) > 0);
    }

    public static Filter greaterThanOrEqualTo(String field, Object value) {
        return field(FieldPath.fromDotSeparatedPath(field), value, true, (a, b) -> sameType(a, b) && Values.compare(a, b) >= 0);
    }

    public static Filter arrayContains(String field, Object value) {
        return arrayContains(FieldPath.fromDotSeparatedPath(field), value);
    }

    public static Filter arrayContains(FieldPath fieldPath, Object value) {
        return field(fieldPath, value, false, (a, b) -> a instanceof List && ((List<?>) a).contains(b));
    }

    /**
     * The list is not checked here, so an empty list matches nothing, while Firestore rejects an
     * empty list for an in filter when it is added to a query.
     */
    public static Filter inArray(String field, List<?> values) {
        return field(FieldPath.fromDotSeparatedPath(field), values, false, (a, b) -> {
            for (Object candidate : (List<?>) b) {
                if (Values.equal(a, candidate)) {
                    return true;
                }
            }
            return false;
        });
    }

    public static Filter and(final Filter... filters) {
        return new Filter() {
            @Override
            boolean matches(String documentId, Map<String, Object> data) {
                for (Filter filter : filters) {
                    if (!filter.matches(documentId, data)) {
                        return false;
                    }
                }
                return true;
            }
        };
    }

    public static Filter or(final Filter... filters) {
        final List<Filter> list = Arrays.asList(filters);
        return new Filter() {
            @Override
            boolean matches(String documentId, Map<String, Object> data) {
                for (Filter filter : list) {
                    if (filter.matches(documentId, data)) {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
