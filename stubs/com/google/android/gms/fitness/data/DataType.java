// Stand-in for Google Fit (play-services-fitness, not served): data types by name. The app's own
// code also names types by short names that its build gave them (E, F, J ... v0); which Fit type
// each short name is cannot be told from the code except where the code uses it (N heart rate, P
// location, l0 distance, p0 heart-rate summary), so the others are kept as distinct placeholder
// types under those names.
package com.google.android.gms.fitness.data;

public final class DataType {

    public static final DataType TYPE_STEP_COUNT_CUMULATIVE = new DataType("com.google.step_count.cumulative");
    public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm");
    public static final DataType TYPE_LOCATION_SAMPLE = new DataType("com.google.location.sample");
    public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta");
    public static final DataType AGGREGATE_HEART_RATE_SUMMARY = new DataType("com.google.heart_rate.summary");

    public static final DataType N = TYPE_HEART_RATE_BPM;
    public static final DataType P = TYPE_LOCATION_SAMPLE;
    public static final DataType l0 = TYPE_DISTANCE_DELTA;
    public static final DataType p0 = AGGREGATE_HEART_RATE_SUMMARY;

    public static final DataType E = placeholder("E");
    public static final DataType F = placeholder("F");
    public static final DataType J = placeholder("J");
    public static final DataType K = placeholder("K");
    public static final DataType L = placeholder("L");
    public static final DataType R = placeholder("R");
    public static final DataType T = placeholder("T");
    public static final DataType U = placeholder("U");
    public static final DataType V = placeholder("V");
    public static final DataType W = placeholder("W");
    public static final DataType X = placeholder("X");
    public static final DataType Y = placeholder("Y");
    public static final DataType Z = placeholder("Z");
    public static final DataType a0 = placeholder("a0");
    public static final DataType d0 = placeholder("d0");
    public static final DataType e0 = placeholder("e0");
    public static final DataType f0 = placeholder("f0");
    public static final DataType i0 = placeholder("i0");
    public static final DataType j0 = placeholder("j0");
    public static final DataType k0 = placeholder("k0");
    public static final DataType m0 = placeholder("m0");
    public static final DataType n0 = placeholder("n0");
    public static final DataType o0 = placeholder("o0");
    public static final DataType q0 = placeholder("q0");
    public static final DataType r0 = placeholder("r0");
    public static final DataType s0 = placeholder("s0");
    public static final DataType t0 = placeholder("t0");
    public static final DataType u0 = placeholder("u0");
    public static final DataType v0 = placeholder("v0");

    private final String name;

    private DataType(String name) {
        this.name = name;
    }

    private static DataType placeholder(String shortName) {
        return new DataType("com.nortalia.android.fit_type." + shortName);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "DataType{" + name + "}";
    }
}
