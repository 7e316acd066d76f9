// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.Profile.
package io.realm;


public interface s2_2 {
    void b(String value);
    String a();
    void k(String value);
    String p();
    void W5(double value);
    double B4();
    void j6(long value);
    long X1();
    void j(boolean value);
    boolean g();
    void m(long value);
    long l();
    void n(long value);
    long o();
    void u(long value);
    long v();
    void k6(double value);
    double y6();
}
