/*
 * Turns a Base64 string from a callback result into a SyncRecord by walking a FlatBuffers table by
 * hand. The bytes are wrapped as a little-endian buffer. The root table and its vtable are located
 * first. Each scalar, string, nested table and vector field is then read into the matching setter.
 * Absent fields fall back to null, zero or false. Entry vectors, RunActivity vectors and a string
 * vector are rebuilt as lists, and each list is set on the record even when it is empty. The
 * constructor stores nothing, so each call decodes only its own argument.
 */
package app.listeners;

import android.app.Application;
import android.os.SystemClock;
import android.util.Base64;

import app.data.model.RunActivity;
import app.data.model.SyncRecord;
import app.flatbuffers.EntryTable;
import app.flatbuffers.RunActivityTable;
import app.flatbuffers.SyncTable;
import app.util2.AppLogger;
import com.nortalia.android.activities.TestActivity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class FlatBufferDecoder implements pc.e_2 {
    /**
     * Neither argument is kept, so repeated calls share no state.
     */
    public FlatBufferDecoder(final TestActivity activity, long userId) {

    }

    @Override
    public void e(final Object result) {
        gg.i_2 callableResult = (gg.i_2)result;
        // The payload is taken as a String from the cast result. Any other type there makes the
        // cast throw before decoding starts.
        String encodedResult = (String)callableResult.a;
        byte[] findata = Base64.decode(encodedResult.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        ByteBuffer bb = ByteBuffer.wrap(findata);
        SyncTable table = new SyncTable();
        // FlatBuffers data is little-endian, while ByteBuffer defaults to big-endian. The order
        // must be set before the first getInt, or every offset and number would be misread.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        // position the root table and read its vtable
        int n = bb.getInt(bb.position());
        int s = bb.position();
        // The first int is the root table's offset from the buffer position. With position 0 and a
        // stored 12, the root table starts at byte 12.
        table.a = s + n;
        table.b = bb;
        // A table's first int is a signed distance back to its vtable, so a table at 12 holding 8
        // has its vtable at 4. The vtable's first short, its size in bytes, is read next.
        table.c = table.a - bb.getInt(table.a);
        table.d = table.b.getShort(table.c);

        SyncRecord result2 = new SyncRecord();
        // Every field below follows one pattern. A zero from the slot lookup means the field is
        // absent, and the setter gets the default null, 0L, 0.0 or false instead of a read at that
        // offset past the table start.
        int o0 = table.b(4);
        result2.b( o0 != 0 ? table.c(o0 + table.a) : null );
        int o1 = table.b(6);
        result2.k( o1 != 0 ? table.c(o1 + table.a) : null );
        int o2 = table.b(8);
        result2.C( o2 != 0 ? table.b.getLong(o2 + table.a) : 0L );
        int o3 = table.b(10);
        result2.E(o3 != 0 ? table.b.getLong(o3 + table.a) : 0L);
        int o4 = table.b(12);
        result2.Z(o4 != 0 ? table.b.getLong(o4 + table.a) : 0L);
        int o5 = table.b(14);
        result2.A6(o5 != 0 ? table.b.getLong(o5 + table.a) : 0L);
        int o6 = table.b(16);
        result2.y2(o6 != 0 ? table.b.getLong(o6 + table.a) : 0L);
        int o7 = table.b(18);
        result2.q0(o7 != 0 ? table.b.getDouble(o7 + table.a) : 0.0d);
        int o8 = table.b(20);
        result2.X4(o8 != 0 ? table.b.getDouble(o8 + table.a) : 0.0d);
        int o9 = table.b(22);
        result2.a6(o9 != 0 ? table.b.getLong(o9 + table.a) : 0L);
        int o10 = table.b(24);
        result2.G1(o10 != 0 ? table.b.getLong(o10 + table.a) : 0L);
        int o11 = table.b(26);
        // Booleans are stored as one byte, and any nonzero byte counts as true.
        result2.N6(o11 != 0 && table.b.get(o11 + table.a) != 0);
        int o12 = table.b(28);
        result2.O6(o12 != 0 && table.b.get(o12 + table.a) != 0);
        int o13 = table.b(30);
        result2.O3(o13 != 0 && table.b.get(o13 + table.a) != 0);
        // Nested tables come from their own accessors. The setter runs only when the accessor
        // returns a non-null table, so an absent nested table leaves that setter uncalled.
        if(table.table32() != null) {
            result2.R1(table.table32().unpack());
        }
        int o14 = table.b(34);
        result2.c4( o14 != 0 ? table.b.getLong(o14 + table.a) : 0L );
        if(table.table36() != null) {
            result2.P1(table.table36().unpack());
        }
        if(table.table38() != null) {
            result2.m1(table.table38().unpack());
        }
        if(table.table40() != null) {
            result2.q2(table.table40().unpack());
        }
        if(table.table42() != null) {
            result2.t6(table.table42().unpack());
        }
        if(table.table44() != null) {
            result2.N3(table.table44().unpack());
        }
        int o15 = table.b(46);
        result2.K0(o15 != 0 ? table.b.getLong(o15 + table.a) : 0L);
        int o16 = table.b(48);
        result2.n4(o16 != 0 ? table.b.getLong(o16 + table.a) : 0L);
        if(table.table50() != null) {
            result2.t5(table.table50().unpack());
        }
        if(table.table52() != null) {
            result2.E3(table.table52().unpack());
        }
        if(table.table54() != null) {
            result2.G0(table.table54().unpack());
        }
        int o17 = table.b(56);
        result2.x2(o17 != 0 ? table.b.getLong(o17 + table.a) : 0L);
        if(table.table58() != null) {
            result2.Z3(table.table58().unpack());
        }
        if(table.table60() != null) {
            result2.k2(table.table60().unpack());
        }
        int o18 = table.b(62);
        result2.i1(o18 != 0 ? table.c(o18 + table.a) : null);
        int o19 = table.b(64);
        result2.Y4(o19 != 0 ? table.b.getLong(o19 + table.a) : 0L);
        int o20 = table.b(66);
        result2.J4(o20 != 0 ? table.c(o20 + table.a) : null);
        int o21 = table.b(68);
        result2.M1(o21 != 0 ? table.c(o21 + table.a) : null);
        int o22 = table.b(70);
        result2.S(o22 != 0 ? table.c(o22 + table.a) : null);
        int o23 = table.b(72);
        result2.a0(o23 != 0 ? table.c(o23 + table.a) : null);
        int o24 = table.b(74);
        result2.H(o24 != 0 ? table.c(o24 + table.a) : null);
        int o25 = table.b(76);
        result2.N(o25 != 0 ? table.c(o25 + table.a) : null);

        io.realm.w0 result2Arr44 = new io.realm.w0<>();
        int o26 = table.b(78);
        // The vector length is read only when the slot exists. An absent vector gives zero
        // iterations, and an empty list is still set on the record.
        int len1 = o26 != 0 ? table.e(o26) : 0;
        for(int j = 0; j < len1; ++j) {
            EntryTable elem = new EntryTable();
            int o27 = table.b(78);
            if(o27 != 0) {
                // Vector entries are four bytes apart, so element j is found at j*4 past the value
                // table.d gives for the slot. For j = 2, that is 8 bytes in.
                int index = table.a(j * 4 + table.d(o27));
                ByteBuffer dataVector = table.b;
                elem.assign(index, dataVector);
            }else{
                elem = null;
            }
            result2Arr44.add(com.facebook.imageutils.c_2.o(elem));
        }
        result2.w0(result2Arr44);

        io.realm.w0 result2Arr80 = new io.realm.w0<>();
        int o28 = table.b(80);
        len1 = o28 != 0 ? table.e(o28) : 0;
        for(int j2 = 0; j2 < len1; ++j2) {
            EntryTable elem = new EntryTable();
            int o29 = table.b(80);
            if(o29 != 0) {
                int index = table.a(j2 * 4 + table.d(o29));
                ByteBuffer dataVector = table.b;
                elem.assign(index, dataVector);
            }else{
                elem = null;
            }
            result2Arr80.add(com.facebook.imageutils.c_2.o(elem));
        }
        result2.J3(result2Arr80);

        io.realm.w0<RunActivity> result2Arr118 = new io.realm.w0<RunActivity>();
        int o30 = table.b(118);
        len1 = o30 != 0 ? table.e(o30) : 0;
        for(int j3 = 0; j3 < len1; ++j3) {
            // A fresh RunActivity is built for each element and filled from that element's own
            // table.
            RunActivity elem = new RunActivity();
            ah.b_2 act = null;
            int o31 = table.b(118);
            if(o31 != 0) {
                act = new RunActivityTable();
                int index = table.a(j3 * 4 + table.d(o31));
                ByteBuffer data2Vector = table.b;
                act.a = index;
                act.b = data2Vector;
                // The element table is positioned the same way as the root: its stored int is
                // subtracted from its index to find its vtable, and the vtable's first short is
                // kept.
                act.c = index - data2Vector.getInt(index);
                act.d = act.b.getShort(act.c);
            }
            int o32 = act.b(4);
            elem.b(o32 != 0 ? act.c(o32 + act.a) : null);
            int o33 = act.b(6);
            elem.j(o33 != 0 && act.b.get(o33 + act.a) != 0);
            int o34 = act.b(8);
            elem.r3( o34 != 0 ? act.c(o34 + act.a) : null);
            int o35 = act.b(10);
            elem.O1( o35 != 0 ? act.c(o35 + act.a) : null);
            int o36 = act.b(12);
            // The stored int is read as unsigned. Masking with 0xFFFFFFFFL turns a raw -1 into
            // 4294967295 instead of a negative long.
            elem.i( o36 != 0 ? act.b.getInt(o36 + act.a) & 0xFFFFFFFFL : 0L);
            int o37 = act.b(14);
            elem.z( o37 != 0 ? act.b.getDouble(o37 + act.a) : 0.0d);
            int o38 = act.b(16);
            elem.y( o38 != 0 ? act.b.getDouble(o38 + act.a) : 0.0d);
            result2Arr118.add(elem);
        }
        result2.e5(result2Arr118);

        io.realm.w0<String> result2Arr82 = new io.realm.w0<String>();
        int o39 = table.b(82);
        len1 = o39 != 0 ? table.e(o39) : 0;
        for(int j4 = 0; j4 < len1; ++j4) {
            int o40 = table.b(82);
            // String vectors use the same four-byte stride. Each entry position goes straight to
            // the string reader rather than through a per-element table.
            String next = o40 != 0 ? table.c(j4 * 4 + table.d(o40)) : null;
            result2Arr82.add(next);
        }
        result2.P2(result2Arr82);

        int o41 = table.b(84);
        result2.d( o41 != 0 ? table.c(o41 + table.a) : null );
        int o42 = table.b(88);
        result2.j(o42 != 0 && table.b.get(o42 + table.a) != 0);
        int o43 = table.b(90);
        result2.m(o43 != 0 ? table.b.getLong(o43 + table.a) : 0L);
        int o44 = table.b(92);
        result2.n(o44 != 0 ? table.b.getLong(o44 + table.a) : 0L);
        int o45 = table.b(94);
        result2.c1(o45 != 0 ? table.b.getLong(o45 + table.a) : 0L);
        int o46 = table.b(96);
        result2.A(o46 != 0 ? table.b.getLong(o46 + table.a) : 0L);
        int o47 = table.b(98);
        result2.V6(o47 != 0 ? table.b.getLong(o47 + table.a) : 0L);
        int o48 = table.b(100);
        result2.q(o48 != 0 ? table.b.getLong(o48 + table.a) : 0L);
        int o49 = table.b(116);
        result2.e3( o49 != 0 ? table.c(o49 + table.a) : null );
        int o50 = table.b(102);
        result2.D3( o50 != 0 ? table.b.getLong(o50 + table.a) : 0L );
        int o51 = table.b(104);
        result2.o2( o51 != 0 ? table.c(o51 + table.a) : null );
        int o52 = table.b(106);
        result2.U5( o52 != 0 ? table.c(o52 + table.a) : null );

        SystemClock.elapsedRealtime();
        Application application = AppLogger.application;
    }
}
