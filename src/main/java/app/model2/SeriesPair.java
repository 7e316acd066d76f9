/*
 * Holds one Album and one SyncRecord together as the primary and secondary series.
 */
package app.model2;

import app.data.model.Album;
import app.data.model.SyncRecord;

public class SeriesPair {
    public SyncRecord secondarySeries;
    public Album primarySeries;
}
