// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.Attachment.
package io.realm;


public interface a3_2 {
    void b(String value);
    String a();
    void d(String value);
    String c();
    void t(long value);
    long s();
}
