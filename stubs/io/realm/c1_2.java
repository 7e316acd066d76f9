// Stand-in for Realm (native core can't load on a JVM): the name under which the first commit's
// model classes extend RealmObject. It adds nothing to RealmObject.
package io.realm;

public abstract class c1_2 extends RealmObject {
}
