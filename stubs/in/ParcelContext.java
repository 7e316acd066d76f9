// Stand-in for Parceler's runtime identity collection, under the name and members that the generated FeedModel$$Parcelable uses.
package in;

import java.util.ArrayList;
import java.util.List;

/** Instances already written to or read from one parcel, by index; RESERVED marks one being built. */
public class ParcelContext {

    public static final Object RESERVED = new Object();

    public final List<Object> entries = new ArrayList<>();
}
