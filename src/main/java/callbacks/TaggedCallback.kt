/*
 * Routes callbacks from several unrelated libraries through one class: each instance holds a
 * target object and an integer tag, and each interface method casts target to the type it expects.
 * Only accept and attachCompleter read tag to choose a case. The other methods assume one fixed
 * target type, and then ignores target entirely. An instance must be built with a target matching
 * the interface it is registered through, or the cast throws ClassCastException.
 */
package callbacks

import android.util.Log
import androidx.camera.core.impl.DeferrableSurface
import com.nortalia.android.R
import com.nortalia.android.instantsearch.FriendSearchActivity
import com.nortalia.android.services.RunService
import com.google.firebase.crashlytics.AnalyticsDeferredProxy
import deferred.ValueProvider
import display.DisplayController
import display.DisplayTracker
import androidx.concurrent.futures.CallbackToFutureAdapter
import org.json.JSONArray
import org.json.JSONException
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import tokens.TokenResult
import java.util.HashMap
import java.util.HashSet

class TaggedCallback : CallbackToFutureAdapter.Resolver<Any>, com.facebook.GraphRequest.GraphJSONArrayCallback, streams.Transform, deferred.DeferredValue.ReadyHandler, io.reactivex.rxjava3.functions.Consumer<Any>, events.EventSource.Listener, SuccessContinuation<Any, Any?>, display.CallbackRegistry.Dispatcher {

    val target: Any
    /**
     * In accept, 3 means a RunService target; in attachCompleter, 0 means a ProcessingReader
     * target; any other value selects the other branch.
     */
    val tag: Int

    constructor(target: Any, tag: Int) {
        this.target = target
        this.tag = tag
    }

    /**
     * Each element's id goes into friendIds and into extraFilters. An element that is not an
     * object or has no id throws JSONException, which is printed, and that element is skipped. The
     * filter list is added as a group only when an array arrived, but searchFriends runs either
     * way.
     */
    override fun onCompleted(map: JSONArray?, reply: com.facebook.GraphResponse?) {
        val that = target as FriendSearchActivity
        if (map != null) {
            for (i in 0 until map.length()) {
                try {
                    val fbID = map.getJSONObject(i).get("id") as String
                    that.friendIds.add(fbID)
                    // For id "123" this adds "facebookId:123<score=4>".
                    that.extraFilters.add("facebookId:$fbID<score=4>")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            that.optionalFilterGroups.add(that.extraFilters)
        }
        that.searchFriends()
    }

    override fun accept(result: Any) {
        // With tag 3, result must be a Boolean; with any other tag it is cast to Throwable.
        when (tag) {
            3 -> {
                val that = target as RunService
                val isRunningWithCorrectOrientationVal: Boolean = result as Boolean
                val voiceCoach: RunService.VoiceCoach = that.voiceCoach
                val isRunningWithCorrectOrientation: Boolean = isRunningWithCorrectOrientationVal
                val service = that
                // The result is dropped without speech while the service is paused or
                // text-to-speech is not ready.
                if (!service.paused && voiceCoach.ttsReady) {
                    if (isRunningWithCorrectOrientation) {
                        voiceCoach.speakOut(service.getString(R.string.tts_good_direction), 0)
                    } else {
                        voiceCoach.speakOut(service.getString(R.string.tts_wrong_direction), 0)
                    }
                }
            }
            else -> {
                val th: Throwable = result as Throwable
                th.message
            }
        }
    }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any>): Any {
        // Stores the completer under the target's own lock so other code holding that lock sees it
        // consistently. The returned string labels the future for debugging.
        when (tag) {
            0 -> {
                val that = target as ProcessingReader
                synchronized(that.lock) {
                    that.closeCompleter = completer
                    return "ProcessingImageReader-close"
                }
            }
            else -> {
                val that = target as DeferrableSurface
                synchronized(that.lock) {
                    that.terminationCompleter = completer
                }
                // Built after the lock is released and includes the surface's own string form.
                return "DeferrableSurface-termination(" + that + ")"
            }
        }
    }

    /**
     * subscriber must be an OnSuccessListener and payload a DisplayController.Payload. The
     * controller is attached to the current tracker before the listener receives the payload.
     */
    override fun dispatch(subscriber: Any?, payload: Any?) {
        val that = target as DisplayController
        val listener = subscriber as OnSuccessListener<Any>
        val tempTraceId = payload as DisplayController.Payload
        val idsByGroup: HashMap<Int, HashSet<Int>> = DisplayController.idsByGroup
        DisplayTracker.current
                .attach(that)
        listener.onSuccess(tempTraceId)
    }

    /**
     * Never yields a failed task: a token error is logged and becomes a successful task holding
     * null; otherwise the task holds the token.
     */
    override fun then(pendingToken: Any): Task<Any?> {
        val tokenResult = pendingToken as TokenResult
        return if (tokenResult.error() != null) {
            Log.w(
                    "FirebaseContextProvider", "Error getting App Check token. Error: "
                            + tokenResult.error())
            Tasks.forResult<Any?>(null)
        } else Tasks.forResult<Any?>(tokenResult.token())
    }

    /**
     * Casts target to AnalyticsDeferredProxy and passes it together with the event to its static
     * a.
     */
    override fun forward(event: ValueProvider) {
        val that = target as AnalyticsDeferredProxy
        AnalyticsDeferredProxy.a(that, event)
    }
}
