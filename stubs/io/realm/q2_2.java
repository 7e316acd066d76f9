// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.WorkoutSession.
package io.realm;

import app.data.model.Mark;
import app.data.model.Placement;
import app.data.model.TimeRange;
import app.data.model.Viewport;

public interface q2_2 {
    void E(long value);
    long g0();
    void Z(long value);
    long m0();
    void t(long value);
    long s();
    void d0(RealmList<Viewport> value);
    RealmList<Viewport> K();
    void S2(RealmList<Placement> value);
    RealmList<Placement> s2();
    void h4(RealmList<TimeRange> value);
    RealmList<TimeRange> q3();
    void B0(RealmList<Long> value);
    RealmList<Long> O2();
    void V5(boolean value);
    boolean H5();
    void u3(RealmList<Mark> value);
    RealmList<Mark> Q6();
}
