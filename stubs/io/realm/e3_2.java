// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.Comment.
package io.realm;

import app.data.model.GeoPoint2;

public interface e3_2 {
    void b(String value);
    String a();
    void t4(RealmList<GeoPoint2> value);
    RealmList<GeoPoint2> g1();
    void Y3(long value);
    long o6();
}
