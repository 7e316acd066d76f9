// Stand-in for Realm (native core can't load on a JVM): the name under which the first commit's
// model classes test for and call a managed (proxy) copy; io.realm.internal.RealmObjectProxy extends it.
package ok;

public interface j_2 {
    void realm$injectObjectContext();

    default void j3() {
        realm$injectObjectContext();
    }
}
