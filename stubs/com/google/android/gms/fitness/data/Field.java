// Stand-in for Google Fit (play-services-fitness, not served): the fields that the app writes.
package com.google.android.gms.fitness.data;

/**
 * Defines the fields the app writes, each a name with a float format, and short aliases that are
 * the same objects.
 */
public final class Field {

    public static final int FORMAT_INT32 = 1;
    public static final int FORMAT_FLOAT = 2;

    public static final Field FIELD_LATITUDE = new Field("latitude", FORMAT_FLOAT);
    public static final Field FIELD_LONGITUDE = new Field("longitude", FORMAT_FLOAT);
    public static final Field FIELD_ACCURACY = new Field("accuracy", FORMAT_FLOAT);
    public static final Field FIELD_BPM = new Field("bpm", FORMAT_FLOAT);
    public static final Field FIELD_AVERAGE = new Field("average", FORMAT_FLOAT);
    public static final Field FIELD_MIN = new Field("min", FORMAT_FLOAT);
    public static final Field FIELD_MAX = new Field("max", FORMAT_FLOAT);
    public static final Field FIELD_DISTANCE = new Field("distance", FORMAT_FLOAT);
    // The same fields under the short names that the app's code reads.
    public static final Field K = FIELD_LATITUDE;
    public static final Field L = FIELD_LONGITUDE;
    public static final Field M = FIELD_ACCURACY;
    public static final Field I = FIELD_BPM;
    public static final Field i0 = FIELD_AVERAGE;
    public static final Field k0 = FIELD_MIN;
    public static final Field j0 = FIELD_MAX;
    public static final Field O = FIELD_DISTANCE;

    private final String name;
    private final int format;

    private Field(String name, int format) {
        this.name = name;
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public int getFormat() {
        return format;
    }
}
