/*
 * Wraps a FeedModel so it can travel in an Android Parcel. It writes a fixed list of the model's
 * fields one by one and rebuilds a new FeedModel by reading them back in the same order. The
 * static write and read share a ParcelContext whose entries list maps an integer identity to each
 * instance already handled, so an instance met twice in one pass is written once and later
 * referred to by its index. writeToParcel and CREATOR each start a new context for a top-level
 * call, and read must take values in exactly the order write produced them.
 */
package com.nortalia.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import in.ParcelContext;
import in.FieldAccessor;
import org.parceler.ParcelWrapper;

import java.util.ArrayList;
import java.util.List;

import org.parceler.ParcelerRuntimeException;

public class FeedModel$$Parcelable implements Parcelable, ParcelWrapper<FeedModel> {

    /**
     * The wrapped model, returned unchanged by getParcel and written out by writeToParcel.
     */
    private FeedModel feedModel;

    public FeedModel$$Parcelable(FeedModel feedModel) {
        this.feedModel = feedModel;
    }

    @Override
    public FeedModel getParcel() {
        return feedModel;
    }

    /**
     * Android uses this to rebuild the wrapper; each createFromParcel starts with an empty
     * context, so identities begin again at 0.
     */
    public static final Creator<FeedModel$$Parcelable> CREATOR = new Creator<FeedModel$$Parcelable>() {

        public FeedModel$$Parcelable createFromParcel(Parcel parcel) {
            return new FeedModel$$Parcelable(read(parcel, new ParcelContext()));
        }

        public FeedModel$$Parcelable[] newArray(int size) {
            return new FeedModel$$Parcelable[size];
        }

    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(feedModel, parcel, flags, new ParcelContext());
    }

    /**
     * Writes either a back-reference or a full record, matching by identity (==) rather than
     * equals, so two equal but distinct models are both written in full. A new instance is
     * appended first and its index is written, for example 0 in an empty context, followed by its
     * fields. Writing the same instance again writes only that 0.
     */
    public static void write(FeedModel feedModel, Parcel parcel, int flags, ParcelContext parcelContext) {
        // Look up an already written instance by identity
        int identity = -1;
        for (int index = 0; index < parcelContext.entries.size(); index++) {
            if (parcelContext.entries.get(index) == feedModel) {
                identity = index;
                break;
            }
        }
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcelContext.entries.add(feedModel);
            parcel.writeInt(parcelContext.entries.size() - 1);
            // From here on the field order is the wire format: read must take the same types in
            // the same order, or every later value shifts.
            parcel.writeString(((String) FieldAccessor.get(FeedModel.class, feedModel, "importedFromUserID")));
            parcel.writeDouble(((Double) FieldAccessor.get(FeedModel.class, feedModel, "distance")).doubleValue());
            parcel.writeString(((String) FieldAccessor.get(FeedModel.class, feedModel, "ghostActivityUUID")));
            parcel.writeString(((String) FieldAccessor.get(FeedModel.class, feedModel, "trainingUUID")));
            // Booleans go out as the integers 1 or 0.
            parcel.writeInt(((Boolean) FieldAccessor.get(FeedModel.class, feedModel, "isManual")).booleanValue()?1:0);
            parcel.writeLong(((Long) FieldAccessor.get(FeedModel.class, feedModel, "privacy")).longValue());
            parcel.writeString(((String) FieldAccessor.get(FeedModel.class, feedModel, "importedFromActivityUUID")));
            parcel.writeInt(((Boolean) FieldAccessor.get(FeedModel.class, feedModel, "isIndoor")).booleanValue()?1:0);
            parcel.writeInt(((Boolean) FieldAccessor.get(FeedModel.class, feedModel, "hasLocationData")).booleanValue()?1:0);
            parcel.writeLong(((Long) FieldAccessor.get(FeedModel.class, feedModel, "type")).longValue());
            parcel.writeString(((String) FieldAccessor.get(FeedModel.class, feedModel, "uuid")));
            parcel.writeString(((String) FieldAccessor.get(FeedModel.class, feedModel, "userId")));
            parcel.writeLong(((Long) FieldAccessor.get(FeedModel.class, feedModel, "privacyMap")).longValue());
            parcel.writeLong(((Long) FieldAccessor.get(FeedModel.class, feedModel, "chronoTime")).longValue());
            parcel.writeString(((String) FieldAccessor.get(FeedModel.class, feedModel, "name")));
            // A null list is marked with length -1 so read can tell it apart from an empty list,
            // which writes 0 and no entries.
            if (FieldAccessor.get(FeedModel.class, feedModel, "runWithUserIDList") == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(((List<String>) FieldAccessor.get(FeedModel.class, feedModel, "runWithUserIDList")).size());
                for (String userIdEntry : (List<String>) FieldAccessor.get(FeedModel.class, feedModel, "runWithUserIDList")) {
                    parcel.writeString(userIdEntry);
                }
            }
            parcel.writeString(((String) FieldAccessor.get(FeedModel.class, feedModel, "routeUUID")));
            parcel.writeLong(((Long) FieldAccessor.get(FeedModel.class, feedModel, "activityType")).longValue());
            parcel.writeLong(((Long) FieldAccessor.get(FeedModel.class, feedModel, "startTimestamp")).longValue());
            parcel.writeLong(((Long) FieldAccessor.get(FeedModel.class, feedModel, "timestamp")).longValue());
        }
    }

    /**
     * Returns the instance for the next identity in the parcel. An identity below the context size
     * refers to an earlier instance and is returned as is; otherwise a new FeedModel is built.
     * With a fresh context the first identity is 0, which is not below size 0, so a new model is
     * created in slot 0.
     */
    public static FeedModel read(Parcel parcel, ParcelContext parcelContext) {
        int identity = parcel.readInt();
        if (identity < parcelContext.entries.size()) {
            // RESERVED marks an instance still being built, so finding it here means a reference
            // back to it before it could exist, and reading stops with an exception.
            if (parcelContext.entries.get(identity) == ParcelContext.RESERVED) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (FeedModel) parcelContext.entries.get(identity);
        }
        // Reserve a slot while the instance is being built
        parcelContext.entries.add(ParcelContext.RESERVED);
        int reservedIndex = parcelContext.entries.size() - 1;
        // The placeholder is swapped for the real object right after construction, so
        // back-references to this slot get the model while its fields are still being filled.
        FeedModel feedModel = new FeedModel();
        if (parcelContext.entries.size() > reservedIndex) {
            parcelContext.entries.remove(reservedIndex);
        }
        parcelContext.entries.add(reservedIndex, feedModel);
        // Only the fields written above are restored; cppList, likes and cCount keep the defaults
        // a new FeedModel has.
        FieldAccessor.set(FeedModel.class, feedModel, "importedFromUserID", parcel.readString());
        FieldAccessor.set(FeedModel.class, feedModel, "distance", parcel.readDouble());
        FieldAccessor.set(FeedModel.class, feedModel, "ghostActivityUUID", parcel.readString());
        FieldAccessor.set(FeedModel.class, feedModel, "trainingUUID", parcel.readString());
        // Only a stored 1 reads back as true; any other integer gives false.
        FieldAccessor.set(FeedModel.class, feedModel, "isManual", parcel.readInt()==1);
        FieldAccessor.set(FeedModel.class, feedModel, "privacy", parcel.readLong());
        FieldAccessor.set(FeedModel.class, feedModel, "importedFromActivityUUID", parcel.readString());
        FieldAccessor.set(FeedModel.class, feedModel, "isIndoor", parcel.readInt()==1);
        FieldAccessor.set(FeedModel.class, feedModel, "hasLocationData", parcel.readInt()==1);
        FieldAccessor.set(FeedModel.class, feedModel, "type", parcel.readLong());
        FieldAccessor.set(FeedModel.class, feedModel, "uuid", parcel.readString());
        FieldAccessor.set(FeedModel.class, feedModel, "userId", parcel.readString());
        FieldAccessor.set(FeedModel.class, feedModel, "privacyMap", parcel.readLong());
        FieldAccessor.set(FeedModel.class, feedModel, "chronoTime", parcel.readLong());
        FieldAccessor.set(FeedModel.class, feedModel, "name", parcel.readString());
        int length = parcel.readInt();
        List<String> list;
        // A negative length restores null; a length of 0 gives an empty list.
        if (length < 0) {
            list = null;
        } else {
            list = new ArrayList<String>(length);
            for (int i = 0; i < length; i++) {
                list.add(parcel.readString());
            }
        }
        FieldAccessor.set(FeedModel.class, feedModel, "runWithUserIDList", list);
        FieldAccessor.set(FeedModel.class, feedModel, "routeUUID", parcel.readString());
        FieldAccessor.set(FeedModel.class, feedModel, "activityType", parcel.readLong());
        FieldAccessor.set(FeedModel.class, feedModel, "startTimestamp", parcel.readLong());
        FieldAccessor.set(FeedModel.class, feedModel, "timestamp", parcel.readLong());
        // Stores the finished model at the slot of the identity read first, replacing what is
        // there, so later reads of that identity return this object.
        if (parcelContext.entries.size() > identity) {
            parcelContext.entries.remove(identity);
        }
        parcelContext.entries.add(identity, feedModel);
        return feedModel;
    }

}
