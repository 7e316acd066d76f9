// Stand-in for Google Maps (not run on the JVM): one element of a stroke pattern.
package com.google.android.gms.maps.model;

public class PatternItem {

    /** Length in pixels; 0 for a dot. */
    final float length;
    /** True for a gap, false for a dot or dash. */
    final boolean gap;

    PatternItem(float length, boolean gap) {
        this.length = length;
        this.gap = gap;
    }
}
