// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.Mark.
package io.realm;


public interface u2_2 {
    void i(long value);
    long f();
    void r2(long value);
    long B2();
}
