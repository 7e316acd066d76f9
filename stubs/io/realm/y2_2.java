// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.Folder.
package io.realm;


public interface y2_2 {
    void D(String value);
    String F();
    void Q(String value);
    String I();
    void n5(boolean value);
    boolean m5();
    void y4(boolean value);
    boolean E4();
    void r0(boolean value);
    boolean e0();
    void Z0(boolean value);
    boolean R0();
    void n0(long value);
    long R();
}
