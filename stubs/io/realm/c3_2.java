// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.Post.
package io.realm;

import app.data.model.Comment;

public interface c3_2 {
    void k4(boolean value);
    boolean T2();
    void c0(boolean value);
    boolean l0();
    void b(String value);
    String a();
    void A(long value);
    long B();
    void d(String value);
    String c();
    void Y1(long value);
    long t2();
    void O(String value);
    String X();
    void e(boolean value);
    boolean h();
    void t(long value);
    long s();
    void k(String value);
    String p();
    void j(boolean value);
    boolean g();
    void m(long value);
    long l();
    void n(long value);
    long o();
    void u(long value);
    long v();
    void j0(long value);
    long V();
    void q(long value);
    long x();
    void c3(RealmList<Comment> value);
    RealmList<Comment> P0();
}
