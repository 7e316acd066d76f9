/*
 * Holds a Mapping and an Object array of entries as public fields.
 */
package app.model;

import mapping.Mapping;

public class ValueBag implements ValueHolder {
    public Mapping lookup;
    public Object[] entries;
}
