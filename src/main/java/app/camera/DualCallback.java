/*
 * A callback that holds two objects, first and second, and gives them a different meaning in each
 * method. It logs BLE characteristic values with second as a label. It copies matched config
 * options from the Config in second into the builder in first. It either parks a future's
 * completer or hands a Surface to a preview. It passes a deferred result on to two listeners in
 * turn.
 */
package app.camera;

import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import androidx.camera.view.TextureViewImpl;

import app.bluetooth2.PolarBleClient;

import config.Config;

import core.CameraLogger;

import deferred.Deferred;
import deferred.Result;

import executors.CameraExecutors;

import io.reactivex.rxjava3.functions.Consumer;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * kind only selects the branch in attachCompleter. accept, onOptionMatched and onResult ignore
 * it.
 */
public final class DualCallback implements
    Config.OptionMatcher,
    Resolver, Deferred.Listener, Consumer
{
    public  final  int    kind;
    public  final  Object first;
    public  final Object second;

    public DualCallback(Object f, Object s, int kind) {this.kind = kind;
                                                        first  = f; second = s; }

    @Override public void accept (Object r) {
                PolarBleClient This = (PolarBleClient)this.   first;
                String           hint = (String    )        second ;
                Pair pair = (Pair) r;
        // Logging happens only while the client has a listener. The pair carries the
        // characteristic UUID and its value as a string.
        if (This.listener  != null) {
            UUID characteristic = (UUID) pair.first;
            String capture = (String) pair.second;
            Log.d("BluethoothHeartRateService2", "dis: " + hint + ", uuid:"
                       + characteristic.toString() + ", value: " + capture); }
    }

    /** Copies a matched option into the builder, at the priority it has in the source config. */
    @Override public boolean onOptionMatched(String key, Object value) {
        ((CameraConfig.CameraConfigBuilder) first).optionsBuilder
                .insertOption(key, ((Config) second).priorities.get(key), value);
        return true;
    }

    @Override
    public Object attachCompleter(final Completer completer) {
        switch(kind) {
            case 1:
                // The completer is parked in the reference, so whoever holds the reference can
                // settle the future later. The name gives the debug label, for example
                // "upload-cancellation".
                AtomicReference reference = (AtomicReference) first;
                String name = (String) second;
                reference.set(completer);
                return name + "-cancellation";
            default:
        final TextureViewImpl textureViewImpl = (TextureViewImpl) first;
                            Surface surface = (Surface) second;
              CameraLogger.debug
                  ("TextureViewImpl", "Surface set on Preview.");
              // The future completes through completer::set with the surface request's result,
              // once the request has finished using the surface.
              textureViewImpl.mSurfaceRequest.provideSurface
                  (     surface, CameraExecutors.executor(), completer::set);
        return "provideSurface[request=" + textureViewImpl.mSurfaceRequest +
                                " surface=" +        surface             + "]" ;
    }}

    /**
     * The first listener always gets the result before the second one.
     */
    @Override public void onResult       (Result     result) {
                        Deferred.Listener   callback1 = ((Deferred.Listener)this.first);
                        Deferred.Listener   callback2 = ((Deferred.Listener)this.second);
                        callback1.onResult(result);
                        callback2.onResult(result);
    }
}
