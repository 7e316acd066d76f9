// Stand-in for Google Maps (not run on the JVM): a dot in a stroke pattern.
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {

    public Dot() {
        super(0f, false);
    }
}
