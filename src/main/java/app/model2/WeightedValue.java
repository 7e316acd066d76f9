/*
 * Pairs a double weight with a Profile held as its source.
 */
package app.model2;

import app.data.model.Profile;

public class WeightedValue {
    public double weight;
    public Profile source;
}
