// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.GeoPoint2.
package io.realm;


public interface g3_2 {
    void b(String value);
    String a();
    void E6(long value);
    long O4();
    void b1(double value);
    double S4();
    void U2(double value);
    double q1();
}
