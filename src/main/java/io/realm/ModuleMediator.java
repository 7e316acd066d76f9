/*
 * Dispatches Realm's per-model operations for a fixed set of 23 model classes, each tied to one
 * paired class and one stored class name. MODEL_CLASSES fixes the set. Every dispatch method walks
 * an equals-based if/else chain over the same classes in the same order and hands the work to the
 * paired class, so adding or removing a model means touching every chain, the schema map and both
 * name-mapping methods together. getSimpleClassNameImpl and getClazzImpl are inverses over the 23
 * stored names. hasPrimaryKeyImpl is the one chain that matches subclasses and returns instead of
 * throwing for an unknown class. The class keeps no instance state, and newInstance alone touches
 * shared state: the BaseRealm object context, which it fills and then clears.
 */
package io.realm;

import io.realm.annotations.RealmModule;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Package-private, so only code in io.realm can name or construct it; it extends
 * RealmProxyMediator and overrides its dispatch hooks with one hand-written branch per model
 * class.
 */
@RealmModule
class ModuleMediator extends RealmProxyMediator {

    /**
     * Shared, read-only view of the 23 model classes. getModelClasses hands out this same instance
     * on each call, and any add or remove through it throws UnsupportedOperationException because
     * of the unmodifiableSet wrapper.
     */
    public static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // An initial capacity of 23 gives the backing HashMap a 32-slot table with a resize
        // threshold of 24 under the default 0.75 load factor. All 23 adds below therefore fit
        // without a rehash, and only a 25th model would trigger the first resize.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<>(23);
        modelClasses.add(app.data.model.Mark.class);
        modelClasses.add(app.data.model.Attachment.class);
        modelClasses.add(app.data.model.UserAccount.class);
        modelClasses.add(app.data.model.Folder.class);
        modelClasses.add(app.data.model.PlaylistItem.class);
        modelClasses.add(app.data.model.Profile.class);
        modelClasses.add(app.data.model.Viewport.class);
        modelClasses.add(app.data.model.Memo.class);
        modelClasses.add(app.data.model.GeoPoint.class);
        modelClasses.add(app.data.model.Album.class);
        modelClasses.add(app.data.model.Placement.class);
        modelClasses.add(app.data.model.Post.class);
        modelClasses.add(app.data.model.GeoPoint2.class);
        modelClasses.add(app.data.model.Card.class);
        modelClasses.add(app.data.model.UserProfile.class);
        modelClasses.add(app.data.model.Playlist.class);
        modelClasses.add(app.data.model.Checkpoint.class);
        modelClasses.add(app.data.model.RunActivity.class);
        modelClasses.add(app.data.model.SyncRecord.class);
        modelClasses.add(app.data.model.Comment.class);
        modelClasses.add(app.data.model.TimeRange.class);
        modelClasses.add(app.data.model.WorkoutSession.class);
        modelClasses.add(app.data.model.UserSettings.class);
        // Wrapping happens only after every add, so the set is complete before anyone can see it;
        // the local modelClasses reference is then dropped, leaving the wrapped view as the only
        // path to the set.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    public ModuleMediator() {}

    /**
     * Builds a fresh HashMap of 23 entries on every call, so a caller may change the returned map
     * without affecting later calls. Each key must be one of MODEL_CLASSES, and its value is read
     * from a static field of the paired class. createColumnInfo reads the same field for the same
     * model, so the two must stay in step when a model is added.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<>(23);
        infoMap.put(app.data.model.Mark.class, t2_2.e);
        infoMap.put(app.data.model.Attachment.class, z2_2.f);
        infoMap.put(app.data.model.UserAccount.class, n1_2.g);
        infoMap.put(app.data.model.Folder.class, x2_2.j);
        infoMap.put(app.data.model.PlaylistItem.class, b2_2.f);
        infoMap.put(app.data.model.Profile.class, r2_2.l);
        infoMap.put(app.data.model.Viewport.class, h2_2.n);
        infoMap.put(app.data.model.Memo.class, j2_2.f);
        infoMap.put(app.data.model.GeoPoint.class, p1.e);
        infoMap.put(app.data.model.Album.class, d2.t);
        infoMap.put(app.data.model.Placement.class, n2_2.i);
        infoMap.put(app.data.model.Post.class, b3_2.u);
        infoMap.put(app.data.model.GeoPoint2.class, f3_2.g);
        infoMap.put(app.data.model.Card.class, v2_2.l);
        infoMap.put(app.data.model.UserProfile.class, j3_2.i0);
        infoMap.put(app.data.model.Playlist.class, z1_2.q);
        infoMap.put(app.data.model.Checkpoint.class, r1_2.e);
        infoMap.put(app.data.model.RunActivity.class, t1_2.m);
        infoMap.put(app.data.model.SyncRecord.class, l2_2.n0);
        infoMap.put(app.data.model.Comment.class, d3_2.g);
        infoMap.put(app.data.model.TimeRange.class, f2_2.e);
        infoMap.put(app.data.model.WorkoutSession.class, p2_2.q);
        infoMap.put(app.data.model.UserSettings.class, h3_2.X);
        return infoMap;
    }

    /**
     * Returns a new column-info object of the nested type belonging to the paired class, built
     * from the given schemaInfo. checkClass runs before any branch is tested. copyOrUpdate later
     * casts the column info it reads for each model back to this same nested type, so the type
     * constructed here and the type cast there must name the same class for every model.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        checkClass(clazz);

        // Each branch reads the proxy's schema field so the proxy class is initialized first.
        if(clazz.equals(app.data.model.Mark.class)) {
            OsObjectSchemaInfo expectedInfo = t2_2.e;
            return new t2_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.Attachment.class)) {
            OsObjectSchemaInfo expectedInfo = z2_2.f;
            return new z2_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.UserAccount.class)) {
            OsObjectSchemaInfo expectedInfo = n1_2.g;
            return new n1_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.Folder.class)) {
            OsObjectSchemaInfo expectedInfo = x2_2.j;
            return new x2_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.PlaylistItem.class)) {
            OsObjectSchemaInfo expectedInfo = b2_2.f;
            return new b2_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.Profile.class)) {
            OsObjectSchemaInfo expectedInfo = r2_2.l;
            return new r2_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.Viewport.class)) {
            OsObjectSchemaInfo expectedInfo = h2_2.n;
            return new h2_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.Memo.class)) {
            OsObjectSchemaInfo expectedInfo = j2_2.f;
            return new j2_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.GeoPoint.class)) {
            OsObjectSchemaInfo expectedInfo = p1.e;
            return new p1.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.Album.class)) {
            OsObjectSchemaInfo expectedInfo = d2.t;
            return new d2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.Placement.class)) {
            OsObjectSchemaInfo expectedInfo = n2_2.i;
            return new n2_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.Post.class)) {
            OsObjectSchemaInfo expectedInfo = b3_2.u;
            return new b3_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.GeoPoint2.class)) {
            OsObjectSchemaInfo expectedInfo = f3_2.g;
            return new f3_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.Card.class)) {
            OsObjectSchemaInfo expectedInfo = v2_2.l;
            return new v2_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.UserProfile.class)) {
            OsObjectSchemaInfo expectedInfo = j3_2.i0;
            return new j3_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.Playlist.class)) {
            OsObjectSchemaInfo expectedInfo = z1_2.q;
            return new z1_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.Checkpoint.class)) {
            OsObjectSchemaInfo expectedInfo = r1_2.e;
            return new r1_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.RunActivity.class)) {
            OsObjectSchemaInfo expectedInfo = t1_2.m;
            return new t1_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.SyncRecord.class)) {
            OsObjectSchemaInfo expectedInfo = l2_2.n0;
            return new l2_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.Comment.class)) {
            OsObjectSchemaInfo expectedInfo = d3_2.g;
            return new d3_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.TimeRange.class)) {
            OsObjectSchemaInfo expectedInfo = f2_2.e;
            return new f2_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.WorkoutSession.class)) {
            OsObjectSchemaInfo expectedInfo = p2_2.q;
            return new p2_2.a_2(schemaInfo);
        } else if(clazz.equals(app.data.model.UserSettings.class)) {
            OsObjectSchemaInfo expectedInfo = h3_2.X;
            return new h3_2.a_2(schemaInfo);
        } else {
            // Only a class that gets past checkClass yet equals none of the 23 lands here. A proxy
            // subclass of a model is one such class, since every test above is an exact equals.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Maps each model class to the name it is stored under, which does not follow the Java name.
     * For example, Mark gives "ROSteps", SyncRecord gives "RORunActivity" and RunActivity gives
     * "ROPicture". Unlike getClazzImpl there is no check call first, so a null clazz fails with
     * NullPointerException at the first equals, and an unlisted or subclassed class reaches the
     * throw at the end.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        if(clazz.equals(app.data.model.Mark.class)) {
            return "ROSteps";
        } else if(clazz.equals(app.data.model.Attachment.class)) {
            return "ROSync";
        } else if(clazz.equals(app.data.model.UserAccount.class)) {
            return "ROFriend";
        } else if(clazz.equals(app.data.model.Folder.class)) {
            return "ROSubscriptionStatus";
        } else if(clazz.equals(app.data.model.PlaylistItem.class)) {
            return "ROPlannedTraining";
        } else if(clazz.equals(app.data.model.Profile.class)) {
            return "ROShoes";
        } else if(clazz.equals(app.data.model.Viewport.class)) {
            return "RORunActivityLocation";
        } else if(clazz.equals(app.data.model.Memo.class)) {
            return "RORunActivityMetadata";
        } else if(clazz.equals(app.data.model.GeoPoint.class)) {
            return "ROLocation";
        } else if(clazz.equals(app.data.model.Album.class)) {
            return "RORoute";
        } else if(clazz.equals(app.data.model.Placement.class)) {
            return "RORunActivityRouteLocation";
        } else if(clazz.equals(app.data.model.Post.class)) {
            return "ROTraining";
        } else if(clazz.equals(app.data.model.GeoPoint2.class)) {
            return "ROTrainingSerieSegment";
        } else if(clazz.equals(app.data.model.Card.class)) {
            return "ROSubscriptionPurchase";
        } else if(clazz.equals(app.data.model.UserProfile.class)) {
            return "ROUser";
        } else if(clazz.equals(app.data.model.Playlist.class)) {
            return "ROPlan";
        } else if(clazz.equals(app.data.model.Checkpoint.class)) {
            return "ROMass";
        } else if(clazz.equals(app.data.model.RunActivity.class)) {
            return "ROPicture";
        } else if(clazz.equals(app.data.model.SyncRecord.class)) {
            return "RORunActivity";
        } else if(clazz.equals(app.data.model.Comment.class)) {
            return "ROTrainingSerie";
        } else if(clazz.equals(app.data.model.TimeRange.class)) {
            return "RORunActivityHR";
        } else if(clazz.equals(app.data.model.WorkoutSession.class)) {
            return "RORunActivitySegment";
        } else if(clazz.equals(app.data.model.UserSettings.class)) {
            return "ROUserPreference";
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inverse of getSimpleClassNameImpl: each of the 23 stored names maps back to the class that
     * produced it, for example "ROSteps" to Mark and Mark back to "ROSteps". Matching uses
     * String.equals, so it is exact and case-sensitive, and "rosteps" or a name with a package
     * prefix falls through to the throw. A rename must be made here, in getSimpleClassNameImpl and
     * in the matching updateEmbeddedObject string together.
     */
    @Override
    public Class<? extends RealmModel> getClazzImpl(String className) {
        checkClassName(className);

        if (className.equals("ROSteps")) {
            return app.data.model.Mark.class;
        } else if (className.equals("ROSync")) {
            return app.data.model.Attachment.class;
        } else if (className.equals("ROFriend")) {
            return app.data.model.UserAccount.class;
        } else if (className.equals("ROSubscriptionStatus")) {
            return app.data.model.Folder.class;
        } else if (className.equals("ROPlannedTraining")) {
            return app.data.model.PlaylistItem.class;
        } else if (className.equals("ROShoes")) {
            return app.data.model.Profile.class;
        } else if (className.equals("RORunActivityLocation")) {
            return app.data.model.Viewport.class;
        } else if (className.equals("RORunActivityMetadata")) {
            return app.data.model.Memo.class;
        } else if (className.equals("ROLocation")) {
            return app.data.model.GeoPoint.class;
        } else if (className.equals("RORoute")) {
            return app.data.model.Album.class;
        } else if (className.equals("RORunActivityRouteLocation")) {
            return app.data.model.Placement.class;
        } else if (className.equals("ROTraining")) {
            return app.data.model.Post.class;
        } else if (className.equals("ROTrainingSerieSegment")) {
            return app.data.model.GeoPoint2.class;
        } else if (className.equals("ROSubscriptionPurchase")) {
            return app.data.model.Card.class;
        } else if (className.equals("ROUser")) {
            return app.data.model.UserProfile.class;
        } else if (className.equals("ROPlan")) {
            return app.data.model.Playlist.class;
        } else if (className.equals("ROMass")) {
            return app.data.model.Checkpoint.class;
        } else if (className.equals("ROPicture")) {
            return app.data.model.RunActivity.class;
        } else if (className.equals("RORunActivity")) {
            return app.data.model.SyncRecord.class;
        } else if (className.equals("ROTrainingSerie")) {
            return app.data.model.Comment.class;
        } else if (className.equals("RORunActivityHR")) {
            return app.data.model.TimeRange.class;
        } else if (className.equals("RORunActivitySegment")) {
            return app.data.model.WorkoutSession.class;
        } else if (className.equals("ROUserPreference")) {
            return app.data.model.UserSettings.class;
        } else {
            // Any name outside the 23 above ends here, and getMissingProxyClassException is handed
            // the unmatched string itself rather than a class.
            throw getMissingProxyClassException(className);
        }
    }

    /**
     * Creates a new instance of the paired class for clazz, with the given realm, row, column
     * info, default-value flag and excluded field list staged in BaseRealm's object context.
     * baseRealm arrives as Object and is cast to BaseRealm when the context is set, so passing
     * anything else fails with ClassCastException before any instance is made.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context is filled before the constructor in any branch runs. Moving this call
            // below the chain would construct the object before the context holds these values.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // checkClass sits inside the try, so if it throws, the finally block still clears the
            // context that was just set.
            checkClass(clazz);

            // Branches follow MODEL_CLASSES insertion order, as every chain in this class does. A
            // lookup for UserSettings, the last entry, therefore makes 23 equals calls before it
            // matches.
            if (clazz.equals(app.data.model.Mark.class)) {
                // clazz.cast returns the new object typed as E and succeeds only when the paired
                // class is a subtype of clazz, which the pairing in each branch relies on.
                return clazz.cast(new t2_2());
            } else if (clazz.equals(app.data.model.Attachment.class)) {
                return clazz.cast(new z2_2());
            } else if (clazz.equals(app.data.model.UserAccount.class)) {
                return clazz.cast(new n1_2());
            } else if (clazz.equals(app.data.model.Folder.class)) {
                return clazz.cast(new x2_2());
            } else if (clazz.equals(app.data.model.PlaylistItem.class)) {
                return clazz.cast(new b2_2());
            } else if (clazz.equals(app.data.model.Profile.class)) {
                return clazz.cast(new r2_2());
            } else if (clazz.equals(app.data.model.Viewport.class)) {
                return clazz.cast(new h2_2());
            } else if (clazz.equals(app.data.model.Memo.class)) {
                return clazz.cast(new j2_2());
            } else if (clazz.equals(app.data.model.GeoPoint.class)) {
                return clazz.cast(new p1());
            } else if (clazz.equals(app.data.model.Album.class)) {
                return clazz.cast(new d2());
            } else if (clazz.equals(app.data.model.Placement.class)) {
                return clazz.cast(new n2_2());
            } else if (clazz.equals(app.data.model.Post.class)) {
                return clazz.cast(new b3_2());
            } else if (clazz.equals(app.data.model.GeoPoint2.class)) {
                return clazz.cast(new f3_2());
            } else if (clazz.equals(app.data.model.Card.class)) {
                return clazz.cast(new v2_2());
            } else if (clazz.equals(app.data.model.UserProfile.class)) {
                return clazz.cast(new j3_2());
            } else if (clazz.equals(app.data.model.Playlist.class)) {
                return clazz.cast(new z1_2());
            } else if (clazz.equals(app.data.model.Checkpoint.class)) {
                return clazz.cast(new r1_2());
            } else if (clazz.equals(app.data.model.RunActivity.class)) {
                return clazz.cast(new t1_2());
            } else if (clazz.equals(app.data.model.SyncRecord.class)) {
                return clazz.cast(new l2_2());
            } else if (clazz.equals(app.data.model.Comment.class)) {
                return clazz.cast(new d3_2());
            } else if (clazz.equals(app.data.model.TimeRange.class)) {
                return clazz.cast(new f2_2());
            } else if (clazz.equals(app.data.model.WorkoutSession.class)) {
                return clazz.cast(new p2_2());
            } else if (clazz.equals(app.data.model.UserSettings.class)) {
                return clazz.cast(new h3_2());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Runs on every exit, whether a normal return or an exception, so the values staged in
            // the shared context never outlive this call and cannot carry over into the next
            // object created through it.
            objectContext.clear();
        }
    }

    /**
     * Hands obj to a static method of the paired class, together with the realm, that model's
     * column info from realm.getSchema(), and the update flag, cache and flags. All of these are
     * passed through unchanged, and the result is cast back to E.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") final Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Example: a managed Mark arrives as a proxy subclass, so its superclass Mark is used; an
        // unmanaged Mark is its own class and matches directly. Either way the first branch is
        // taken. A non-proxy subclass of Mark would equal no branch and reach the throw.
        if (clazz.equals(app.data.model.Mark.class)) {
            // The cast of the fetched column info to the nested type holds only because
            // createColumnInfo builds that same type for Mark. Each branch below repeats this
            // pairing for its own model.
            return clazz.cast(t2_2.d7(realm, (t2_2.a_2) realm.getSchema().getColumnInfo(app.data.model.Mark.class), (app.data.model.Mark) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.Attachment.class)) {
            return clazz.cast(z2_2.d7(realm, (z2_2.a_2) realm.getSchema().getColumnInfo(app.data.model.Attachment.class), (app.data.model.Attachment) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.UserAccount.class)) {
            return clazz.cast(n1_2.d7(realm, (n1_2.a_2) realm.getSchema().getColumnInfo(app.data.model.UserAccount.class), (app.data.model.UserAccount) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.Folder.class)) {
            return clazz.cast(x2_2.d7(realm, (x2_2.a_2) realm.getSchema().getColumnInfo(app.data.model.Folder.class), (app.data.model.Folder) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.PlaylistItem.class)) {
            return clazz.cast(b2_2.d7(realm, (b2_2.a_2) realm.getSchema().getColumnInfo(app.data.model.PlaylistItem.class), (app.data.model.PlaylistItem) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.Profile.class)) {
            return clazz.cast(r2_2.d7(realm, (r2_2.a_2) realm.getSchema().getColumnInfo(app.data.model.Profile.class), (app.data.model.Profile) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.Viewport.class)) {
            return clazz.cast(h2_2.d7(realm, (h2_2.a_2) realm.getSchema().getColumnInfo(app.data.model.Viewport.class), (app.data.model.Viewport) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.Memo.class)) {
            return clazz.cast(j2_2.d7(realm, (j2_2.a_2) realm.getSchema().getColumnInfo(app.data.model.Memo.class), (app.data.model.Memo) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.GeoPoint.class)) {
            return clazz.cast(p1.d7(realm, (p1.a_2) realm.getSchema().getColumnInfo(app.data.model.GeoPoint.class), (app.data.model.GeoPoint) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.Album.class)) {
            // Album calls e7 here, not the d7 most models use. Further down, UserProfile and
            // WorkoutSession use e7, RunActivity uses l7 and SyncRecord uses h8. Method names
            // differ per paired class, so copy a branch's call only from that same class.
            return clazz.cast(d2.e7(realm, (d2.a_2) realm.getSchema().getColumnInfo(app.data.model.Album.class), (app.data.model.Album) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.Placement.class)) {
            return clazz.cast(n2_2.d7(realm, (n2_2.a_2) realm.getSchema().getColumnInfo(app.data.model.Placement.class), (app.data.model.Placement) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.Post.class)) {
            return clazz.cast(b3_2.d7(realm, (b3_2.a_2) realm.getSchema().getColumnInfo(app.data.model.Post.class), (app.data.model.Post) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.GeoPoint2.class)) {
            return clazz.cast(f3_2.d7(realm, (f3_2.a_2) realm.getSchema().getColumnInfo(app.data.model.GeoPoint2.class), (app.data.model.GeoPoint2) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.Card.class)) {
            return clazz.cast(v2_2.d7(realm, (v2_2.a_2) realm.getSchema().getColumnInfo(app.data.model.Card.class), (app.data.model.Card) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.UserProfile.class)) {
            return clazz.cast(j3_2.e7(realm, (j3_2.a_2) realm.getSchema().getColumnInfo(app.data.model.UserProfile.class), (app.data.model.UserProfile) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.Playlist.class)) {
            return clazz.cast(z1_2.d7(realm, (z1_2.a_2) realm.getSchema().getColumnInfo(app.data.model.Playlist.class), (app.data.model.Playlist) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.Checkpoint.class)) {
            return clazz.cast(r1_2.d7(realm, (r1_2.a_2) realm.getSchema().getColumnInfo(app.data.model.Checkpoint.class), (app.data.model.Checkpoint) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.RunActivity.class)) {
            return clazz.cast(t1_2.l7(realm, (t1_2.a_2) realm.getSchema().getColumnInfo(app.data.model.RunActivity.class), (app.data.model.RunActivity) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.SyncRecord.class)) {
            return clazz.cast(l2_2.h8(realm, (l2_2.a_2) realm.getSchema().getColumnInfo(app.data.model.SyncRecord.class), (app.data.model.SyncRecord) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.Comment.class)) {
            return clazz.cast(d3_2.d7(realm, (d3_2.a_2) realm.getSchema().getColumnInfo(app.data.model.Comment.class), (app.data.model.Comment) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.TimeRange.class)) {
            return clazz.cast(f2_2.d7(realm, (f2_2.a_2) realm.getSchema().getColumnInfo(app.data.model.TimeRange.class), (app.data.model.TimeRange) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.WorkoutSession.class)) {
            return clazz.cast(p2_2.e7(realm, (p2_2.a_2) realm.getSchema().getColumnInfo(app.data.model.WorkoutSession.class), (app.data.model.WorkoutSession) obj, update, cache, flags));
        } else if (clazz.equals(app.data.model.UserSettings.class)) {
            return clazz.cast(h3_2.d7(realm, (h3_2.a_2) realm.getSchema().getColumnInfo(app.data.model.UserSettings.class), (app.data.model.UserSettings) obj, update, cache, flags));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Passes realmObject to a static method of the paired class with a starting depth of 0, the
     * caller's maxDepth and the cache, and casts the result to E. The superclass is taken without
     * an instanceof check, so the argument must be a managed proxy. An unmanaged Mark would
     * resolve to whatever Mark extends rather than to Mark, and would miss the Mark branch.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The object is a managed proxy, so its superclass is the model class
        @SuppressWarnings("unchecked") final Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(app.data.model.Mark.class)) {
            return clazz.cast(t2_2.e7((app.data.model.Mark) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.Attachment.class)) {
            return clazz.cast(z2_2.e7((app.data.model.Attachment) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.UserAccount.class)) {
            return clazz.cast(n1_2.e7((app.data.model.UserAccount) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.Folder.class)) {
            return clazz.cast(x2_2.e7((app.data.model.Folder) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.PlaylistItem.class)) {
            return clazz.cast(b2_2.e7((app.data.model.PlaylistItem) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.Profile.class)) {
            return clazz.cast(r2_2.e7((app.data.model.Profile) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.Viewport.class)) {
            return clazz.cast(h2_2.e7((app.data.model.Viewport) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.Memo.class)) {
            return clazz.cast(j2_2.e7((app.data.model.Memo) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.GeoPoint.class)) {
            return clazz.cast(p1.e7((app.data.model.GeoPoint) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.Album.class)) {
            // Album uses f7 here, one step past the e7 most models use, matching its shift in
            // copyOrUpdate and insert; UserProfile and WorkoutSession shift the same way,
            // RunActivity uses m7 and SyncRecord i8.
            return clazz.cast(d2.f7((app.data.model.Album) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.Placement.class)) {
            return clazz.cast(n2_2.e7((app.data.model.Placement) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.Post.class)) {
            return clazz.cast(b3_2.e7((app.data.model.Post) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.GeoPoint2.class)) {
            return clazz.cast(f3_2.e7((app.data.model.GeoPoint2) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.Card.class)) {
            return clazz.cast(v2_2.e7((app.data.model.Card) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.UserProfile.class)) {
            return clazz.cast(j3_2.f7((app.data.model.UserProfile) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.Playlist.class)) {
            return clazz.cast(z1_2.e7((app.data.model.Playlist) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.Checkpoint.class)) {
            return clazz.cast(r1_2.e7((app.data.model.Checkpoint) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.RunActivity.class)) {
            return clazz.cast(t1_2.m7((app.data.model.RunActivity) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.SyncRecord.class)) {
            return clazz.cast(l2_2.i8((app.data.model.SyncRecord) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.Comment.class)) {
            return clazz.cast(d3_2.e7((app.data.model.Comment) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.TimeRange.class)) {
            return clazz.cast(f2_2.e7((app.data.model.TimeRange) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.WorkoutSession.class)) {
            return clazz.cast(p2_2.f7((app.data.model.WorkoutSession) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(app.data.model.UserSettings.class)) {
            return clazz.cast(h3_2.e7((app.data.model.UserSettings) realmObject, 0, maxDepth, cache));
        } else {
            // Reached when the superclass found above equals none of the 23 models, which is also
            // where an unmanaged argument usually ends up.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the same unmodifiable MODEL_CLASSES instance every time instead of a copy, so all
     * callers share it and none can change it.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Returns a constant true with no condition, so this mediator never reports the false case.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }

    /**
     * Answers true for 15 of the 23 model classes and false for the other eight. Mark,
     * PlaylistItem, Viewport, GeoPoint, Placement, TimeRange, WorkoutSession and UserSettings have
     * no branch and fall to the final else. Tests use isAssignableFrom rather than equals, so a
     * proxy or other subclass of Attachment also yields true.
     */
    @Override
    public boolean hasPrimaryKeyImpl(Class<? extends RealmModel> clazz) {
        if(app.data.model.Attachment.class.isAssignableFrom(clazz)) {
            return true;
        } else if(app.data.model.UserAccount.class.isAssignableFrom(clazz)) {
            return true;
        } else if(app.data.model.Folder.class.isAssignableFrom(clazz)) {
            return true;
        } else if(app.data.model.Profile.class.isAssignableFrom(clazz)) {
            return true;
        } else if(app.data.model.Memo.class.isAssignableFrom(clazz)) {
            return true;
        } else if(app.data.model.Album.class.isAssignableFrom(clazz)) {
            return true;
        } else if(app.data.model.Post.class.isAssignableFrom(clazz)) {
            return true;
        } else if(app.data.model.GeoPoint2.class.isAssignableFrom(clazz)) {
            return true;
        } else if(app.data.model.Card.class.isAssignableFrom(clazz)) {
            return true;
        } else if(app.data.model.UserProfile.class.isAssignableFrom(clazz)) {
            return true;
        } else if(app.data.model.Playlist.class.isAssignableFrom(clazz)) {
            return true;
        } else if(app.data.model.Checkpoint.class.isAssignableFrom(clazz)) {
            return true;
        } else if(app.data.model.RunActivity.class.isAssignableFrom(clazz)) {
            return true;
        } else if(app.data.model.SyncRecord.class.isAssignableFrom(clazz)) {
            return true;
        } else if(app.data.model.Comment.class.isAssignableFrom(clazz)) {
            return true;
        } else {
            // Besides the eight models with no branch, any class unrelated to the 15 above also
            // lands here and gets false, where the other dispatch methods would throw.
            return false;
        }
    }

    /**
     * Routes object to a static method of the paired class and returns the long that call yields.
     * The cache, which maps model objects to longs, is passed through unchanged.
     */
    @Override
    public long insert(Realm realm, RealmModel object, Map<RealmModel,Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") final Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // Class resolution matches copyOrUpdate, so a managed proxy and an unmanaged instance of
        // the same model reach the same branch. Method names again differ per class: Album,
        // UserProfile and WorkoutSession use g7, RunActivity uses n7 and SyncRecord uses j8.
        if (clazz.equals(app.data.model.Mark.class)) {
            return t2_2.f7(realm, (app.data.model.Mark) object, cache);
        } else if (clazz.equals(app.data.model.Attachment.class)) {
            return z2_2.f7(realm, (app.data.model.Attachment) object, cache);
        } else if (clazz.equals(app.data.model.UserAccount.class)) {
            return n1_2.f7(realm, (app.data.model.UserAccount) object, cache);
        } else if (clazz.equals(app.data.model.Folder.class)) {
            return x2_2.f7(realm, (app.data.model.Folder) object, cache);
        } else if (clazz.equals(app.data.model.PlaylistItem.class)) {
            return b2_2.f7(realm, (app.data.model.PlaylistItem) object, cache);
        } else if (clazz.equals(app.data.model.Profile.class)) {
            return r2_2.f7(realm, (app.data.model.Profile) object, cache);
        } else if (clazz.equals(app.data.model.Viewport.class)) {
            return h2_2.f7(realm, (app.data.model.Viewport) object, cache);
        } else if (clazz.equals(app.data.model.Memo.class)) {
            return j2_2.f7(realm, (app.data.model.Memo) object, cache);
        } else if (clazz.equals(app.data.model.GeoPoint.class)) {
            return p1.f7(realm, (app.data.model.GeoPoint) object, cache);
        } else if (clazz.equals(app.data.model.Album.class)) {
            return d2.g7(realm, (app.data.model.Album) object, cache);
        } else if (clazz.equals(app.data.model.Placement.class)) {
            return n2_2.f7(realm, (app.data.model.Placement) object, cache);
        } else if (clazz.equals(app.data.model.Post.class)) {
            return b3_2.f7(realm, (app.data.model.Post) object, cache);
        } else if (clazz.equals(app.data.model.GeoPoint2.class)) {
            return f3_2.f7(realm, (app.data.model.GeoPoint2) object, cache);
        } else if (clazz.equals(app.data.model.Card.class)) {
            return v2_2.f7(realm, (app.data.model.Card) object, cache);
        } else if (clazz.equals(app.data.model.UserProfile.class)) {
            return j3_2.g7(realm, (app.data.model.UserProfile) object, cache);
        } else if (clazz.equals(app.data.model.Playlist.class)) {
            return z1_2.f7(realm, (app.data.model.Playlist) object, cache);
        } else if (clazz.equals(app.data.model.Checkpoint.class)) {
            return r1_2.f7(realm, (app.data.model.Checkpoint) object, cache);
        } else if (clazz.equals(app.data.model.RunActivity.class)) {
            return t1_2.n7(realm, (app.data.model.RunActivity) object, cache);
        } else if (clazz.equals(app.data.model.SyncRecord.class)) {
            return l2_2.j8(realm, (app.data.model.SyncRecord) object, cache);
        } else if (clazz.equals(app.data.model.Comment.class)) {
            return d3_2.f7(realm, (app.data.model.Comment) object, cache);
        } else if (clazz.equals(app.data.model.TimeRange.class)) {
            return f2_2.f7(realm, (app.data.model.TimeRange) object, cache);
        } else if (clazz.equals(app.data.model.WorkoutSession.class)) {
            return p2_2.g7(realm, (app.data.model.WorkoutSession) object, cache);
        } else if (clazz.equals(app.data.model.UserSettings.class)) {
            return h3_2.f7(realm, (app.data.model.UserSettings) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns false for each of the 23 model classes and throws for any class outside the list.
     * Matching is by equals, so a proxy class passed here also throws rather than returning false.
     */
    @Override
    public <E extends RealmModel> boolean isEmbedded(Class<E> clazz) {
        if (clazz.equals(app.data.model.Mark.class)) {
            return false;
        } else if (clazz.equals(app.data.model.Attachment.class)) {
            return false;
        } else if (clazz.equals(app.data.model.UserAccount.class)) {
            return false;
        } else if (clazz.equals(app.data.model.Folder.class)) {
            return false;
        } else if (clazz.equals(app.data.model.PlaylistItem.class)) {
            return false;
        } else if (clazz.equals(app.data.model.Profile.class)) {
            return false;
        } else if (clazz.equals(app.data.model.Viewport.class)) {
            return false;
        } else if (clazz.equals(app.data.model.Memo.class)) {
            return false;
        } else if (clazz.equals(app.data.model.GeoPoint.class)) {
            return false;
        } else if (clazz.equals(app.data.model.Album.class)) {
            return false;
        } else if (clazz.equals(app.data.model.Placement.class)) {
            return false;
        } else if (clazz.equals(app.data.model.Post.class)) {
            return false;
        } else if (clazz.equals(app.data.model.GeoPoint2.class)) {
            return false;
        } else if (clazz.equals(app.data.model.Card.class)) {
            return false;
        } else if (clazz.equals(app.data.model.UserProfile.class)) {
            return false;
        } else if (clazz.equals(app.data.model.Playlist.class)) {
            return false;
        } else if (clazz.equals(app.data.model.Checkpoint.class)) {
            return false;
        } else if (clazz.equals(app.data.model.RunActivity.class)) {
            return false;
        } else if (clazz.equals(app.data.model.SyncRecord.class)) {
            return false;
        } else if (clazz.equals(app.data.model.Comment.class)) {
            return false;
        } else if (clazz.equals(app.data.model.TimeRange.class)) {
            return false;
        } else if (clazz.equals(app.data.model.WorkoutSession.class)) {
            return false;
        } else if (clazz.equals(app.data.model.UserSettings.class)) {
            return false;
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Every branch throws, reporting the model as not embedded, which is consistent with
     * isEmbedded returning false for all 23 models; no path updates anything. The class is
     * resolved from managedObject's superclass only, and unmanagedObject, realm, cache and flags
     * are never read.
     */
    @Override
    public <E extends RealmModel> void updateEmbeddedObject(Realm realm, E unmanagedObject, E managedObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // The managed object is a proxy, so its superclass is the model class
        @SuppressWarnings("unchecked") final Class<E> clazz = (Class<E>) managedObject.getClass().getSuperclass();

        if (clazz.equals(app.data.model.Mark.class)) {
            // The message argument is the stored name from getSimpleClassNameImpl with a fixed
            // package prefix, so renaming a stored name there means changing the matching string
            // here as well.
            throw getNotEmbeddedClassException("com.nortalia.android.realm.ROSteps");
        } else if (clazz.equals(app.data.model.Attachment.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.ROSync");
        } else if (clazz.equals(app.data.model.UserAccount.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.ROFriend");
        } else if (clazz.equals(app.data.model.Folder.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.ROSubscriptionStatus");
        } else if (clazz.equals(app.data.model.PlaylistItem.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.ROPlannedTraining");
        } else if (clazz.equals(app.data.model.Profile.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.ROShoes");
        } else if (clazz.equals(app.data.model.Viewport.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.RORunActivityLocation");
        } else if (clazz.equals(app.data.model.Memo.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.RORunActivityMetadata");
        } else if (clazz.equals(app.data.model.GeoPoint.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.ROLocation");
        } else if (clazz.equals(app.data.model.Album.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.RORoute");
        } else if (clazz.equals(app.data.model.Placement.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.RORunActivityRouteLocation");
        } else if (clazz.equals(app.data.model.Post.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.ROTraining");
        } else if (clazz.equals(app.data.model.GeoPoint2.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.ROTrainingSerieSegment");
        } else if (clazz.equals(app.data.model.Card.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.ROSubscriptionPurchase");
        } else if (clazz.equals(app.data.model.UserProfile.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.ROUser");
        } else if (clazz.equals(app.data.model.Playlist.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.ROPlan");
        } else if (clazz.equals(app.data.model.Checkpoint.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.ROMass");
        } else if (clazz.equals(app.data.model.RunActivity.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.ROPicture");
        } else if (clazz.equals(app.data.model.SyncRecord.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.RORunActivity");
        } else if (clazz.equals(app.data.model.Comment.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.ROTrainingSerie");
        } else if (clazz.equals(app.data.model.TimeRange.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.RORunActivityHR");
        } else if (clazz.equals(app.data.model.WorkoutSession.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.RORunActivitySegment");
        } else if (clazz.equals(app.data.model.UserSettings.class)) {
            throw getNotEmbeddedClassException("com.nortalia.android.realm.ROUserPreference");
        } else {
            // An unmanaged Mark passed as managedObject resolves to the class Mark extends rather
            // than to Mark, so it misses the Mark branch and can end here instead of at the
            // not-embedded exception.
            throw getMissingProxyClassException(clazz);
        }
    }
}
