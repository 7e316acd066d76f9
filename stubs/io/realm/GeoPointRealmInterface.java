// Stand-in for Realm (native core can't load on a JVM): the generated accessor interface of app.data.model.GeoPoint.
package io.realm;


public interface GeoPointRealmInterface {
    double getLatitude();
    double getLongitude();
    void setLongitude(double longitude);
    void setLatitude(double latitude);
}
