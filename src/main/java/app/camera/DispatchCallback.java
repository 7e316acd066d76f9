/*
 * A single object that implements many callback interfaces and casts target to whatever each
 * method needs. kind only chooses a branch in onResult (6 or any other value) and run (1 or any
 * other value). The other methods ignore it. The methods cover a SQLite transaction, a voice cue,
 * a camera future resolver, an upload flush, deferred results and scan scheduling.
 */
package app.camera;

import android.database.sqlite.SQLiteDatabase;

import app.bluetooth.BleDeviceConnection;
import app.bluetooth.ScanController;

import com.nortalia.android.R;
import com.nortalia.android.services.RunService;

import deferred.Deferred;
import deferred.Result;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver;

import guard.StoreGuard;

import app.events.Log2;

import holders.ValueHolder;

import processing.Processor;

import store.SqliteStore;

import targets.Target;

import upload.Uploader;

import values.Value;

public final class DispatchCallback implements
    Resolver ,
    Action, Consumer, StoreGuard.StoreCallback, SqliteStore.Transaction,
    Deferred.Listener
{
    public  final  int    kind;
    public  final  Object target;

    public DispatchCallback(Object t, int kind) {this.kind = kind; target = t;}

    /**
     * Runs inside the store's transaction. It empties the dropped-event table and then records the
     * store clock's current time as the last metrics upload. It returns null because the
     * transaction yields no value.
     */
    @Override public Object execute  (Object db) {
        SqliteStore This           = (SqliteStore)target;
                    SQLiteDatabase database = (SQLiteDatabase) db;
                    database
                        .compileStatement("DELETE FROM log_event_dropped")
                        .execute();
                    database
                        .compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + This.clock.now())
                        .execute ();
                    return null;
                }


    /**
     * The Boolean says whether the runner is on the route. Nothing is spoken while the run is
     * paused or before text-to-speech is ready.
     */
    @Override public void accept(Object end) {
                        RunService.VoiceCoach      outer = ((RunService)this.target).voiceCoach;
                        boolean                    This  = ((Boolean)end).booleanValue();
                        if ( ((RunService)this.target).     paused) return;
                        if ( outer.     ttsReady) { outer.speakOut
                            (((RunService)this.target).    getString
                            (  This?R.string.     tts_on_route
                            :       R.string.tts_not_on_route),0);}
    }

    /**
     * The completer is installed later by SwitchTask kind 0, which calls setCancellationCompleter
     * on the control's executor. The returned string is only a debug label.
     */
    @Override
    public Object attachCompleter(final Completer completer) {
        Camera2ControlImpl camera2ControlImpl = (Camera2ControlImpl) target;
        camera2ControlImpl.executor.execute
            (   new SwitchTask( camera2ControlImpl,   completer,        0)
            );
        return "addCaptureRequestOptions";
    }

    @Override public Object        call  (            ) {((Uploader   )this.target).worker   .flush(       ); return null;}


    /**
     * With kind 6 the result value goes into the holder. With any other kind the processor's
     * monitor is held while current is replaced, refreshed and given the listener, so code that
     * synchronizes on the processor sees those three steps as one.
     */
    @Override
    public void onResult(Result result) {
        switch(kind) {
            case 6:
                ValueHolder   xs = (ValueHolder)target;
                xs.value.set((Value)result.get());
                break;
            default:
                Processor This   = (Processor)target;
                                                    synchronized(This) {
                This.current = (Target) result.get();
                This.refresh();
                This.current.attach(This.listener);
            }
                break;
    }}

    /**
     * kind 1 only refreshes the BLE connection. Any other kind drops the oldest pending scan entry
     * and schedules the next one.
     */
    @Override public void                       run  (                                         ) {
        switch(kind) {
            case 1:
        ((BleDeviceConnection)this.target).refresh();
        break;
            default:
        ScanController This = (ScanController)this.target;
        Log2.debug
            (ScanController.TAG, "delayed scan starting");
        // The size check keeps remove(0) from throwing when the pending list is already empty.
        if (This.pending.size() != 0) {
            This.pending.remove(0);
        }
        This.scheduleNext();
        break;
    }
}}
