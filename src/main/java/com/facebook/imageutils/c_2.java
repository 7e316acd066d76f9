/*
 * Converts an activity's recorded sessions to and from FlatBuffers bytes, using FlatBufferBuilder
 * to write and the private Reader to read, following the schema above. l and m write; writeSession
 * builds one Session with its points, places, heart rates, step detections and steps, and
 * sessionVector gathers several sessions. n reads back only a Sessions root, turning each table
 * into new model objects through readSession. The bytes carry no field names, so the field numbers
 * in the writers and readers must agree with the schema order.
 */
package com.facebook.imageutils;

import app.data.model.Mark;
import app.data.model.Placement;
import app.data.model.SyncRecord;
import app.data.model.TimeRange;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import io.realm.RealmList;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * The app's FlatBuffers codec for an activity's track data (the "fbData" and "fbDataBackup"
 * blobs of an activity document, and the activity blob kept in Storage). The name is the one the
 * sync code calls it by.
 *
 * <pre>
 * table Point     { time:long; latitude:double; longitude:double; altitude:double;
 *                   accuracy:double; speed:double; speedAccuracy:double;
 *                   verticalAccuracy:double; distance:double; interpolated:bool;
 *                   locked:bool; closing:bool; }
 * table Place     { time:long; latitude:double; longitude:double; heading:double;
 *                   pinned:bool; highlighted:bool; }
 * table HeartRate { start:long; heartRate:long; }
 * table Step      { time:long; count:long; }
 * table Session   { startTime:long; endTime:long; type:long; autoPaused:bool; points:[Point];
 *                   places:[Place]; heartRates:[HeartRate]; stepDetections:[long];
 *                   steps:[Step]; }
 * table Sessions  { sessions:[Session]; }                        // root of l() and n()
 * table Activity  { uuid:string; syncId:string; sessions:[Session];
 *                   backup:[Session]; }                          // root of m()
 * </pre>
 */
public final class c_2 {

    private c_2() {
    }

    /** Encodes a list of sessions as a Sessions root. */
    public static byte[] l(List<WorkoutSession> sessions) {
        // 1024 bytes is only the starting capacity; the builder grows its buffer as needed.
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        // The vector is written before startTable because FlatBuffers can't build another object
        // while a table is open.
        int vector = sessionVector(builder, sessions);
        builder.startTable(1);
        builder.addOffset(0, vector, 0);
        builder.finish(builder.endTable());
        // sizedByteArray copies just the finished bytes out of the larger working buffer.
        return builder.sizedByteArray();
    }

    /** Encodes the activity's uuid, the given syncId and both session lists as an Activity root. */
    public static byte[] m(SyncRecord activity, String syncId) {
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        // A null uuid or syncId gives offset 0, and addOffset leaves a field out when the offset
        // equals its default of 0, so the field is absent from the bytes.
        int uuid = activity.getUuid() != null ? builder.createString(activity.getUuid()) : 0;
        int sync = syncId != null ? builder.createString(syncId) : 0;
        // Both lists go through the same session writer; a null list becomes an absent field.
        int sessions = sessionVector(builder, activity.getFbData());
        int backup = sessionVector(builder, activity.getFbDataBackup());
        // Four slots, matching the Activity schema order: uuid, syncId, sessions, backup.
        builder.startTable(4);
        builder.addOffset(0, uuid, 0);
        builder.addOffset(1, sync, 0);
        builder.addOffset(2, sessions, 0);
        builder.addOffset(3, backup, 0);
        builder.finish(builder.endTable());
        return builder.sizedByteArray();
    }

    /** Decodes a Sessions root made by l() into new, unmanaged sessions. */
    public static RealmList<WorkoutSession> n(byte[] bytes) {
        // The first four bytes of the buffer hold the offset of the root table.
        Reader root = Reader.root(bytes);
        RealmList<WorkoutSession> result = new RealmList<>();
        // One Reader is reset onto each element in turn; readSession copies every value out before
        // the next reset, so reusing it loses nothing.
        Reader session = new Reader();
        // A missing sessions field reads as length 0, so bytes from l(null) decode to an empty
        // RealmList.
        for (int i = 0; i < root.length(0); i++) {
            root.table(0, i, session);
            result.add(readSession(session));
        }
        return result;
    }

    /**
     * Returns 0 for a null list, which callers pass to addOffset so the field is left out; an
     * empty list still yields an empty vector, and both decode to an empty list.
     */
    private static int sessionVector(FlatBufferBuilder builder, List<WorkoutSession> sessions) {
        if (sessions == null) {
            return 0;
        }
        // Each session is written completely, with all its children, before the vector of their
        // offsets is made.
        int[] offsets = new int[sessions.size()];
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = writeSession(builder, sessions.get(i));
        }
        return builder.createVectorOfTables(offsets);
    }

    private static int writeSession(FlatBufferBuilder builder, WorkoutSession session) {
        List<Viewport> points = session.getPoints();
        // A null list allocates no offsets here and later yields no vector; this null check and
        // the one further down must agree.
        int[] pointOffsets = new int[points != null ? points.size() : 0];
        for (int i = 0; i < pointOffsets.length; i++) {
            Viewport p = points.get(i);
            // Twelve slots in Point schema order. A value equal to the default given as third
            // argument (0 or false) is not stored and reads back as that default: a point at time
            // 0 with altitude 0.0 stores neither field.
            builder.startTable(12);
            builder.addLong(0, p.getTime(), 0L);
            builder.addDouble(1, p.getLatitude(), 0.0);
            builder.addDouble(2, p.getLongitude(), 0.0);
            builder.addDouble(3, p.getAltitude(), 0.0);
            builder.addDouble(4, p.getAccuracy(), 0.0);
            builder.addDouble(5, p.getSpeed(), 0.0);
            builder.addDouble(6, p.getSpeedAccuracy(), 0.0);
            builder.addDouble(7, p.getVerticalAccuracy(), 0.0);
            builder.addDouble(8, p.getDistance(), 0.0);
            builder.addBoolean(9, p.isInterpolated(), false);
            builder.addBoolean(10, p.isLocked(), false);
            builder.addBoolean(11, p.isClosing(), false);
            pointOffsets[i] = builder.endTable();
        }
        // Places, heart rates and steps are built the same way, each with its own schema field
        // order.
        List<Placement> places = session.getPlacements();
        int[] placeOffsets = new int[places != null ? places.size() : 0];
        for (int i = 0; i < placeOffsets.length; i++) {
            Placement p = places.get(i);
            builder.startTable(6);
            builder.addLong(0, p.getTime(), 0L);
            builder.addDouble(1, p.getLatitude(), 0.0);
            builder.addDouble(2, p.getLongitude(), 0.0);
            builder.addDouble(3, p.getHeading(), 0.0);
            builder.addBoolean(4, p.isPinned(), false);
            builder.addBoolean(5, p.isHighlighted(), false);
            placeOffsets[i] = builder.endTable();
        }
        List<TimeRange> heartRates = session.getHeartRates();
        int[] heartRateOffsets = new int[heartRates != null ? heartRates.size() : 0];
        for (int i = 0; i < heartRateOffsets.length; i++) {
            TimeRange h = heartRates.get(i);
            builder.startTable(2);
            builder.addLong(0, h.getStart(), 0L);
            builder.addLong(1, h.getHeartRate(), 0L);
            heartRateOffsets[i] = builder.endTable();
        }
        List<Mark> steps = session.getSteps();
        int[] stepOffsets = new int[steps != null ? steps.size() : 0];
        for (int i = 0; i < stepOffsets.length; i++) {
            Mark m = steps.get(i);
            builder.startTable(2);
            builder.addLong(0, m.getTime(), 0L);
            builder.addLong(1, m.getCount(), 0L);
            stepOffsets[i] = builder.endTable();
        }
        List<Long> detections = session.getStepDetections();
        int detectionVector = 0;
        if (detections != null) {
            // FlatBuffers builds vectors back to front, so the longs are added from the last index
            // down, leaving element 0 first in the bytes; startVector takes 8-byte elements
            // aligned to 8. For detections [5, 9], 9 is added first, then 5, and the reader
            // returns 5 at index 0.
            builder.startVector(8, detections.size(), 8);
            for (int i = detections.size() - 1; i >= 0; i--) {
                Long value = detections.get(i);
                // A null entry is stored as 0.
                builder.addLong(value != null ? value : 0L);
            }
            detectionVector = builder.endVector();
        }
        // All child tables are finished, so their vectors can be made now, outside any open table;
        // an empty list gives an empty vector, while a null one gives offset 0 and no field.
        int pointVector = points != null ? builder.createVectorOfTables(pointOffsets) : 0;
        int placeVector = places != null ? builder.createVectorOfTables(placeOffsets) : 0;
        int heartRateVector = heartRates != null ? builder.createVectorOfTables(heartRateOffsets) : 0;
        int stepVector = steps != null ? builder.createVectorOfTables(stepOffsets) : 0;

        // Nine slots in Session schema order; slot 7 holds the step detections and slot 8 the Step
        // tables, as the reader expects.
        builder.startTable(9);
        builder.addLong(0, session.getStartTime(), 0L);
        builder.addLong(1, session.getEndTime(), 0L);
        builder.addLong(2, session.getType(), 0L);
        builder.addBoolean(3, session.isAutoPaused(), false);
        builder.addOffset(4, pointVector, 0);
        builder.addOffset(5, placeVector, 0);
        builder.addOffset(6, heartRateVector, 0);
        builder.addOffset(7, detectionVector, 0);
        builder.addOffset(8, stepVector, 0);
        return builder.endTable();
    }

    /**
     * Every list is read into a new RealmList and set even when its field is absent, so a session
     * read back never has a null list: a null list that was written returns as an empty one.
     */
    private static WorkoutSession readSession(Reader s) {
        WorkoutSession session = new WorkoutSession();
        session.setStartTime(s.getLong(0));
        session.setEndTime(s.getLong(1));
        session.setType(s.getLong(2));
        session.setAutoPaused(s.getBool(3));

        // One Reader t is reset onto every child table of every kind; each value is copied into a
        // model object before t moves on.
        Reader t = new Reader();
        RealmList<Viewport> points = new RealmList<>();
        for (int i = 0; i < s.length(4); i++) {
            s.table(4, i, t);
            Viewport p = new Viewport();
            p.setTime(t.getLong(0));
            p.setLatitude(t.getDouble(1));
            p.setLongitude(t.getDouble(2));
            p.setAltitude(t.getDouble(3));
            p.setAccuracy(t.getDouble(4));
            p.setSpeed(t.getDouble(5));
            p.setSpeedAccuracy(t.getDouble(6));
            p.setVerticalAccuracy(t.getDouble(7));
            p.setDistance(t.getDouble(8));
            p.setInterpolated(t.getBool(9));
            p.setLocked(t.getBool(10));
            p.setClosing(t.getBool(11));
            points.add(p);
        }
        session.setPoints(points);

        RealmList<Placement> places = new RealmList<>();
        for (int i = 0; i < s.length(5); i++) {
            s.table(5, i, t);
            Placement p = new Placement();
            p.setTime(t.getLong(0));
            p.setLatitude(t.getDouble(1));
            p.setLongitude(t.getDouble(2));
            p.setHeading(t.getDouble(3));
            p.setPinned(t.getBool(4));
            p.setHighlighted(t.getBool(5));
            places.add(p);
        }
        session.setPlacements(places);

        RealmList<TimeRange> heartRates = new RealmList<>();
        for (int i = 0; i < s.length(6); i++) {
            s.table(6, i, t);
            TimeRange h = new TimeRange();
            h.setStart(t.getLong(0));
            h.setHeartRate(t.getLong(1));
            heartRates.add(h);
        }
        session.setHeartRates(heartRates);

        // Detections are a plain vector of longs, so they are read with longAt rather than as
        // tables.
        RealmList<Long> detections = new RealmList<>();
        for (int i = 0; i < s.length(7); i++) {
            detections.add(s.longAt(7, i));
        }
        session.setStepDetections(detections);

        RealmList<Mark> steps = new RealmList<>();
        for (int i = 0; i < s.length(8); i++) {
            s.table(8, i, t);
            Mark m = new Mark();
            m.setTime(t.getLong(0));
            m.setCount(t.getLong(1));
            steps.add(m);
        }
        session.setSteps(steps);
        return session;
    }

    /** Reads the fields of one table by field number (slot 0 is the first field). */
    private static final class Reader extends Table {

        static Reader root(byte[] bytes) {
            ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            Reader reader = new Reader();
            // The root offset counts from the buffer's position; if it reads 12, the root table
            // starts at byte 12. __reset points the inherited vtable lookups at this buffer and
            // position.
            reader.__reset(bb.getInt(bb.position()) + bb.position(), bb);
            return reader;
        }

        /**
         * The first two 16-bit vtable entries hold the vtable and table sizes, so field n's entry
         * lies at 4 + 2n; __offset gives 0 when the vtable is too short or the entry is empty,
         * which means the field is absent.
         */
        private int slot(int field) {
            return __offset(4 + 2 * field);
        }

        long getLong(int field) {
            int o = slot(field);
            // Absent fields read as the defaults the writer left out: 0, 0.0 or false.
            return o != 0 ? bb.getLong(o + bb_pos) : 0L;
        }

        double getDouble(int field) {
            int o = slot(field);
            return o != 0 ? bb.getDouble(o + bb_pos) : 0.0;
        }

        boolean getBool(int field) {
            int o = slot(field);
            return o != 0 && bb.get(o + bb_pos) != 0;
        }

        String getString(int field) {
            int o = slot(field);
            // __string takes an absolute position, hence the added bb_pos; an absent field gives
            // null.
            return o != 0 ? __string(o + bb_pos) : null;
        }

        int length(int field) {
            int o = slot(field);
            // __vector_len adds bb_pos itself, so it takes the offset relative to the table.
            return o != 0 ? __vector_len(o) : 0;
        }

        void table(int field, int index, Reader out) {
            int o = slot(field);
            // Table vectors hold 4-byte offsets; __indirect follows the offset of element index to
            // its table, and out is reset there. The field must be present, which the callers meet
            // by looping only below length, which is 0 for an absent field.
            out.__reset(__indirect(__vector(o) + index * 4), bb);
        }

        long longAt(int field, int index) {
            int o = slot(field);
            // Elements of a long vector lie 8 bytes apart, so index i is at the vector's start
            // plus 8 times i.
            return bb.getLong(__vector(o) + index * 8);
        }
    }
}
