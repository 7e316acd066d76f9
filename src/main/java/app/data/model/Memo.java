package app.data.model;

import io.realm.RealmObject;

/**
 * Plain Realm record with no equals override or declared constructor; the implicit no-argument one
 * serves Realm.
 */
public class Memo extends RealmObject {
    public String name;
    public String body;
    public long timestamp;
}
