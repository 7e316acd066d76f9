/*
 * Holds one feed entry as plain fields with getters and setters, marked with the Parceler @Parcel
 * annotation so FeedModel$$Parcelable can copy it across a Parcel. The class keeps no rules of its
 * own. Setters store values unchecked, and the list getters hand back the stored list itself, so a
 * change made by one caller is seen by every holder of the model.
 */
package com.nortalia.android.models;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class FeedModel {
    /**
     * Candidate values for the type field; setType does not limit type to them.
     */
    public static final long TYPE_ACTIVITY = 1;
    public static final long TYPE_POST = 2;
    public static final long TYPE_TRAINING = 3;
    public static final long TYPE_PLAN = 4;
    public static final long TYPE_ROUTE = 5;

    private long activityType;
    private long chronoTime;
    /**
     * Not part of the parcel record, so a model read back from a parcel has null here, as it does
     * for likes.
     */
    private List<String> cppList;
    private double distance;
    private String ghostActivityUUID;
    private boolean hasLocationData;
    private String importedFromActivityUUID;
    private String importedFromUserID;
    private boolean isIndoor;
    private boolean isManual;
    private List<String> likes;
    private String name;
    private long privacy;
    private long privacyMap;
    private String routeUUID;
    /**
     * Starts as an empty list, so a new model returns a non-null list here until a setter or the
     * parcel reader stores null.
     */
    private List<String> runWithUserIDList = new ArrayList<>();
    private long startTimestamp;
    private long timestamp;
    private String trainingUUID;
    private long type;
    private String userId;
    private String uuid;
    /**
     * Not written to the parcel either, so a model read back from a parcel has 0 here.
     */
    private long cCount;

    // Getter Methods

    public long getActivityType() {
        return activityType;
    }

    public long getChronoTime() {
        return chronoTime;
    }

    public List<String> getCppList() {
        return cppList;
    }

    public double getDistance() {
        return distance;
    }

    public String getGhostActivityUUID() {
        return ghostActivityUUID;
    }

    public boolean hasLocationData() {
        return hasLocationData;
    }

    public String getImportedFromActivityUUID() {
        return importedFromActivityUUID;
    }

    public String getImportedFromUserID() {
        return importedFromUserID;
    }

    public boolean isIndoor() {
        return isIndoor;
    }

    public boolean isManual() {
        return isManual;
    }

    public List<String> getLikes() {
        return likes;
    }

    public String getName() {
        return name;
    }

    public long getPrivacy() {
        return privacy;
    }

    public long getPrivacyMap() {
        return privacyMap;
    }

    public String getRouteUUID() {
        return routeUUID;
    }

    /**
     * Returns the live list, not a copy; callers that add to it change this model.
     */
    public List<String> getRunWithUserIDList() {
        return runWithUserIDList;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTrainingUUID() {
        return trainingUUID;
    }

    public long getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUuid() {
        return uuid;
    }

    public long getcCount() {
        return cCount;
    }

    // Setter Methods

    public void setActivityType(long activityType) {
        this.activityType = activityType;
    }

    public void setChronoTime(long chronoTime) {
        this.chronoTime = chronoTime;
    }

    public void setCppList(List<String> cppList) {
        this.cppList = cppList;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setGhostActivityUUID(String ghostActivityUUID) {
        this.ghostActivityUUID = ghostActivityUUID;
    }

    public void setHasLocationData(boolean hasLocationData) {
        this.hasLocationData = hasLocationData;
    }

    public void setImportedFromActivityUUID(String importedFromActivityUUID) {
        this.importedFromActivityUUID = importedFromActivityUUID;
    }

    public void setImportedFromUserID(String importedFromUserID) {
        this.importedFromUserID = importedFromUserID;
    }

    public void setIndoor(boolean indoor) {
        isIndoor = indoor;
    }

    public void setLikes(List<String> likes) {
        this.likes = likes;
    }

    public void setManual(boolean manual) {
        isManual = manual;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrivacy(long privacy) {
        this.privacy = privacy;
    }

    public void setPrivacyMap(long privacyMap) {
        this.privacyMap = privacyMap;
    }

    public void setRouteUUID(String routeUUID) {
        this.routeUUID = routeUUID;
    }

    /**
     * Stores the reference as given, including null; after that the getter returns null and the
     * parcel writes length -1.
     */
    public void setRunWithUserIDList(List<String> runWithUserIDList) {
        this.runWithUserIDList = runWithUserIDList;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTrainingUUID(String trainingUUID) {
        this.trainingUUID = trainingUUID;
    }

    public void setType(long type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setcCount(long cCount) {
        this.cCount = cCount;
    }
}
