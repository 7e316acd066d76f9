// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.Card.
package io.realm;


public interface w2_2 {
    void D(String value);
    String F();
    void Q(String value);
    String I();
    void I3(String value);
    String s0();
    void d(String value);
    String c();
    void n0(long value);
    long R();
    void r5(long value);
    long p5();
    void g2(long value);
    long R4();
    void r0(boolean value);
    boolean e0();
    void U4(long value);
    long i2();
}
