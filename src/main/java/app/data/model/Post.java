/*
 * Holds one top-level record with seventeen stored values, among them two id strings, several
 * flags and counters, and an ordered list of Comment children. The constructor writes defaults
 * after the optional j3() call: fresh random UUIDs for title and body, false flags, expiresAt 0,
 * and an empty child list. Unmanaged instances seed that list with one new Comment. equals
 * compares fourteen of the values, including the child list through Comment.equals. A large set of
 * plain-named accessors sits over the short interface methods, often several names per field, and
 * each reads or writes its field directly.
 */
package app.data.model;

import io.realm.c1_2;
import io.realm.c3_2;
import io.realm.RealmList;

import java.util.Objects;
import java.util.UUID;

public class Post extends c1_2 implements
        c3_2 {

    public String title;
    public String body;
    public boolean pinned;
    public String caption;
    public long modifiedAt;
    public boolean draft;
    public boolean muted;
    public long sortKey;
    public long weight;
    public long viewCount;
    public long likeCount;
    public long shareCount;
    public String tagline;
    public long expiresAt;
    public long duration;
    public boolean published;
    public RealmList<Comment> comments;

    public Post() {
        // Proxy instances set up their context before the defaults are written
        if (this instanceof ok.j_2) {
            ((ok.j_2) this).j3();
        }
        // Set default values
        k4(false);
        // title and body get independently drawn UUIDs, so getUuid() and getSyncId() of a new Post
        // differ.
        b(UUID.randomUUID().toString());
        d(UUID.randomUUID().toString());
        // The list has to exist before the seeding below, because P0().add runs on it.
        c3(new RealmList<>());
        // Only unmanaged instances start with one comment
        if (!(this instanceof ok.j_2)) {
            // The seeded Comment brings its own defaults: a random id, repeat count 1 and no
            // segments. So an unmanaged Post starts with getSeries().size() == 1.
            Comment item = new Comment();
            P0().add(item);
        }
        e(false);
        // published starts false, so isDeleted() and isPublished() both read false on a new Post.
        j(false);
        A(0);
    }
    @Override
    public void k4(boolean value) {
        this.pinned = value;
    }

    @Override
    public boolean T2() {
        return pinned;
    }
    @Override
    public void c0(boolean value) {
        this.muted = value;
    }

    @Override
    public boolean l0() {
        return muted;
    }
    @Override
    public void b(String value) {
        this.title = value;
    }

    @Override
    public String a() {
        return title;
    }
    @Override
    public void A(long value) {
        this.expiresAt = value;
    }

    @Override
    public long B() {
        return expiresAt;
    }
    @Override
    public void d(String value) {
        this.body = value;
    }

    @Override
    public String c() {
        return body;
    }
    @Override
    public void Y1(long value) {
        this.weight = value;
    }

    @Override
    public long t2() {
        return weight;
    }
    @Override
    public void O(String value) {
        this.caption = value;
    }

    @Override
    public String X() {
        return caption;
    }
    @Override
    public void e(boolean value) {
        this.draft = value;
    }

    @Override
    public boolean h() {
        return draft;
    }
    @Override
    public void t(long value) {
        this.modifiedAt = value;
    }

    @Override
    public long s() {
        return modifiedAt;
    }
    @Override
    public void k(String value) {
        this.tagline = value;
    }

    @Override
    public String p() {
        return tagline;
    }
    @Override
    public void j(boolean value) {
        this.published = value;
    }

    @Override
    public boolean g() {
        return published;
    }
    @Override
    public void m(long value) {
        this.viewCount = value;
    }

    @Override
    public long l() {
        return viewCount;
    }
    @Override
    public void n(long value) {
        this.likeCount = value;
    }

    @Override
    public long o() {
        return likeCount;
    }
    @Override
    public void u(long value) {
        this.shareCount = value;
    }

    @Override
    public long v() {
        return shareCount;
    }
    @Override
    public void j0(long value) {
        this.duration = value;
    }

    @Override
    public long V() {
        return duration;
    }
    @Override
    public void q(long value) {
        this.sortKey = value;
    }

    @Override
    public long x() {
        return sortKey;
    }
    @Override
    public void c3(RealmList<Comment> value) {
        this.comments = value;
    }

    @Override
    public RealmList<Comment> P0() {
        return comments;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (o == this)
            return true;
        if (!(o instanceof Post))
            return false;

        Post other = (Post)o;

        // body, draft and sortKey are not compared, so two posts that differ only in getSyncId(),
        // isPlanTraining() or getObjective() still count as equal.
        if (!Objects.equals(other.a(), a()))
            return false;
        if (!Objects.equals(other.g(), g()))
            return false;
        if (!Objects.equals(other.p(), p()))
            return false;
        if (!Objects.equals(other.l(), l()))
            return false;
        if (!Objects.equals(other.o(), o()))
            return false;
        if (!Objects.equals(other.v(), v()))
            return false;
        if (!Objects.equals(other.B(), B()))
            return false;
        if (!Objects.equals(other.t2(), t2()))
            return false;
        if (!Objects.equals(other.s(), s()))
            return false;
        // The child lists are compared as lists, element by element with Comment.equals. That
        // check includes each Comment's random id, so independently seeded lists differ even when
        // every other value matches.
        if (!Objects.equals(other.P0(), P0()))
            return false;
        if (!Objects.equals(other.T2(), T2()))
            return false;
        if (!Objects.equals(other.X(), X()))
            return false;
        if (!Objects.equals(other.V(), V()))
            return false;
        if (!Objects.equals(other.l0(), l0()))
            return false;

        return true;
    }

    // Plain-named accessors the callers use; each reads or writes the stored field named.
    public String getUuid() {
        return title;
    }

    public String getId() {
        return title;
    }

    public void setUuid(String value) {
        this.title = value;
    }

    public String getSyncId() {
        return body;
    }

    public void setSyncId(String value) {
        this.body = value;
    }

    /**
     * getType and getKind read modifiedAt, while getTrainingType reads sortKey; setType and
     * setKind both write modifiedAt.
     */
    public long getType() {
        return modifiedAt;
    }

    public long getTrainingType() {
        return sortKey;
    }

    public long getKind() {
        return modifiedAt;
    }

    public void setType(long value) {
        this.modifiedAt = value;
    }

    public void setKind(long value) {
        this.modifiedAt = value;
    }

    /**
     * getName, getTitle and getTagline all read tagline; the title field itself is reached through
     * getUuid and getId.
     */
    public String getName() {
        return tagline;
    }

    public String getTitle() {
        return tagline;
    }

    public String getTagline() {
        return tagline;
    }

    public void setName(String value) {
        this.tagline = value;
    }

    public void setTagline(String value) {
        this.tagline = value;
    }

    /**
     * isDeleted and isPublished are two names for the one published flag, so setDeleted(true) also
     * makes isPublished() true.
     */
    public boolean isDeleted() {
        return published;
    }

    public boolean isPublished() {
        return published;
    }

    public void setDeleted(boolean value) {
        this.published = value;
    }

    public void setPublished(boolean value) {
        this.published = value;
    }

    /**
     * Created, edited and deleted timestamps sit in viewCount, likeCount and shareCount;
     * setUpdatedTimestamp writes the same field as setEditedTimestamp.
     */
    public long getCreatedTimestamp() {
        return viewCount;
    }

    public void setCreatedTimestamp(long value) {
        this.viewCount = value;
    }

    public long getEditedTimestamp() {
        return likeCount;
    }

    public void setEditedTimestamp(long value) {
        this.likeCount = value;
    }

    public void setUpdatedTimestamp(long value) {
        this.likeCount = value;
    }

    public long getDeletedTimestamp() {
        return shareCount;
    }

    public void setDeletedTimestamp(long value) {
        this.shareCount = value;
    }

    /**
     * The sync flag is the pinned field, which the constructor sets to false through k4.
     */
    public boolean isSync() {
        return pinned;
    }

    public boolean isSynced() {
        return pinned;
    }

    public void setSync(boolean value) {
        this.pinned = value;
    }

    public void setSynced(boolean value) {
        this.pinned = value;
    }

    /**
     * isArchived reads muted, which equals compares through l0.
     */
    public boolean isArchived() {
        return muted;
    }

    public void setArchived(boolean value) {
        this.muted = value;
    }

    /**
     * The plan flag is draft, which equals ignores, so toggling setPlanTraining alone keeps two
     * otherwise equal posts equal.
     */
    public boolean isPlanTraining() {
        return draft;
    }

    public void setPlanTraining(boolean value) {
        this.draft = value;
    }

    /**
     * Parent and original ids share caption, so setOriginalUuid("p") makes getParentUuid() return
     * "p".
     */
    public String getParentUuid() {
        return caption;
    }

    public String getOriginalUuid() {
        return caption;
    }

    public void setParentUuid(String value) {
        this.caption = value;
    }

    /**
     * getObjective, getObjectiveType, getDurationType and getTrainingType all read sortKey; only
     * setObjective writes it under a plain name.
     */
    public long getObjective() {
        return sortKey;
    }

    public long getObjectiveType() {
        return sortKey;
    }

    public long getDurationType() {
        return sortKey;
    }

    public void setObjective(long value) {
        this.sortKey = value;
    }

    /**
     * Privacy is stored in duration, the long behind j0/V, and takes part in equals.
     */
    public long getPrivacy() {
        return duration;
    }

    public void setPrivacy(long value) {
        this.duration = value;
    }

    /**
     * The version is expiresAt, which the constructor sets to 0 through A.
     */
    public long getVersion() {
        return expiresAt;
    }

    public void setVersion(long value) {
        this.expiresAt = value;
    }

    /**
     * getEstimatedDocSize and getWeight share weight, the value t2() returns and equals compares.
     */
    public long getEstimatedDocSize() {
        return weight;
    }

    public long getWeight() {
        return weight;
    }

    public void setEstimatedDocSize(long value) {
        this.weight = value;
    }

    public void setWeight(long value) {
        this.weight = value;
    }

    /**
     * All four list getters return the same Comment list, and once setSeries or setSerieList
     * replaces it, reads through any name see the new list.
     */
    public RealmList<Comment> getSeries() {
        return comments;
    }

    public RealmList<Comment> getSerieList() {
        return comments;
    }

    public RealmList<Comment> getBlocks() {
        return comments;
    }

    public RealmList<Comment> getSteps() {
        return comments;
    }

    public void setSeries(RealmList<Comment> value) {
        this.comments = value;
    }

    public void setSerieList(RealmList<Comment> value) {
        this.comments = value;
    }

    public void setOriginalUuid(String value) {
        this.caption = value;
    }
}
