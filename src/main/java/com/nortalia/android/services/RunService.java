package com.nortalia.android.services;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.icu.util.Calendar;
import android.location.Location;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import app.callbacks.CountCallback;
import app.callbacks.RunServiceCallback;
import callbacks.TaggedCallback;
import app.data.model.Album;
import app.data.model.Comment;
import app.data.model.Mark;
import app.data.model.Post;
import app.data.model.RunActivity;
import app.data.model.SyncRecord;
import app.data.model.TimeRange;
import app.data.model.UserProfile;
import app.data.model.UserSettings;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;
import app.data.model.GeoPoint2;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.OnDisconnect;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import app.callbacks.CallbackDispatcher;
import app.camera.DispatchCallback;
import app.listeners.RealmQueryFactory;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationServices;
import app.model2.IntPair;
import app.model2.PriceRange;
import app.route.ListenerCallback;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.internal.observers.LambdaObserver;
import io.reactivex.rxjava3.subjects.PublishSubject;
import app.serialization.RouteCallback;
import com.google.android.gms.tasks.OnFailureListener;
import app.tracking.LocationEvent;
import app.training.TrainingRouteLoader;
import units.UnitConverter;
import app.util2.ActivityHelper;
import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.CloudFunctionApi;
import app.util2.NotificationHelper;

import com.nortalia.android.R;
import com.nortalia.android.activities.FitnessActivityActivity;
import com.nortalia.android.activities.TrainingActivity;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import io.realm.BaseRealm;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Foreground service that records one activity: GPS track, segments, steps, heart rate, voice
 * cues, notification and optional live sharing. It runs from onStartCommand until onDestroy.
 */
public class RunService extends Service implements SensorEventListener {

    public final VoiceCoach voiceCoach = new VoiceCoach();

    /**
     * Voice cues for ghost runs, training plans and interval announcements. The service copies
     * metric values into these fields before calling onMetricsChanged.
     */
    public final class VoiceCoach {
        public TextToSpeech textToSpeech;
        public Post activeTraining;
        public UserSettings trainingPlan;
        public SyncRecord ghostRun;

        public double currentDistance = 0;
        public double currentSpeed = 0;
        public double splitSpeed = 0;
        public double averageSpeed = 0;
        public int heartRateValue = -1;
        public int averageHeartRate = -1;
        public long runStateForCue;
        public long lastTrainingCueTime = 0, lastGhostCueTime = 0;
        public int heartRateZoneState = 0;
        public int paceZoneState = 0;
        public boolean ttsReady = false;

        public List<Long> ghostTimestamps = new ArrayList<>();
        public List<Double> ghostDistances = new ArrayList<>();

        public int ghostAheadState = 0; // -1: behind, 0: equal, 1: ahead
        public int currentGhostIndex = 0;
        public boolean trainingFinished = false;


        public boolean mActivityStartedCuePlayed = false;
        public int lastSegmentIndex = 0;
        public TextToSpeech.OnInitListener ttsInitListener = new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ttsReady = status == TextToSpeech.SUCCESS;
                if (ttsReady) {
                    textToSpeech.setSpeechRate(0.8f);
                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {}

                        @Override
                        public void onDone(String utteranceId) {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                // Focus was requested per utterance in speakOut and is given back
                                // when that utterance ends. The map keeps only requests that were
                                // granted.
                                AudioFocusRequest focusRequest = mPendingAudioFocusRequests.get(utteranceId);
                                if (focusRequest != null) {
                                    mPendingAudioFocusRequests.remove(utteranceId);
                                    if (audioManager != null) {
                                        Application application = AppLogger.application;
                                        audioManager.abandonAudioFocusRequest(focusRequest);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(String utteranceId) {
                            AudioFocusRequest focusRequest = mPendingAudioFocusRequests.get(utteranceId);
                            if (focusRequest != null) {
                                mPendingAudioFocusRequests.remove(utteranceId);
                                if (audioManager != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    Application application = AppLogger.application;
                                    audioManager.abandonAudioFocusRequest(focusRequest);
                                }
                            }
                        }

                        @Override
                        public void onStop(String utteranceId, boolean interrupted) {
                            // A stopped utterance gives its audio focus back as a failed one does.
                            onError(utteranceId);
                        }
                    });
                    // The state cue from setRunState was dropped while TTS was starting, so it is
                    // spoken once init succeeds.
                    speakPauseCue();
                }
            }
        };

        /**
         * Stops speech before shutting TTS down, then releases every focus request still held, so
         * other audio is no longer ducked.
         */
        public static void destroy(VoiceCoach coach) {
            TextToSpeech textToSpeech = coach.textToSpeech;
            if (textToSpeech != null) {
                coach.ttsReady = false;
                textToSpeech.stop();
                coach.textToSpeech.shutdown();
                for (Map.Entry<String, AudioFocusRequest> entry : coach.mPendingAudioFocusRequests.entrySet()) {
                    AudioManager audioManager = coach.owner().audioManager;
                    if (audioManager != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        audioManager.abandonAudioFocusRequest(entry.getValue());
                        String key = entry.getKey();
                        Application application = AppLogger.application;
                    }
                }
                coach.mPendingAudioFocusRequests.clear();
            }
        }

        private RunService owner() {
            return RunService.this;
        }

        /**
         * Builds one utterance from the configured cue types in their list order, joined by
         * spaces. Unknown types and heart-rate cues without a reading (negative) are left out.
         */
        public final void speak() {
            long totalTime = computeActiveTime(RunService.this);
            List<String> cueStrings = new ArrayList<>();
            for (Long cueType : trainingPlan.getAudioCueTypes()) {
                if (cueType == 1L) {
                    cueStrings.add(owner().getString(R.string.audio_cue_time) + ".. " + AppUtils.formatDuration(totalTime / 1000L, true, true, false) + ".");
                } else if (cueType == 2L) {
                    cueStrings.add(owner().getString(R.string.audio_cue_distance) + ".. " + AppUtils.formatDistanceWithUnit(trainingPlan.getUnitSystem(), currentDistance, 2, true, true) + ".");
                } else if (cueType == 3L) {
                    // Pace is split into whole minutes and remaining seconds for speech. Example:
                    // 330 s is spoken as 5 minutes, 30 seconds.
                    long totalSeconds = UnitConverter.toPaceSeconds(currentSpeed);
                    long minutes = TimeUnit.SECONDS.toMinutes(totalSeconds);
                    long seconds = totalSeconds - TimeUnit.MINUTES.toSeconds(minutes);
                    cueStrings.add(owner().getString(R.string.audio_cue_current_pace) + ".. " + minutes + " " + owner().getString(R.string.fullname_unit_time_minutes) + ", " + seconds + " " + owner().getString(R.string.fullname_unit_time_seconds) + ".");
                } else if (cueType == 4L) {
                    long totalSeconds = UnitConverter.toPaceSeconds(averageSpeed);
                    long minutes = TimeUnit.SECONDS.toMinutes(totalSeconds);
                    long seconds = totalSeconds - TimeUnit.MINUTES.toSeconds(minutes);
                    cueStrings.add(owner().getString(R.string.audio_cue_average_pace) + ".. " + minutes + " " + owner().getString(R.string.fullname_unit_time_minutes) + ", " + seconds + " " + owner().getString(R.string.fullname_unit_time_seconds) + ".");
                } else if (cueType == 5L) {
                    if (currentHeartRate >= 0) {
                        cueStrings.add(owner().getString(R.string.audio_cue_current_hr) + ".. " + currentHeartRate + ".");
                    }
                } else if (cueType == 6L) {
                    if (averageHeartRate >= 0) {
                        cueStrings.add(owner().getString(R.string.audio_cue_average_hr) + ".. " + averageHeartRate + ".");
                    }
                } else if (cueType == 7L) {
                    // Locale.US keeps a dot as the decimal separator whatever the device locale
                    // is.
                    cueStrings.add(owner().getString(R.string.audio_cue_current_speed) + ".. " + String.format(Locale.US, "%.1f", currentSpeed) + " " + owner().getString(R.string.fullname_unit_speed_kilometer_per_hour) + ".");
                } else if (cueType == 8L) {
                    cueStrings.add(owner().getString(R.string.audio_cue_average_speed) + ".. " + String.format(Locale.US, "%.1f", averageSpeed) + " " + owner().getString(R.string.fullname_unit_speed_kilometer_per_hour) + ".");
                } else if (cueType == 9L) {
                    long totalSeconds = UnitConverter.toPaceSeconds(splitSpeed);
                    long minutes = TimeUnit.SECONDS.toMinutes(totalSeconds);
                    long seconds = totalSeconds - TimeUnit.MINUTES.toSeconds(minutes);
                    cueStrings.add(owner().getString(R.string.audio_cue_split_pace) + ".. " + minutes + " " + owner().getString(R.string.fullname_unit_time_minutes) + ", " + seconds + " " + owner().getString(R.string.fullname_unit_time_seconds) + ".");
                } else if (cueType == 10L) {
                    cueStrings.add(owner().getString(R.string.audio_cue_split_speed) + ".. " + String.format(Locale.US, "%.1f", splitSpeed) + " " + owner().getString(R.string.fullname_unit_speed_kilometer_per_hour) + ".");
                }
            }

            StringBuilder cueText = new StringBuilder();
            for (int i = 0; i < cueStrings.size(); i++) {
                if (i != 0) {
                    cueText.append(" ");
                }
                cueText.append(cueStrings.get(i));
            }

            speakOut(cueText.toString(), TextToSpeech.QUEUE_FLUSH);
        }

        /**
         * immediate speaks the full cue at once. Otherwise a cue is spoken once each time a new
         * whole distance interval or time interval is reached.
         */
        public final void speakIntervalCues(boolean immediate) {
            if (!paused) {
                if (trainingPlan != null && trainingPlan.getAudioCueTypes().size() >= 1) {
                    if (immediate) {
                        speak();
                        return;
                    }
                    double cueInterval = trainingPlan.getAudioCueDistanceInterval();
                    long cueIntervalMinutes = trainingPlan.getAudioCueTimeInterval();

                    double currentKilometers = getCurrentDistance() / 1000.0;
                    long elapsedTimeInSeconds = computeActiveTime(RunService.this) / 1000L;

                    if (cueInterval != 0.0) {
                        // Whole distance intervals passed. Example: an interval of 1.0 with 2.3 km
                        // gives interval 2, announced once. Interval 0 is never announced, and an
                        // interval setting of 0 turns this trigger off.
                        int currentKilometerInterval = (int) (currentKilometers / cueInterval);
                        if (currentKilometerInterval != 0 && !mAnnouncedKilometers.contains(currentKilometerInterval)) {
                            Application application = AppLogger.application;
                            mAnnouncedKilometers.add(currentKilometerInterval);
                            speak();
                        }
                    }
                    if (cueIntervalMinutes != 0L) {
                        // Whole time intervals passed, found by dividing elapsed active seconds by
                        // getAudioCueTimeInterval(). A setting of 0 turns this trigger off, and
                        // each index is spoken once.
                        int minuteIntervalPassed = (int) ((double) elapsedTimeInSeconds / cueIntervalMinutes);
                        if (minuteIntervalPassed != 0 && !mAnnouncedIntervals.contains(minuteIntervalPassed)) {
                            Application application = AppLogger.application;
                            mAnnouncedIntervals.add(minuteIntervalPassed);
                            speak();
                        }
                    }
                }
            }
        }

        /**
         * Speaks the cue for the current state. Paused gives the paused variant of warm-up,
         * running (manual or auto) or cool-down. Otherwise it gives the start or resume cue. The
         * first spoken running cue is "started", and every later one is "resumed".
         */
        public final void speakPauseCue() {
            if (ttsReady) {
                if (paused) {
                    if (runStateForCue == STATE_WARMUP_INDEX) {
                        speakOut(owner().getString(R.string.tts_warmup_paused), TextToSpeech.QUEUE_FLUSH);
                    } else if (runStateForCue == STATE_RUNNING_INDEX) {
                        if (autoPaused) {
                            speakOut(owner().getString(R.string.tts_activity_auto_paused), TextToSpeech.QUEUE_FLUSH);
                        } else {
                            speakOut(owner().getString(R.string.tts_activity_paused), TextToSpeech.QUEUE_FLUSH);
                        }
                    } else if (runStateForCue == STATE_COOLDOWN_INDEX) {
                        speakOut(owner().getString(R.string.tts_cooldown_paused), TextToSpeech.QUEUE_FLUSH);
                    }
                } else {
                    if (runStateForCue == STATE_WARMUP_INDEX) {
                        speakOut(owner().getString(R.string.g_warmup), TextToSpeech.QUEUE_FLUSH);
                    } else if (runStateForCue == STATE_RUNNING_INDEX) {
                        if (mActivityStartedCuePlayed) {
                            speakOut(owner().getString(R.string.tts_activity_resumed), TextToSpeech.QUEUE_FLUSH);
                        } else {
                            mActivityStartedCuePlayed = true;
                            speakOut(owner().getString(R.string.tts_activity_started), TextToSpeech.QUEUE_FLUSH);
                        }
                    } else if (runStateForCue == STATE_COOLDOWN_INDEX) {
                        speakOut(owner().getString(R.string.g_cooldown), TextToSpeech.QUEUE_FLUSH);
                    }
                }
                if (runStateForCue == STATE_FINISHED) {
                    speakOut(owner().getString(R.string.tts_activity_finished), TextToSpeech.QUEUE_FLUSH);
                }
            }
        }

        public final void speakGhostCue() {
            if (ghostTimestamps.isEmpty()) {
                return;
            }
            int previousIndex = currentGhostIndex;
            // Needs at least one ghost sample, because get(0) throws on an empty list. The caller
            // only reaches here when ghostRun is set.
            long minimalTimestampDifference = Math.abs(ghostTimestamps.get(previousIndex) - lastElapsedMillis);

            boolean ghostIndexChanged = false;
            // The search only moves forward from the current ghost index and never back. If the
            // very next sample is not closer to lastElapsedMillis it stops at once. Once one
            // closer sample is found, it keeps scanning to the end of the list.
            for (int i = previousIndex + 1; i < ghostTimestamps.size(); i++) {
                long difference = Math.abs(ghostTimestamps.get(i) - lastElapsedMillis);
                if (difference < minimalTimestampDifference) {
                    minimalTimestampDifference = difference;
                    previousIndex = i;
                    ghostIndexChanged = true;
                }
                if (!ghostIndexChanged) {
                    break;
                }
            }
            currentGhostIndex = previousIndex;

            double ghostDistance = ghostDistances.get(currentGhostIndex);

            if (!paused) {
                if (currentDistance != 0.0) {
                    int previousState = ghostAheadState;
                    // Hysteresis with a 50 m band around the ghost distance, so small GPS jitter
                    // does not flip the cue. With the ghost at 1000 m: "behind" turns "equal" at
                    // 1000–1049 m and "ahead" from 1050 m. "Equal" turns "behind" at 950 m or less
                    // and "ahead" at 1050 m or more. "Ahead" only drops back once the runner is
                    // below 1000 m.
                    if (ghostAheadState == -1) {
                        if (currentDistance >= ghostDistance && currentDistance < (ghostDistance + 50.0)) {
                            ghostAheadState = 0;
                        } else if (currentDistance >= (50.0 + ghostDistance)) {
                            ghostAheadState = 1;
                        }
                    } else if (ghostAheadState == 0) {
                        if (currentDistance <= (ghostDistance - 50.0)) {
                            ghostAheadState = -1;
                        } else if (currentDistance >= (50.0 + ghostDistance)) {
                            ghostAheadState = 1;
                        }
                    } else if (ghostAheadState == 1) {
                        if (currentDistance > (ghostDistance - 50.0) && currentDistance < ghostDistance) {
                            ghostAheadState = 0;
                        } else if (currentDistance <= (ghostDistance - 50.0)) {
                            ghostAheadState = -1;
                        }
                    }

                    long currentTime = SystemClock.elapsedRealtime();
                    // A cue is spoken when the ahead/behind state changes, or every 60 s as a
                    // reminder. The timer only restarts when something is actually spoken, so
                    // nothing is spoken while TTS is not ready.
                    if ((previousState != ghostAheadState || (currentTime - lastGhostCueTime) >= 60000L) && ttsReady) {
                        lastGhostCueTime = currentTime;
                        if (ghostAheadState == -1) {
                            speakOut(owner().getString(R.string.g_behind), TextToSpeech.QUEUE_FLUSH);
                        } else if (ghostAheadState == 0) {
                            speakOut(owner().getString(R.string.g_equal), TextToSpeech.QUEUE_FLUSH);
                        } else if (ghostAheadState == 1) {
                            speakOut(owner().getString(R.string.g_ahead), TextToSpeech.QUEUE_FLUSH);
                        }
                    }
                }
                Log.d("RunService", "currentGhostIndex: " + currentGhostIndex + ", ghostDistance: " + ghostDistance + ", mCurrentDistance: " + currentDistance + ", currentGhostState: " + ghostAheadState);
            }
        }

        /**
         * Finds the current workout step by walking blocks × repetitions × steps and adding up
         * each step's amount until the current value falls in [sum, sum + amount). The training
         * type decides whether distance in km or active time in ms is compared.
         */
        public final void speakTrainingCues() {
            if (!paused && !trainingFinished) {

                GeoPoint2 workoutStep;
                int segmentIndex = 0;

                if (activeTraining.getTrainingType() == 0L) {
                    // Distance-Oriented
                    double currentKilometers = getCurrentDistance() / 1000.0;
                    double accumulatedDistance = 0.0;
                    Iterator<Comment> blocks = activeTraining.getBlocks().iterator();

                    search:
                    while (true) {
                        if (!blocks.hasNext()) {
                            workoutStep = null;
                            break;
                        }
                        Comment comment = blocks.next();
                        for (int rep = 0; rep < comment.getRepetitions(); rep++) {
                            for (int j = 0; j < comment.getSteps().size(); j++) {
                                workoutStep = comment.getSteps().get(j);
                                // segmentIndex counts flattened steps, repeats included. Example:
                                // one block with 2 repetitions of 1 km and 0.5 km has boundaries
                                // 0, 1, 1.5, 2.5, 3.0. At 1.7 km that gives index 2.
                                if (currentKilometers >= accumulatedDistance && currentKilometers < workoutStep.getAmount() + accumulatedDistance) {
                                    break search;
                                }
                                accumulatedDistance += workoutStep.getAmount();
                                segmentIndex++;
                            }
                        }
                    }

                    // Running past the last step ends the training. A plan with no blocks ends it
                    // on the first call.
                    if (workoutStep == null) {
                        finishTraining();
                        return;
                    }

                } else if (activeTraining.getTrainingType() == 1L) {
                    // Time-Oriented
                    long currentActiveMillis = computeActiveTime(RunService.this);
                    long accumulatedTime = 0L;
                    Iterator<Comment> blocks = activeTraining.getBlocks().iterator();

                    search:
                    while (true) {
                        if (!blocks.hasNext()) {
                            workoutStep = null;
                            break;
                        }
                        Comment comment = blocks.next();
                        for (int rep = 0; rep < comment.getRepetitions(); rep++) {
                            for (int j = 0; j < comment.getSteps().size(); j++) {
                                workoutStep = comment.getSteps().get(j);
                                if (currentActiveMillis >= accumulatedTime && currentActiveMillis < workoutStep.getAmount() + accumulatedTime) {
                                    break search;
                                }
                                accumulatedTime = (long) (workoutStep.getAmount() + (double) accumulatedTime);
                                segmentIndex++;
                            }
                        }
                    }

                    if (workoutStep == null) {
                        finishTraining();
                        return;
                    }
                } else {
                    // Any other training type has no current step, so no segment change and no
                    // zone cue follow.
                    workoutStep = null;
                }

                boolean changedSegment = false;
                // Listeners hear about a segment change once per new index. The cue that follows
                // starts with the "new segment" prefix.
                if (segmentIndex != lastSegmentIndex && workoutStep != null) {
                    lastSegmentIndex = segmentIndex;

                    synchronized (listeners) {
                        for (RunListener listener : listeners) {
                            listener.onSegmentChanged(segmentIndex);
                        }
                        changedSegment = true;
                    }
                }

                if (workoutStep != null) {
                    if (workoutStep.getTargetType() == 0L) {
                        // Handle "Pace" Zone type
                        int currentZone = paceZoneState;
                        double targetSpeed = workoutStep.getTargetValue();
                        double tolerance = trainingPlan.getSpeedTolerance();
                        double minPace = targetSpeed - tolerance;
                        double maxPace = targetSpeed + tolerance;
                        double currentPace = currentSpeed;

                        // Pace zones compare current speed with target ± tolerance. Example:
                        // target 10, tolerance 0.5 gives "perfect" from 9.5 to 10.5, "speed up"
                        // below and "slow down" above. A speed of 0 leaves the zone unchanged and
                        // speaks nothing.
                        if (currentPace != 0.0) {
                            if (currentPace <= maxPace && currentPace >= minPace) {
                                paceZoneState = 0;
                            } else if (currentPace < minPace) {
                                paceZoneState = -1;
                            } else if (currentPace > maxPace) {
                                paceZoneState = 1;
                            }

                            long currentTime = SystemClock.elapsedRealtime();
                            // Speaks on a zone change, on a segment change, or every 60 s. The 60
                            // s timer is shared by all training cue types.
                            if ((currentZone != paceZoneState || (currentTime - lastTrainingCueTime) >= 60000L || changedSegment) && ttsReady) {
                                lastTrainingCueTime = currentTime;
                                String paceCue = "";
                                if (paceZoneState == -1) {
                                    paceCue = owner().getString(R.string.tts_speed_up);
                                } else if (paceZoneState == 0) {
                                    paceCue = owner().getString(R.string.tts_perfect);
                                } else if (paceZoneState == 1) {
                                    paceCue = owner().getString(R.string.tts_slow_down);
                                }
                                speakOut(changedSegment ? (owner().getString(R.string.tts_new_segment) + ", " + paceCue) : paceCue, TextToSpeech.QUEUE_FLUSH);
                            }
                        }
                    } else if (workoutStep.getTargetType() == 1L) {
                        // Handle "Heart Rate" Zone type
                        int targetHeartRate = (int) workoutStep.getTargetValue();
                        long heartRateZoneRange = trainingPlan.getHeartRateTolerance();

                        int currentHR = heartRateValue;
                        // Heart-rate zones use hysteresis around the target. From "perfect" with
                        // target 150 and tolerance 10, 140 or lower gives "speed up" and 160 or
                        // higher gives "slow down". A reading of 0 is ignored.
                        if (currentHR != 0) {
                            int currentHeartRateZone = heartRateZoneState;
                            if (currentHeartRateZone == -1) {
                                if (currentHR >= targetHeartRate && currentHR < (targetHeartRate + heartRateZoneRange)) {
                                    heartRateZoneState = 0;
                                } else if (currentHR >= (targetHeartRate + heartRateZoneRange)) {
                                    heartRateZoneState = 1;
                                }
                            } else if (currentHeartRateZone == 0) {
                                if (currentHR <= (targetHeartRate - heartRateZoneRange)) {
                                    heartRateZoneState = -1;
                                } else if (currentHR >= (targetHeartRate + heartRateZoneRange)) {
                                    heartRateZoneState = 1;
                                }
                            } else if (currentHeartRateZone == 1) {
                                if (currentHR >= targetHeartRate && currentHR < (targetHeartRate + heartRateZoneRange)) {
                                    heartRateZoneState = 0;
                                } else if (currentHR < (targetHeartRate - heartRateZoneRange)) {
                                    heartRateZoneState = -1;
                                }
                            }

                            Log.d("RunService", "currentHRState: " + heartRateZoneState);

                            long currentTime = SystemClock.elapsedRealtime();
                            if ((currentHeartRateZone != heartRateZoneState || (currentTime - lastTrainingCueTime) >= 60000L || changedSegment) && ttsReady) {
                                lastTrainingCueTime = currentTime;
                                String cue = "";
                                if (heartRateZoneState == -1) {
                                    cue = owner().getString(R.string.tts_speed_up);
                                } else if (heartRateZoneState == 0) {
                                    cue = owner().getString(R.string.tts_perfect);
                                } else if (heartRateZoneState == 1) {
                                    cue = owner().getString(R.string.tts_slow_down);
                                }
                                speakOut(changedSegment ? (owner().getString(R.string.tts_new_segment) + ", " + cue) : cue, TextToSpeech.QUEUE_FLUSH);
                            }
                        }
                    } else if (workoutStep.getTargetType() == 2L) {
                        // Handle "Free" type
                        long currentTime = SystemClock.elapsedRealtime();
                        if (((currentTime - lastTrainingCueTime) >= 60000L || changedSegment) && ttsReady) {
                            lastTrainingCueTime = currentTime;
                            speakOut(owner().getString(R.string.tts_free_style), TextToSpeech.QUEUE_FLUSH);
                        }
                    }
                }
            }
        }

        /**
         * trainingFinished stops further training cues. With auto-finish on, the run is paused and
         * moved to the next phase, which advanceRunPhase may refuse for a short outdoor run.
         */
        private void finishTraining() {
            trainingFinished = true;
            synchronized (listeners) {
                for (RunListener listener : listeners) {
                    listener.onTrainingFinished();
                }
            }
            speakOut(owner().getString(R.string.tts_training_finished), TextToSpeech.QUEUE_FLUSH);
            if (currentUser.getSettings().isAutoFinishTraining()) {
                pauseActivity(false);
                advanceRunPhase(false);
            }
        }

        public final void speakOut(String text, int queueMode) {
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH);
            // A fresh UUID per utterance keeps the keys in mPendingAudioFocusRequests unique, so
            // overlapping utterances each release their own focus request.
            String utteranceId = UUID.randomUUID().toString();
            if (audioManager != null) {
                int sdkInt = android.os.Build.VERSION.SDK_INT;
                // From API 26 each utterance takes transient focus that lets other audio duck,
                // with no delayed gain. Forced ducking is set from API 28. Before 26 no focus is
                // requested and the usage stays NOTIFICATION.
                if (sdkInt >= android.os.Build.VERSION_CODES.O) {
                    attrBuilder.setUsage(AudioAttributes.USAGE_ASSISTANT);
                    AudioFocusRequest.Builder focusRequestBuilder = new AudioFocusRequest
                            .Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK)
                            .setAudioAttributes(attrBuilder.build())
                            .setAcceptsDelayedFocusGain(false);
                    if (sdkInt >= android.os.Build.VERSION_CODES.P) {
                        focusRequestBuilder.setForceDucking(true);
                    }
                    AudioFocusRequest focusRequest = focusRequestBuilder.build();
                    int focusRequestResult = audioManager.requestAudioFocus(focusRequest);
                    if (focusRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        Application application = AppLogger.application;
                        mPendingAudioFocusRequests.put(utteranceId, focusRequest);
                    }
                }
            }
            // Every caller passes QUEUE_FLUSH, so a new cue cuts off any cue still being spoken.
            textToSpeech.speak(text, queueMode, null, utteranceId);
        }

        public Map<String, AudioFocusRequest> mPendingAudioFocusRequests = new ConcurrentHashMap<>();

        public Set<Integer> mAnnouncedKilometers = new HashSet<>();
        public Set<Integer> mAnnouncedIntervals = new HashSet<>();

        /**
         * Only one cue family runs per metric update: ghost first, then training, then interval
         * cues. Nothing is spoken once the run is finished.
         */
        public void onMetricsChanged() {
            if (!finished) {
                if (ghostRun != null) {
                    speakGhostCue();
                } else if (activeTraining != null) {
                    speakTrainingCues();
                } else {
                    speakIntervalCues(false);
                }
            }
        }
    }

    public static final String RUN_ACTIVITY_INTENT_EXTRA = RunService.class.getName() + ".EXTRA_RUN_ACTIVITY_INTENT";
    public static final String ACTIVITY_START_ELAPSED_TIME_EXTRA = RunService.class.getName() + ".EXTRA_ACTIVITY_START_ELAPSED_REAL_TIME";
    public static final String ACTIVITY_TYPE_EXTRA = RunService.class.getName() + ".EXTRA_ACTIVITY_TYPE";
    public static final String IS_INDOOR_EXTRA = RunService.class.getName() + ".EXTRA_IS_INDOOR";
    public static final String ROUTE_UUID_EXTRA = RunService.class.getName() + ".EXTRA_ROUTE_UUID";

    public static final String GHOST_MODE_ACTIVITY_UUID_EXTRA = RunService.class.getName() + ".EXTRA_GHOST_MODE_ACTIVITY_UUID";
    public static final String LOCATION_SHARING_UUID_EXTRA = RunService.class.getName() + ".EXTRA_LOCATION_SHARING_UUID";
    private static final int STATE_WARMUP_INDEX = -1;
    private static final int STATE_RUNNING_INDEX = 0;
    private static final int STATE_COOLDOWN_INDEX = 1;
    private static final int STATE_FINISHED = 2;

    public PowerManager.WakeLock wakeLock = null;

    public UserProfile currentUser;
    public Album activeRoute;
    public double routeTotalDistance = 0.0;

    // realm instance
    public Realm realm;

    public boolean isIndoor;

    public boolean weatherRequested = false;

    public long activityType;

    public long stateStartTime;
    public long activityStartTime;
    public long pauseStartTime = 0;
    public long lastResumeTime = 0;

    public long savedDuration;
    public Long initialTrainingValueC;
    public Double initialTrainingValueA;
    public Double initialTrainingValueB;
    public Double initialTrainingValueD;
    public Long initialTrainingValueE;
    public long firstStartTime;
    public long activeMillisCounter;
    public long secondaryActiveMillis;
    public double totalDistance = 0;
    public double currentSpeed = 0;

    public long splitStartTime = 0;
    public double splitDistance = 0;
    public double splitPace = 0;
    public double averagePace = 0;
    public int currentHeartRate = -1;
    public int averageHeartRate = -1;

    public final SyncRecord runRecord = new SyncRecord();

    public final RealmList<RunActivity> extraMetrics = new RealmList<>();
    public final RealmList<WorkoutSession> segments = new RealmList<>();
    public WorkoutSession currentSegment = new WorkoutSession();

    public final List<RunListener> listeners = new ArrayList<>();
    public final List<Double> splitDistances = new ArrayList<>();
    public final List<Long> splitTimes = new ArrayList<>();
    public final IntPair speedFilter = new IntPair();

    public final Set<Integer> visitedKilometers = new HashSet<>();

    public Intent summaryIntent;
    /** A screen may register this to hear when summaryIntent changed (summaryIntentChanged). */
    public Runnable summaryIntentChangedCallback;
    public boolean summaryIntentChanged;
    public Intent activityIntent;

    public int stepCountBase = 0;
    public int currentStepCount = 0;

    public SensorManager sensorManager;
    public AudioManager audioManager;

    public String trainingUuid;
    public String routeUuid;
    public String ghostActivityUuid;
    public String sharingUuid;


    public double lastLatitude = -1;
    public double lastLongitude = -1;
    public double lastAltitude = -1;

    public long lastSegmentType = 0L;
    public double smoothedHeartRate = 0;
    public long lastHeartRateTime = 0;
    public long lastGpsFixTime = 0;
    public boolean gpsSignalLost = false;
    public long lastElapsedTime = 0;
    public long lastElapsedMillis = 0;

    public Handler uploadHandler, autoPauseHandler, notificationHandler;
    public Runnable autoPauseTask, notificationUpdater;

    public Handler trainingCheckHandler;
    public Runnable trainingCheckTask;
    public long updateIntervalMs = 300000L;
    public boolean needsFullNotificationUpdate = true;
    public boolean wifiConnected = false;
    public boolean cellularConnected = false;
    public ConnectivityManager.NetworkCallback wifiNetworkCallback;
    public ConnectivityManager.NetworkCallback cellularNetworkCallback;

    public boolean paused = false;
    public boolean autoPaused = false;
    public boolean finished = false;


    public long runState;
    public long pausedDuration;
    public long activeDuration;

    public final PublishSubject<LocationEvent> locationEventSubject = PublishSubject.create();

    public DatabaseReference connectedRef;

    public ValueEventListener valueEventListener = new ValueEventListener() { @Override public void onDataChange(DataSnapshot snapshot) {} @Override public void onCancelled(DatabaseError error) {} };

    /**
     * Builds the ".info/connected" reference at construction. onStartCommand only registers a
     * listener on it when location sharing is on.
     */
    public RunService() {
        FirebaseDatabase provider = FirebaseDatabase.getInstance();
        provider.goOnline();
        // ".info/connected" is a valid root path, so the reference needs no further check.
        String connectedPath = ".info/connected";
        connectedRef = provider.getReference(connectedPath);
    }

    /**
     * When a route is followed, distance comes from the route position and not from the raw GPS
     * sum.
     */
    public double getCurrentDistance() {
        if (activeRoute == null) {
            return totalDistance;
        } else {
            return routeTotalDistance;
        }
    }

    public final BroadcastReceiver batteryAndHeartRateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluethoothHeartRateService2.HR_VALUE_ACTION.equals(action)) {

                int heartRate = intent.getIntExtra(BluethoothHeartRateService2.EXTRA_HEART_RATE, 0);
                long currentTime = SystemClock.elapsedRealtime();
                long elapsedPausedTime = currentTime - activityStartTime;

                long mCurrentActiveMillis;
                if (currentSegment.getType() == 0L) {
                    mCurrentActiveMillis = activeMillisCounter + (currentTime - lastResumeTime);
                } else {
                    mCurrentActiveMillis = activeMillisCounter;
                }

                // Only changed, non-zero readings are stored. A 0 from the broadcast (also the
                // extra's default) means no reading.
                if (currentHeartRate != heartRate && heartRate != 0) {
                    // A TimeRange is reused as a heart-rate sample. start holds the ms since
                    // activity start and end holds the bpm. persistRun reads it back the same way.
                    TimeRange heartRateRecord = new TimeRange();
                    heartRateRecord.start = elapsedPausedTime;
                    heartRateRecord.end = heartRate;
                    currentSegment.getHeartRates().add(heartRateRecord);
                    if (voiceCoach.heartRateValue != heartRate) {
                        voiceCoach.heartRateValue = heartRate;
                        voiceCoach.onMetricsChanged();
                    }
                }

                if (heartRate != 0 && mCurrentActiveMillis > 0) {
                    long elapsedTimeSinceLastUpdate = mCurrentActiveMillis - lastHeartRateTime;
                    // Time-weighted running mean over active time, where the new reading counts
                    // for the time since the previous reading. Example: mean 140 over 60000 ms,
                    // then 160 arriving 20000 ms later, gives (140·60000 + 160·20000) / 80000 =
                    // 145.
                    smoothedHeartRate = ((smoothedHeartRate * (mCurrentActiveMillis - elapsedTimeSinceLastUpdate)) + (heartRate * elapsedTimeSinceLastUpdate)) / mCurrentActiveMillis;
                    averageHeartRate = (int) smoothedHeartRate;
                    if (voiceCoach.averageHeartRate != averageHeartRate) {
                        voiceCoach.averageHeartRate = averageHeartRate;
                        voiceCoach.onMetricsChanged();
                    }
                    lastHeartRateTime = mCurrentActiveMillis;
                }
                currentHeartRate = heartRate;
            } else if (BluethoothHeartRateService2.ACTION_DISCONNECTED.equals(action)) {
                // -1 marks "no sensor". Spoken cues need >= 0 and the notification needs > 0, so
                // both drop the value.
                currentHeartRate = -1;
            } else if (Intent.ACTION_BATTERY_LOW.equals(action)) {
                // Low battery makes saves more frequent, every 60 s instead of 300 s. Pending
                // posts are removed first so the self-reposting task is not scheduled twice, and
                // then it runs at once.
                updateIntervalMs = 60000L;
                if (trainingCheckHandler != null) {
                    trainingCheckHandler.removeCallbacksAndMessages(null);
                    trainingCheckHandler.post(trainingCheckTask);
                }
            } else if (Intent.ACTION_BATTERY_OKAY.equals(action)) {
                // The longer interval takes effect at the task's next self-repost.
                updateIntervalMs = 300000L;
            }
        }
    };

    public long locationCallbackCount = 0;

    public long lastLocationTime;

    public final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            for (Location location : locationResult.getLocations()) {
                lastLocationTime = SystemClock.elapsedRealtime();
                long mLocationTime = location.getElapsedRealtimeNanos() / 1000000L;

                // Fix times come from getElapsedRealtimeNanos converted to ms, so they share the
                // SystemClock.elapsedRealtime base that activityStartTime uses.
                if (mLocationTime > activityStartTime) {
                    // points with accuracy worse than 30 m are skipped
                    if (!location.hasAccuracy() || location.getAccuracy() <= 30.0) {
                        WorkoutSession correctSegment = currentSegment;

                        // Location batches can arrive after a pause has started. A fix stamped
                        // before pauseStartTime still belongs to the segment before the pause
                        // segment, which is the second to last. It is only redirected when that
                        // segment exists.
                        if (mLocationTime < pauseStartTime && segments.size() >= 2) {
                            correctSegment = segments.get(segments.size() - 2);
                        }

                        long currentActiveTime;

                        if (correctSegment.getType() == 0L) {
                            currentActiveTime = activeMillisCounter + (mLocationTime - lastResumeTime);
                        } else {
                            currentActiveTime = activeMillisCounter;
                        }


                        long mCurrentDurationMillis = mLocationTime - activityStartTime;

                        // When the segment type changes between two fixes and a previous position
                        // is known, an interpolated point is added to both the old and the new
                        // segment. It is stamped with the new segment's start time, so neither
                        // track has a gap at the boundary.
                        if (lastSegmentType != correctSegment.getType() && lastLongitude != -1 && lastLatitude != -1) {
                            WorkoutSession correctPreviousSegment = null;

                            for (int segmentIndex = 0; segmentIndex < segments.size(); segmentIndex++) {
                                if (segments.get(segmentIndex) == correctSegment) {
                                    correctPreviousSegment = segments.get(segmentIndex - 1);
                                    break;
                                }
                            }

                            double elapsedTimeInPreviousSegment = correctSegment.getStartTime() - lastElapsedTime;
                            double durationPreviousSegment = mCurrentDurationMillis - lastElapsedTime;

                            double latitudeChange = location.getLatitude() - lastLatitude;
                            double longitudeChange = location.getLongitude() - lastLongitude;
                            double altitudeChange = location.getAltitude() - lastAltitude;

                            double fractionPassedInPreviousSegment = elapsedTimeInPreviousSegment / durationPreviousSegment;

                            double latitudeChangeInSegment = latitudeChange * fractionPassedInPreviousSegment;
                            double longitudeChangeInSegment = longitudeChange * fractionPassedInPreviousSegment;
                            double altitudeChangeInSegment = altitudeChange * fractionPassedInPreviousSegment;

                            double estimatedLatitudeAtSegmentStart = lastLatitude + latitudeChangeInSegment;
                            double estimatedLongitudeAtSegmentStart = lastLongitude + longitudeChangeInSegment;
                            double estimatedAltitudeAtSegmentStart = lastAltitude + altitudeChangeInSegment;

                            Viewport intermediatePoint = new Viewport();
                            intermediatePoint.setInterpolated(true);
                            intermediatePoint.setLatitude(estimatedLatitudeAtSegmentStart);
                            intermediatePoint.setLongitude(estimatedLongitudeAtSegmentStart);
                            intermediatePoint.setAltitude(estimatedAltitudeAtSegmentStart);
                            intermediatePoint.setTime(correctSegment.getStartTime());

                            correctPreviousSegment.getLocations().add(intermediatePoint);
                            correctSegment.getLocations().add(intermediatePoint);

                            // Only when the segment that just ended was a running one is the
                            // distance up to the interpolated point counted. That distance is also
                            // added as a split sample for the speed filter.
                            if (lastSegmentType == 0L) {
                                float[] results = new float[3];
                                Location.distanceBetween(lastLatitude, lastLongitude, estimatedLatitudeAtSegmentStart, estimatedLongitudeAtSegmentStart, results);
                                double currentDistanceInMeters = totalDistance + results[0];
                                setCurrentDistance(currentDistanceInMeters);
                                splitDistances.add(currentDistanceInMeters);
                                splitTimes.add(currentActiveTime);
                            }

                            // The next distance step starts from the interpolated point, not the
                            // raw last fix, so the boundary distance is not counted twice.
                            lastLatitude = estimatedLatitudeAtSegmentStart;
                            lastLongitude = estimatedLongitudeAtSegmentStart;
                            lastAltitude = estimatedAltitudeAtSegmentStart;
                        }
                        lastSegmentType = correctSegment.getType();

                        Viewport trackPoint = new Viewport();
                        trackPoint.setTime(mCurrentDurationMillis);
                        trackPoint.setLongitude(location.getLongitude());
                        trackPoint.setLatitude(location.getLatitude());
                        trackPoint.setAccuracy(location.getAccuracy());
                        trackPoint.setSpeed(location.getSpeed());
                        trackPoint.setAltitude(location.getAltitude());

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            trackPoint.setSpeedAccuracy(location.getSpeedAccuracyMetersPerSecond());
                            trackPoint.setVerticalAccuracy(location.getVerticalAccuracyMeters());
                        }

                        // Distance, pace and splits grow only in running segments (type 0). A
                        // pause segment only stores the track point.
                        if (correctSegment.getType() == 0L) {
                            if (lastLongitude != -1 && lastLatitude != -1) {
                                float[] results = new float[3];
                                Location.distanceBetween(lastLatitude, lastLongitude, location.getLatitude(), location.getLongitude(), results);
                                double currentDistanceInMeters = totalDistance + results[0];
                                if (totalDistance != currentDistanceInMeters)
                                    setCurrentDistance(currentDistanceInMeters);

                                // Average pace input is ms of active time per metre, truncated to
                                // a long before conversion. Example: 600000 ms over 2000 m gives
                                // 300. It stays 0 until any distance exists.
                                double roundedCurrentPace = currentDistanceInMeters > 0 ? UnitConverter.toSpeed((long) (currentActiveTime / currentDistanceInMeters)) : 0;

                                if (averagePace != roundedCurrentPace) {
                                    averagePace = roundedCurrentPace;
                                    if (voiceCoach.averageSpeed != roundedCurrentPace) {
                                        voiceCoach.averageSpeed = roundedCurrentPace;
                                        voiceCoach.onMetricsChanged();
                                    }
                                    synchronized (listeners) {
                                        for (RunListener listener : listeners) {
                                            listener.onAverageSpeedChanged(roundedCurrentPace);
                                        }
                                    }
                                }

                                splitDistances.add(currentDistanceInMeters);
                                splitTimes.add(currentActiveTime);
                                // The speed filter works on the full history of split distances
                                // and split times. Both lists must get one entry each per sample
                                // so they stay aligned by index.
                                double newCurrentSpeed = AppUtils.computeSmoothedPace(speedFilter, splitDistances, splitTimes);

                                if (currentSpeed != newCurrentSpeed) {
                                    newCurrentSpeed = AppUtils.round(newCurrentSpeed, 1);
                                    currentSpeed = newCurrentSpeed;
                                    if (voiceCoach.currentSpeed != newCurrentSpeed) {
                                        voiceCoach.currentSpeed = newCurrentSpeed;
                                        voiceCoach.onMetricsChanged();
                                    }
                                    synchronized (listeners) {
                                        for (RunListener listener : listeners) {
                                            listener.onCurrentSpeedChanged(newCurrentSpeed);
                                        }
                                    }

                                    // Auto-pause fires only from the running state, and only when
                                    // the filtered speed has just changed to exactly 0.
                                    if (newCurrentSpeed == 0 && runState == STATE_RUNNING_INDEX && currentUser.getSettings().isAutoPauseEnabled()) {
                                        pauseActivity(true);
                                    }
                                }

                                int currentCompleteKilometers = (int) (currentDistanceInMeters / 1000.0);

                                // A split restarts when the run first enters a new whole
                                // kilometre. Example: at 2003 m kilometre 2 is new, so the split
                                // timer resets and the split distance is seeded with this step.
                                // Later steps in kilometre 2 add up and give the split pace from
                                // time since the split start per metre.
                                if (!visitedKilometers.contains(currentCompleteKilometers)) {
                                    splitStartTime = currentActiveTime;
                                    splitDistance = results[0];
                                    visitedKilometers.add(currentCompleteKilometers);
                                } else {
                                    splitDistance += results[0];
                                    splitPace = UnitConverter.toSpeed((long) ((currentActiveTime - splitStartTime) / splitDistance));
                                    if (voiceCoach.splitSpeed != splitPace) {
                                        voiceCoach.splitSpeed = splitPace;
                                        voiceCoach.onMetricsChanged();
                                    }
                                }
                            }
                        } else if (correctSegment.getType() == 1L && autoPaused) {
                            WorkoutSession correctPreviousSegment = null;

                            for (int segmentIndex = 0; segmentIndex < segments.size(); segmentIndex++) {
                                if (segments.get(segmentIndex) == correctSegment) {
                                    correctPreviousSegment = segments.get(segmentIndex - 1);
                                    break;
                                }
                            }

                            // Auto-resume: during an auto-pause, moving more than 15 m from the
                            // last point of the segment before the pause starts the next phase.
                            // That segment needs at least one location, because get(size - 1)
                            // throws on an empty list.
                            if (correctPreviousSegment != null) {
                                Viewport lastSegmentLocation = correctPreviousSegment.getLocations().get(correctPreviousSegment.getLocations().size() - 1);
                                float[] results = new float[3];
                                Location.distanceBetween(lastSegmentLocation.getLatitude(), lastSegmentLocation.getLongitude(), location.getLatitude(), location.getLongitude(), results);

                                if (results[0] > 15.0F) {
                                    startNextPhase();
                                }
                            }
                        }
                        correctSegment.getLocations().add(trackPoint);

                        LocationEvent event = new LocationEvent();
                        event.point = trackPoint;
                        event.time = currentActiveTime;
                        event.segment = correctSegment;

                        locationEventSubject.onNext(event);
                        lastLatitude = location.getLatitude();
                        lastLongitude = location.getLongitude();
                        lastAltitude = location.getAltitude();
                        lastGpsFixTime = mLocationTime;
                        lastElapsedTime = mCurrentDurationMillis;
                        lastElapsedMillis = currentActiveTime;

                        // The "signal back" cue is spoken only on the first fix after the
                        // notification loop has marked the signal as lost.
                        if (gpsSignalLost) {
                            if (!paused && voiceCoach.ttsReady) {
                                voiceCoach.speakOut(getString(R.string.tts_gps_signal_online), TextToSpeech.QUEUE_FLUSH);
                            }
                            gpsSignalLost = false;
                        }

                        // Weather is asked for at most once per service start: only when no value
                        // came in the intent and some network is up. weatherRequested stays true
                        // even if the callback returns null, so there is no retry.
                        if (initialTrainingValueA == null && !weatherRequested && (cellularConnected || wifiConnected)) {
                            weatherRequested = true;
                            CloudFunctionApi.getWeather(
                                    RunService.this,
                                    location.getLatitude(),
                                    location.getLongitude(),
                                    new CloudFunctionApi.WeatherCallback() {
                                        @Override
                                        public void onWeatherLoaded(PriceRange pr) {
                                            if (pr != null) {
                                                // Profile fields are Realm-managed, so they are
                                                // written inside a transaction. The initial training
                                                // values and saved duration are then reloaded from
                                                // the profile.
                                                realm.beginTransaction();
                                                currentUser.setPriceUpdatedAt(Instant.now().toEpochMilli());
                                                currentUser.setMinPrice(pr.minPrice);
                                                currentUser.setMaxPrice(pr.maxPrice);
                                                currentUser.setMinQuantity(pr.minQuantity);
                                                currentUser.setMaxQuantity(pr.maxQuantity);
                                                currentUser.setAveragePrice(pr.averagePrice);
                                                currentUser.setTotalQuantity(pr.totalQuantity);
                                                realm.commitTransaction();
                                                initialTrainingValueA = currentUser.getInitialTrainingValueA();
                                                initialTrainingValueB = currentUser.getInitialTrainingValueB();
                                                initialTrainingValueC = currentUser.getInitialTrainingValueC();
                                                savedDuration = currentUser.getSavedDuration();
                                                initialTrainingValueD = currentUser.getInitialTrainingValueD();
                                                initialTrainingValueE = currentUser.getInitialTrainingValueE();
                                            }
                                        }
                                    }
                            );
                        }
                    }
                } else {
                    // points from before the activity start reset the last known position
                    lastLatitude = -1;
                    lastLongitude = -1;
                }

                if (debugLogging) {
                    // The counter only grows while debug logging is on. Timing is logged every
                    // 10th callback and memory every 50th, starting with the first.
                    if (locationCallbackCount % 10 == 0) {
                        AppLogger.log(Log.INFO, "RunService", "onLocationResult timespent: " + (SystemClock.elapsedRealtime() - lastLocationTime) + " ms", false, true);
                    }
                    if (locationCallbackCount % 50 == 0) {
                        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        activityManager.getMemoryInfo(memoryInfo);
                        // 0x100000 bytes is one MiB.
                        double availableMegs = memoryInfo.availMem / 0x100000L;

                        double percentAvail = memoryInfo.availMem / (double) memoryInfo.totalMem * 100.0;

                        AppLogger.log(Log.INFO, "RunService", "onLocationResult availableMegs: " + availableMegs + ", percentAvail: " + percentAvail, false, true);

                        Runtime runtime = Runtime.getRuntime();
                        long allocatedMemory = (runtime.totalMemory() - runtime.freeMemory()) / 0x100000L;
                        long availableMemory = (runtime.maxMemory() / 0x100000L) - allocatedMemory;
                        AppLogger.log(Log.INFO, "RunService", "onLocationResult availHeapSizeInMB: " + availableMemory, false, true);
                    }
                    locationCallbackCount++;
                }
            }
        }
    };


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // event.timestamp is taken as the elapsed-realtime clock in nanoseconds. Converting to ms
        // makes it comparable with activityStartTime.
        long elapsedTime = event.timestamp / 1000000L - activityStartTime;
        switch (event.sensor.getType()) {
            case Sensor.TYPE_STEP_DETECTOR:
                currentSegment.getStepDetections().add(elapsedTime);
                break;
            case Sensor.TYPE_STEP_COUNTER:
                // The step counter reports a running total, so the first reading becomes the base
                // and counts start at 0 for this run. Example: first 12000, later 12150, so 150
                // steps. A base below 1 is taken again on the next event.
                if (stepCountBase < 1) {
                    stepCountBase = (int) event.values[0];
                }
                currentStepCount = ((int) event.values[0]) - stepCountBase;
                Mark stepMarker = new Mark();
                stepMarker.setTime(elapsedTime);
                stepMarker.setStepCount(currentStepCount);
                currentSegment.getSteps().add(stepMarker);
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public final IBinder binder = new LocalBinder();

    /**
     * The binder has no methods of its own.
     */
    public class LocalBinder extends Binder {
        /** The running service, for screens bound in this process. */
        public RunService getService() {
            return RunService.this;
        }
    }

    /**
     * All methods have empty defaults, so a listener overrides only the events it uses. Calls come
     * while the service holds the listeners lock.
     */
    public interface RunListener {
        default void onGhostDistanceReached() {
        }

        default void onRoutePosition(double latitude, double longitude, double altitude, int currentIndex) {
        }

        default void onSegmentChanged(int newSegmentIndex) {
        }

        default void onResumed(long resumeEventTime, long pausedDuration, long activeDuration) {
        }

        default void onFinished(String activityUuid) {
        }

        default void onSpeedAndHeartRate(double speed, int heartRate) {
        }

        default void onAverageSpeedChanged(double averageSpeed) {
        }

        default void onPaused(long pauseStartTime, long pausedDuration, long activeDuration) {
        }

        default void onTrainingFinished() {
        }

        default void onCurrentSpeedChanged(double currentSpeed) {
        }

        default void onDistanceTooShort() {
        }

        default void onHeartRateUpdate(double currentHeartRate, int averageHeartRate) {
        }

        default void onStateChanged(long stateIndex, long startTime, long pausedDuration, long activeDuration) {
        }

        default void onDistanceChanged(double currentDistance) {
        }

        default void onLocationUpdate(double distance, double pace, double segmentProgress, int beatIndex) {
        }

        default void onPaceChanged(double pace, int speedDurationSeconds) {
        }
    }

    public boolean debugLogging = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        AppLogger.log(android.util.Log.INFO, "RunService", "onStartCommand", false, true);

        // A sticky restart can deliver a null intent. Without the extras there is no run to
        // continue, so the service stops and asks not to be restarted.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        //Read items from intent
        activityType = intent.getLongExtra(ACTIVITY_TYPE_EXTRA, 1L);
        isIndoor = intent.getBooleanExtra(IS_INDOOR_EXTRA, false);
        ghostActivityUuid = intent.getStringExtra(GHOST_MODE_ACTIVITY_UUID_EXTRA);
        sharingUuid = intent.getStringExtra(LOCATION_SHARING_UUID_EXTRA);
        savedDuration = intent.getLongExtra(FitnessActivityActivity.EXTRA_SAVED_DURATION, 0);
        // Double.MIN_VALUE is the smallest positive double, not the most negative one. Here it
        // only marks a missing extra, which becomes null. The Long extras use Long.MIN_VALUE the
        // same way.
        initialTrainingValueA = intent.getDoubleExtra(FitnessActivityActivity.EXTRA_INITIAL_TRAINING_VALUE_A, Double.MIN_VALUE);
        if (initialTrainingValueA == Double.MIN_VALUE) {
            initialTrainingValueA = null;
        }
        initialTrainingValueB = intent.getDoubleExtra(FitnessActivityActivity.EXTRA_INITIAL_TRAINING_VALUE_B, Double.MIN_VALUE);
        if (initialTrainingValueB == Double.MIN_VALUE) {
            initialTrainingValueB = null;
        }
        initialTrainingValueC = intent.getLongExtra(FitnessActivityActivity.EXTRA_INITIAL_TRAINING_VALUE_C, Long.MIN_VALUE);
        if (initialTrainingValueC == Long.MIN_VALUE) {
            initialTrainingValueC = null;
        }
        initialTrainingValueD = intent.getDoubleExtra(FitnessActivityActivity.EXTRA_INITIAL_TRAINING_VALUE_D, Double.MIN_VALUE);
        if (initialTrainingValueD == Double.MIN_VALUE) {
            initialTrainingValueD = null;
        }
        initialTrainingValueE = intent.getLongExtra(FitnessActivityActivity.EXTRA_INITIAL_TRAINING_VALUE_E, Long.MIN_VALUE);
        if (initialTrainingValueE == Long.MIN_VALUE) {
            initialTrainingValueE = null;
        }

        routeUuid = intent.getStringExtra(ROUTE_UUID_EXTRA);
        trainingUuid = intent.getStringExtra(TrainingActivity.EXTRA_TRAINING_UUID);
        activityStartTime = intent.getLongExtra(ACTIVITY_START_ELAPSED_TIME_EXTRA, 0);


        activityIntent = intent.getParcelableExtra(RUN_ACTIVITY_INTENT_EXTRA);
        NotificationHelper.remoteViews = new RemoteViews(NotificationHelper.appContext.getPackageName(), R.layout.notification_run_service);
        // startForeground is called before any slow setup, since a foreground service has to post
        // its notification promptly after being started.
        startForeground(1, NotificationHelper.buildServiceNotification(activityIntent).build());

        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getString(R.string.app_name) + "::RunService");
        // A partial wake lock keeps the CPU running with the screen off, so location, sensor and
        // timer callbacks keep coming. It has no timeout. It is released on manual pause and in
        // onDestroy.
        wakeLock.acquire();

        realm = AppUtils.getRealm();
        currentUser = AppUtils.getUserProfile(realm);

        debugLogging = currentUser.isDebugLoggingEnabled();


        currentSegment = new WorkoutSession();
        // With a warm-up configured, the run starts in the warm-up state with a type-2 segment.
        // Without one it starts directly in the running state with a type-0 segment.
        if (currentUser.getSettings().getWarmupDuration() != 0) {
            setRunState(STATE_WARMUP_INDEX, activityStartTime);

            currentSegment.setType(2L);
            autoPauseHandler = new Handler();
            autoPauseTask = new Runnable() {
                @Override
                public void run() {
                    long autoStartTime = SystemClock.elapsedRealtime();
                    // When warm-up ends, the warm-up segment is closed and the new segment is a
                    // pause or a running segment, matching the current paused flag.
                    currentSegment.setEndTime(autoStartTime - activityStartTime);
                    currentSegment = new WorkoutSession();
                    if (paused) {
                        currentSegment.setType(1L);
                    } else {
                        currentSegment.setType(0L);
                    }
                    currentSegment.setStartTime(autoStartTime - activityStartTime);
                    segments.add(currentSegment);

                    setRunState(STATE_RUNNING_INDEX, autoStartTime);
                }
            };
            long currentTime = SystemClock.elapsedRealtime();
            // The warm-up end is measured from activityStartTime, not from now. Example: a 60 s
            // warm-up with the service starting 2 s after the activity gives a delay of 58 s.
            autoPauseHandler.postDelayed(autoPauseTask, (currentUser.getSettings().getWarmupDuration() * 1000L) - (currentTime - activityStartTime));
        } else {
            setRunState(STATE_RUNNING_INDEX, activityStartTime);
            currentSegment.setType(0L);
        }
        // The first segment always starts at offset 0. All segment times are ms since
        // activityStartTime.
        currentSegment.setStartTime(0L);
        segments.add(currentSegment);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

        if (sensorManager != null) {
            // step counting only for activity types 1, 3 and 6
            if (activityType == 1L || activityType == 3L || activityType == 6L) {
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
                if (sensor != null) {
                    // Sampling period of 5 s and maximum report latency of 15 s, both in
                    // microseconds. The sensor can batch events, which is why each Mark keeps its
                    // own time.
                    sensorManager.registerListener(this, sensor, 5000000, 15000000);
                }
            }
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkRequest.Builder wifiBuilder = new NetworkRequest.Builder();
        wifiBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        wifiBuilder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkRequest wifiNetworkRequest = wifiBuilder.build();
        wifiNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@androidx.annotation.NonNull Network network) {
                wifiConnected = true;
            }

            @Override
            public void onLost(@androidx.annotation.NonNull Network network) {
                wifiConnected = false;
            }
        };
        cm.registerNetworkCallback(wifiNetworkRequest, wifiNetworkCallback);

        NetworkRequest.Builder cellularBuilder = new NetworkRequest.Builder();
        cellularBuilder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        cellularBuilder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        NetworkRequest cellularNetworkRequest = cellularBuilder.build();
        cellularNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@androidx.annotation.NonNull Network network) {
                cellularConnected = true;
            }

            @Override
            public void onLost(@androidx.annotation.NonNull Network network) {
                cellularConnected = false;
            }
        };
        cm.registerNetworkCallback(cellularNetworkRequest, cellularNetworkCallback);

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(BluethoothHeartRateService2.HR_VALUE_ACTION);
        filter.addAction(BluethoothHeartRateService2.ACTION_DISCONNECTED);
        registerReceiver(batteryAndHeartRateReceiver, filter);

        // TTS starts asynchronously. Cues requested before onInit succeeds are dropped by the
        // ttsReady checks.
        voiceCoach.textToSpeech = new TextToSpeech(voiceCoach.owner(), voiceCoach.ttsInitListener);
        trainingCheckHandler = new Handler();
        trainingCheckTask = new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    long currentTime = SystemClock.elapsedRealtime();

                    // Periodic save of the run in progress. It only happens from 200 m on, the
                    // same minimum advanceRunPhase needs to finish an outdoor run.
                    if (totalDistance >= 200) {
                        persistRun(currentTime);
                    }
                }

                // The task reposts itself even after finishing, at whatever interval the battery
                // receiver last set.
                trainingCheckHandler.postDelayed(this, updateIntervalMs);
            }
        };
        trainingCheckHandler.postDelayed(trainingCheckTask, updateIntervalMs);


        notificationHandler = new Handler();
        notificationUpdater = new Runnable() {
            @Override
            public void run() {
                String primaryText = null;
                String secondaryText = null;
                String heartRateText = null;
                long timeValueInMilliseconds = 0;
                boolean chronometerCountDown = false;
                boolean silentNotification = !paused && !finished;

                boolean success;
                if (finished) {
                    success = NotificationHelper.updateNotification(
                            getString(R.string.notification_title_activity_finished),
                            summaryIntent,
                            0,
                            false,
                            silentNotification,
                            true,
                            true,
                            null,
                            null
                    );
                } else if (paused) {
                    if (runState == STATE_WARMUP_INDEX) {
                        primaryText = getString(R.string.notification_title_warmup_paused);
                        long baseTime = stateStartTime + activeDuration;
                        long currentTime = SystemClock.elapsedRealtime();
                        long elapsedTime = currentTime - pauseStartTime + baseTime;
                        long warmUpIntervalMilliseconds = currentUser.getSettings().getWarmupDuration() * 1000L;
                        timeValueInMilliseconds = warmUpIntervalMilliseconds + elapsedTime;
                        chronometerCountDown = true;
                    } else if (runState == STATE_RUNNING_INDEX) {
                        primaryText = getString(R.string.notification_title_activity_paused);
                        long baseTime = stateStartTime + activeDuration;
                        long currentTime = SystemClock.elapsedRealtime();
                        timeValueInMilliseconds = currentTime - pauseStartTime + baseTime;

                        secondaryText = AppUtils.formatDistance(currentUser.getSettings().getUnitSystem(), getCurrentDistance());
                        if (currentHeartRate > 0) {
                            heartRateText = String.valueOf(currentHeartRate) + " " + getString(R.string.unit_heart_rate);
                        }
                    } else if (runState == STATE_COOLDOWN_INDEX) {
                        primaryText = getString(R.string.notification_title_cooldown_paused);
                        long baseTime = stateStartTime + activeDuration;
                        long currentTime = SystemClock.elapsedRealtime();
                        long elapsedTime = currentTime - pauseStartTime + baseTime;
                        long coolDownIntervalMilliseconds = currentUser.getSettings().getCooldownDuration() * 1000L;
                        timeValueInMilliseconds = coolDownIntervalMilliseconds + elapsedTime;
                        chronometerCountDown = true;
                    }

                    success = NotificationHelper.updateNotification(
                            primaryText,
                            activityIntent,
                            timeValueInMilliseconds,
                            chronometerCountDown,
                            silentNotification,
                            false,
                            true,
                            secondaryText,
                            heartRateText
                    );
                } else {
                    // GPS counts as lost after more than 60 s without a fix, but only once a first
                    // fix has arrived. The cue is spoken once per loss.
                    if (!gpsSignalLost && lastGpsFixTime != 0) {
                        long currentTime = SystemClock.elapsedRealtime();
                        if (currentTime - lastGpsFixTime > 60000L) {
                            if (!paused && voiceCoach.ttsReady) {
                                voiceCoach.speakOut(getString(R.string.tts_gps_signal_lost), TextToSpeech.QUEUE_FLUSH);
                            }
                            gpsSignalLost = true;
                        }
                    }


                    boolean fullUpdate = false;
                    // A full notification update is done once after each state change, which sets
                    // this flag.
                    if (needsFullNotificationUpdate) {
                        needsFullNotificationUpdate = false;
                        fullUpdate = true;
                    }

                    if (runState == STATE_WARMUP_INDEX) {
                        primaryText = getString(R.string.g_warmup);
                        long baseTime = stateStartTime + activeDuration;
                        long warmUpIntervalMilliseconds = currentUser.getSettings().getWarmupDuration() * 1000L;
                        // Warm-up and cool-down show a countdown chronometer whose base is the
                        // state start plus the configured length in ms. Example: stateStartTime
                        // 100000 with a 300 s warm-up gives a base of 400000.
                        timeValueInMilliseconds = warmUpIntervalMilliseconds + baseTime;
                        chronometerCountDown = true;
                    } else if (runState == STATE_RUNNING_INDEX) {
                        primaryText = getString(R.string.notification_title_activity_in_progress);
                        timeValueInMilliseconds = stateStartTime + activeDuration;

                        secondaryText = AppUtils.formatDistance(currentUser.getSettings().getUnitSystem(), getCurrentDistance());
                        if (currentHeartRate > 0) {
                            heartRateText = String.valueOf(currentHeartRate) + " " + getString(R.string.unit_heart_rate);
                        }
                    } else if (runState == STATE_COOLDOWN_INDEX) {
                        primaryText = getString(R.string.g_cooldown);
                        long baseTime = stateStartTime + activeDuration;
                        long coolDownIntervalMilliseconds = currentUser.getSettings().getCooldownDuration() * 1000L;
                        timeValueInMilliseconds = coolDownIntervalMilliseconds + baseTime;
                        chronometerCountDown = true;
                    }

                    success = NotificationHelper.updateNotification(
                            primaryText,
                            activityIntent,
                            timeValueInMilliseconds,
                            chronometerCountDown,
                            silentNotification,
                            false,
                            fullUpdate,
                            secondaryText,
                            heartRateText
                    );
                }

                if (!success) {
                    // Each failed notification update lengthens the refresh period by 15 s, up to
                    // 60 s.
                    notificationBackoffMs += 15000L;
                    if (notificationBackoffMs > 60000L) {
                        notificationBackoffMs = 60000L;
                    }
                }

                notificationHandler.postDelayed(this, notificationBackoffMs);
            }
        };

        notificationHandler.post(notificationUpdater);

        if (sharingUuid != null) {
            DatabaseReference sharingConnectedRef = FirebaseDatabase.getInstance().getReference().child("users").child(currentUser.getUserId()).child("as").child(sharingUuid).child("ic");
            OnDisconnect sharingDisconnect = sharingConnectedRef.onDisconnect();
            // The server sets the "ic" flag to false by itself if this client loses its
            // connection. Each upload sets it back to true.
            sharingDisconnect.setValue(Boolean.FALSE);

            // registers the ".info/connected" listener
            Query connectedQuery = this.connectedRef;
            ValueEventListener listener = this.valueEventListener;
            connectedQuery.addValueEventListener(listener);

            uploadHandler = new Handler();
            uploadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (sharingUuid != null) {
                        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
                        Map<String, Object> update = new HashMap<>();

                        Map<String, Object> ml = new HashMap<>();
                        // Until the first fix, -1 is uploaded for latitude and longitude.
                        ml.put("lat", lastLatitude);
                        ml.put("lon", lastLongitude);
                        update.put("cl", ml);

                        RealmList<Long> metricsList = currentUser.getSettings().getSharedMetrics();

                        // Each number in the shared-metrics setting adds one short key to the
                        // upload. The location, under "cl", and "ic" are always sent.
                        if (metricsList.contains(1L)) {
                            update.put("ct", computeActiveTime(RunService.this));
                        }
                        if (metricsList.contains(2L)) {
                            update.put("cd", getCurrentDistance());
                        }
                        if (metricsList.contains(3L)) {
                            update.put("cs", currentSpeed);
                        }
                        if (metricsList.contains(4L)) {
                            update.put("avgs", averagePace);
                        }
                        if (metricsList.contains(5L)) {
                            update.put("chr", currentHeartRate);
                        }
                        if (metricsList.contains(6L)) {
                            update.put("avghr", averageHeartRate);
                        }
                        if (metricsList.contains(7L)) {
                            Map<String, Object> cw = new HashMap<>();
                            cw.put("ctc", initialTrainingValueA);
                            cw.put("cfltc", initialTrainingValueB);
                            cw.put("ch", initialTrainingValueC);
                            cw.put("cwc", savedDuration);
                            update.put("cw", cw);
                        }
                        if (metricsList.contains(8L)) {
                            update.put("cat", activityType);
                        }
                        if (metricsList.contains(10L)) {
                            BatteryManager bm = (BatteryManager) getSystemService(BATTERY_SERVICE);
                            update.put("cbl", bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY));
                        }
                        if (metricsList.contains(11L)) {
                            int signalLevel = -1;
                            if (wifiConnected) {
                                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                // The Wi-Fi level is split into 5 buckets, 0 to 4. Cellular uses
                                // the platform level, and before API 28 it uses the first
                                // registered cell of a known type. -1 means no level was found.
                                signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
                                wifiInfo.getRssi();
                                Application application = AppLogger.application;
                            } else if (cellularConnected) {
                                TelephonyManager telephonyManager = (TelephonyManager) RunService.this.getSystemService(Context.TELEPHONY_SERVICE);
                                if (telephonyManager != null) {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                        signalLevel = telephonyManager.getSignalStrength().getLevel();
                                    } else if (telephonyManager.getAllCellInfo() != null) {
                                        for (CellInfo cellInfo : telephonyManager.getAllCellInfo()) {
                                            if (cellInfo.isRegistered()) {
                                                if (cellInfo instanceof CellInfoCdma) {
                                                    signalLevel = ((CellInfoCdma) cellInfo).getCellSignalStrength().getLevel();
                                                    break;
                                                }
                                                if (cellInfo instanceof CellInfoGsm) {
                                                    signalLevel = ((CellInfoGsm) cellInfo).getCellSignalStrength().getLevel();
                                                    break;
                                                }
                                                if (cellInfo instanceof CellInfoLte) {
                                                    signalLevel = ((CellInfoLte) cellInfo).getCellSignalStrength().getLevel();
                                                    break;
                                                }
                                                if (cellInfo instanceof CellInfoWcdma) {
                                                    signalLevel = ((CellInfoWcdma) cellInfo).getCellSignalStrength().getLevel();
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            update.put("cisl", signalLevel);
                        }
                        update.put("ic", Boolean.TRUE);

                        db.child("users").child(currentUser.getUserId()).child("as").child(sharingUuid).setValue(update).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                e.printStackTrace();
                            }
                        });
                        // Uploads repeat every 5 s while sharingUuid is set. onDestroy removes
                        // these posts.
                        uploadHandler.postDelayed(this, 5000L);
                    }
                }
            });
        }

        if (!isIndoor) {
            locationRequest = new LocationRequest();
            locationRequest.setWaitForAccurateLocation(true);
            locationRequest.setInterval(TimeUnit.SECONDS.toMillis(3));

            locationRequest.setFastestInterval(TimeUnit.SECONDS.toMillis(3));
            locationRequest.setPriority(100);
            locationClient = LocationServices.getFusedLocationProviderClient(RunService.this);
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }

        runRecord.setStartTime(Calendar.getInstance().getTimeInMillis());

        // A ghost run takes priority over a training plan. Only one of the two is loaded.
        if (ghostActivityUuid != null) {
            RealmQuery<SyncRecord> ta = currentUser.getActivities().where();
            ta.equalTo("uuid", ghostActivityUuid);
            SyncRecord ghost = ta.findFirst();
            if (ghost != null) {
                // copyFromRealm gives a detached copy that can be read without the Realm instance
                // or a transaction.
                ghostActivity = realm.copyFromRealm(ghost);
                voiceCoach.ghostRun = ghostActivity;
                // Process route for ghost
                double cumulativeDistance = 0;
                double latitude = -1;
                double longitude = -1;
                for (Viewport p : ghostActivity.getSegments().stream().flatMap(segment -> segment.getLocations().stream()).collect(java.util.stream.Collectors.toList())) {
                    if (longitude != -1 && latitude != -1) {
                        float[] result = new float[3];
                        Location.distanceBetween(latitude, longitude, p.getLatitude(), p.getLongitude(), result);
                        cumulativeDistance += result[0];
                        voiceCoach.ghostTimestamps.add(p.getTime());
                        voiceCoach.ghostDistances.add(cumulativeDistance);
                    }
                    longitude = p.getLongitude();
                    latitude = p.getLatitude();
                }

            }
        } else if (trainingUuid != null) {
            RealmQuery<Post> ta = currentUser.getTrainings().where();
            ta.equalTo("uuid", trainingUuid);
            Post training = ta.findFirst();
            voiceCoach.activeTraining = realm.copyFromRealm(training);
        }
        voiceCoach.trainingPlan = currentUser.getSettings();

        if (routeUuid != null) {
            RealmQuery<Album> q = RealmQueryFactory.where(realm, realm, Album.class);
            q.equalTo("uuid", routeUuid);
            Album m = q.findFirst();
            if (m != null) {
                activeRoute = realm.copyFromRealm(m);
                trainingRouteLoader = new TrainingRouteLoader();
                // The route loader consumes locationEventSubject, which gets every accepted track
                // point from the location callback.
                trainingRouteLoader.load(activeRoute, locationEventSubject);
                Consumer onErrorMissing = Functions.ON_ERROR_MISSING;
                Action emptyAction = Functions.EMPTY_ACTION;
                Consumer emptyConsumer = Functions.emptyConsumer();
                ObservableSource routeEvents = trainingRouteLoader.routeEvents;
                routeEvents.subscribe(new LambdaObserver<>(new RouteCallback(this), onErrorMissing, emptyAction, emptyConsumer));
                ObservableSource countEvents = trainingRouteLoader.countEvents;
                countEvents.subscribe(new LambdaObserver<>(new CountCallback(this, 4), onErrorMissing, emptyAction, emptyConsumer));
                ObservableSource dispatcherEvents = trainingRouteLoader.dispatcherEvents;
                dispatcherEvents.subscribe(new LambdaObserver<>(new CallbackDispatcher(this, 3), onErrorMissing, emptyAction, emptyConsumer));
                ObservableSource taggedEvents = trainingRouteLoader.taggedEvents;
                taggedEvents.subscribe(new LambdaObserver<>(new TaggedCallback(this, 3), onErrorMissing, emptyAction, emptyConsumer));
                ObservableSource listenerEvents = trainingRouteLoader.listenerEvents;
                listenerEvents.subscribe(new LambdaObserver<>(new ListenerCallback(this), onErrorMissing, emptyAction, emptyConsumer));
                ObservableSource serviceEvents = trainingRouteLoader.serviceEvents;
                serviceEvents.subscribe(new LambdaObserver<>(new RunServiceCallback(this, 2), onErrorMissing, emptyAction, emptyConsumer));
                ObservableSource dispatchEvents = trainingRouteLoader.dispatchEvents;
                dispatchEvents.subscribe(new LambdaObserver<>(new DispatchCallback(this, 3), onErrorMissing, emptyAction, emptyConsumer));
            }
        }
        return START_STICKY;
    }

    // Route recording
    public LocationRequest locationRequest;
    public FusedLocationProviderClient locationClient;

    public SyncRecord ghostActivity;

    public TrainingRouteLoader trainingRouteLoader;

    public long notificationBackoffMs = 15000;


    @Override
    public void onDestroy() {
        AppLogger.log(android.util.Log.INFO, "RunService", "onDestroy", false, true);

        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (Exception ex) {
                AppLogger.logException(ex);
            }
        }
        // Each teardown step has its own try block, so one failing step does not skip the rest.
        try {
            unregisterReceiver(batteryAndHeartRateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(this);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            if (locationClient != null) {
                locationClient.removeLocationUpdates(locationCallback);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        try {
            if (autoPauseHandler != null) {
                autoPauseHandler.removeCallbacksAndMessages(null);
            }
            if (notificationHandler != null) {
                notificationHandler.removeCallbacksAndMessages(null);
            }
            if (uploadHandler != null) {
                uploadHandler.removeCallbacksAndMessages(null);
            }
            if (trainingCheckHandler != null) {
                trainingCheckHandler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        // The sharing flag is written through Realm, so this step has to run before the Realm
        // instance is closed at the end.
        try {
            if (sharingUuid != null) {
                realm.beginTransaction();
                currentUser.getSettings().setLocationSharingActive(false);
                realm.commitTransaction();
                FirebaseDatabase.getInstance().getReference().child("users").child(currentUser.getUserId()).child("as").child(sharingUuid).setValue(null).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            Query ref = connectedRef;
            if (ref != null && valueEventListener != null) {
                ref.removeEventListener(valueEventListener);
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                if (cellularNetworkCallback != null) {
                    connectivityManager.unregisterNetworkCallback(cellularNetworkCallback);
                }
                if (wifiNetworkCallback != null) {
                    connectivityManager.unregisterNetworkCallback(wifiNetworkCallback);
                }
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }

        try {
            VoiceCoach.destroy(voiceCoach);
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        try {
            // The Realm instance is closed last because earlier steps may still use currentUser.
            BaseRealm baseRealm = realm;
            if (baseRealm != null) {
                baseRealm.close();
            }
        } catch (Exception e) {
            AppLogger.logException(e);
        }
        super.onDestroy();
    }

    public static long computeActiveTime(RunService service) {
        long currentTime = SystemClock.elapsedRealtime();
        // While the current segment is a running one, time since the last resume is added to the
        // stored counter.
        return service.currentSegment.getType() == 0L ? service.activeMillisCounter + (currentTime - service.lastResumeTime) : service.activeMillisCounter;
    }

    public final void persistRun(long currentTime) {

        // The open segment gets an end time first, so its duration is counted in this save.
        currentSegment.setEndTime(currentTime - activityStartTime);

        boolean warmUpDisabled = currentUser.getSettings().getWarmupDuration() == 0L;

        long activeTime = 0;
        long autoPauseTime = 0;
        long stepCount = 0;
        long lastStepCount = 0;
        long segmentStepCount = 0;

        for (WorkoutSession segment : segments) {
            segmentStepCount = 0;
            if (segment.getSteps().size() >= 1) {
                // A segment's steps are its last step-count mark minus the previous segment's last
                // mark. Only running segments add to the total.
                segmentStepCount = segment.getSteps().last().getStepCount() - lastStepCount;
                lastStepCount = segment.getSteps().last().getStepCount();
            }

            if (segment.getType() == 0L) {
                activeTime = segment.getEndTime() - segment.getStartTime() + activeTime;
                stepCount += segmentStepCount;
            } else if (segment.getType() == 1L) {
                segment.getEndTime();
                segment.getStartTime();
                if (warmUpDisabled) {
                    // Pause time is added up only when warm-up is disabled.
                    autoPauseTime = segment.getEndTime() - segment.getStartTime() + autoPauseTime;
                }
            } else if (segment.getType() == 2L) {
                segment.getEndTime();
                segment.getStartTime();
            }
        }

        Application application = AppLogger.application;

        runRecord.setActivityType(activityType);
        runRecord.setIndoor(isIndoor);
        runRecord.setRouteUuid(routeUuid);
        runRecord.setTrainingUuid(trainingUuid);
        runRecord.setActiveDuration(activeTime);
        runRecord.setPauseDuration(autoPauseTime);
        runRecord.setEndTime(Calendar.getInstance().getTimeInMillis());
        runRecord.setDistance(getCurrentDistance());
        if (stepCount > 0) {
            runRecord.setStepCount(stepCount);
        }
        // Distance in metres times 1000 divided by active ms gives metres per second. Example:
        // 5000 m in 1500000 ms gives about 3.33.
        double averageSpeed = runRecord.getDistance() * 1000.0 / runRecord.getActiveDuration();
        runRecord.setAverageSpeed(averageSpeed);

        runRecord.setSegments(segments);

        // time-weighted average heart rate over the running segments
        double averageHr = 0.0;
        long pointCount = 0;
        long pausedOffset = 0;
        long previousTimestamp = 0L;
        // Heart rate is averaged over running segments only. Samples are shifted back by the time
        // of the segments before them that were not running, so that non-running time gets no
        // weight.
        for (WorkoutSession segment : segments) {
            if (segment.getType() == 0L) {
                for (TimeRange hrTimeRange : segment.getHeartRates()) {
                    long timestamp = hrTimeRange.getStart() - pausedOffset;
                    long timeDelta = timestamp - previousTimestamp;
                    averageHr = (averageHr * (timestamp - timeDelta) + hrTimeRange.getEnd() * timeDelta) / timestamp;
                    pointCount++;
                    previousTimestamp = timestamp;
                }
            } else {
                pausedOffset += segment.getEndTime() - segment.getStartTime();
            }
        }
        runRecord.setAverageHeartRate(pointCount > 0 ? Long.valueOf((long) AppUtils.round(averageHr, 0)) : null);

        if (!extraMetrics.isEmpty()) {
            runRecord.setExtraMetrics(extraMetrics);
        }

        if (!isIndoor) {
            runRecord.setInitialTrainingValueA(initialTrainingValueA);
            runRecord.setInitialTrainingValueB(initialTrainingValueB);
            runRecord.setInitialTrainingValueC(initialTrainingValueC);
            runRecord.setInitialTrainingValueD(initialTrainingValueD);
            runRecord.setInitialTrainingValueE(initialTrainingValueE);
            runRecord.setSavedDuration(savedDuration);
        }

        if (isIndoor) {
            long activityPoints = ActivityHelper.calculatePoints(currentUser, runRecord);
            if (activityPoints != 0) {
                runRecord.setPoints(activityPoints);
                runRecord.setPointsType(3L);
            }
        }
        runRecord.setFinished(true);

        if (currentUser != null) {
            realm.beginTransaction();

            RealmQuery<SyncRecord> saQuery = currentUser.getActivities().where();
            saQuery.equalTo("uuid", runRecord.getUuid());
            SyncRecord ops = saQuery.findFirst();
            // The same runRecord is saved again on every periodic save. It is added the first time
            // and updated by uuid after that.
            if (ops == null) {
                currentUser.getActivities().add(runRecord);
            } else {
                realm.insertOrUpdate(runRecord);
            }

            realm.commitTransaction();
        }
    }

    public void setCurrentDistance(double currentDistanceInMeters) {
        totalDistance = currentDistanceInMeters;
        if (voiceCoach.currentDistance != currentDistanceInMeters) {
            voiceCoach.currentDistance = currentDistanceInMeters;
            voiceCoach.onMetricsChanged();
        }
        // Once the ghost's total distance is reached, every later distance update tells listeners
        // again.
        boolean shouldAnnounce = ghostActivity != null && totalDistance >= ghostActivity.getDistance();
        synchronized (listeners) {
            for (RunListener listener : listeners) {
                if (shouldAnnounce) listener.onGhostDistanceReached();
                listener.onDistanceChanged(totalDistance);
            }
        }
    }

    public final void setRunState(long newState, long currentTime) {
        runState = newState;
        lastResumeTime = currentTime;

        // The first entry into the running state sets the start time. Later entries restore the
        // start time and counters that were kept from before.
        if (newState == 0) {
            if (firstStartTime == 0) {
                stateStartTime = currentTime;
                firstStartTime = currentTime;
                activeDuration = 0;
                pausedDuration = 0;
            } else {
                stateStartTime = firstStartTime;
                activeDuration = secondaryActiveMillis;
                pausedDuration = activeMillisCounter;
            }
        } else {
            stateStartTime = currentTime;
            activeDuration = 0;
            pausedDuration = 0;
        }


        synchronized (listeners) {
            for (RunListener listener : listeners) {
                listener.onStateChanged(newState, currentTime, pausedDuration, activeDuration);
            }
        }
        // The cue state is set before speaking so speakPauseCue picks the cue for the new state.
        voiceCoach.runStateForCue = newState;
        voiceCoach.speakPauseCue();
        pushStateToIntent();

        if (notificationUpdater != null) {
            needsFullNotificationUpdate = true;
            notificationUpdater.run();
        }
    }

    public void pauseActivity(boolean autoPause) {
        // Only a manual pause releases the wake lock. An auto-pause keeps it so location
        // processing, which drives auto-resume, keeps running.
        if (wakeLock != null && wakeLock.isHeld() && !autoPause) {
            try {
                wakeLock.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        long currentTime = SystemClock.elapsedRealtime();
        // Pausing only works from warm-up or running. Active time grows only for running time.
        if (runState == -1 || runState == 0) {
            pauseStartTime = currentTime;
            long runningTime = currentTime - lastResumeTime;
            pausedDuration += runningTime;
            if (runState == 0) {
                activeMillisCounter += runningTime;
            }

            currentSegment.setEndTime(currentTime - activityStartTime);
            WorkoutSession pauseSegment = new WorkoutSession();
            currentSegment = pauseSegment;
            pauseSegment.setType(1L);
            pauseSegment.setAutoPaused(autoPause);
            currentSegment.setStartTime(currentTime - activityStartTime);

            segments.add(currentSegment);

            // Stops the warm-up timer so it cannot end warm-up during the pause. startNextPhase
            // posts it again.
            if (autoPauseHandler != null) {
                autoPauseHandler.removeCallbacks(autoPauseTask);
            }

            synchronized (listeners) {
                for (RunListener listener : listeners) {
                    listener.onPaused(currentTime, pausedDuration, activeDuration);
                }
            }
            autoPaused = autoPause;
            paused = true;
        }
        voiceCoach.speakPauseCue();
        pushStateToIntent();

        if (notificationUpdater != null) {
            needsFullNotificationUpdate = true;
            notificationUpdater.run();
        }
    }

    public void resumeActivity() {
        long currentTime = SystemClock.elapsedRealtime();
        if (autoPauseHandler != null) {
            autoPauseHandler.removeCallbacks(autoPauseTask);
        }

        // Acts only in the cool-down or finished state. In any other state this call only cancels
        // the pending timer.
        if (runState == 1 || runState == 2) {
            lastResumeTime = currentTime;
            activeDuration += currentTime - pauseStartTime;
            pauseStartTime = 0;

            currentSegment.setType(1L);
            currentSegment.setEndTime(currentTime - activityStartTime);
            currentSegment = new WorkoutSession();
            currentSegment.setType(0L);
            currentSegment.setStartTime(currentTime - activityStartTime);

            segments.add(currentSegment);

            paused = false;
            finished = false;
            setRunState(0L, currentTime);
            pushStateToIntent();

            if (notificationUpdater != null) {
                needsFullNotificationUpdate = true;
                notificationUpdater.run();
            }
        }
    }

    /**
     * Copies the timing state onto the intent given to the notification, so the screen opened from
     * it can rebuild the timers.
     */
    public void pushStateToIntent() {
        if (activityIntent != null) {
            activityIntent.putExtra(FitnessActivityActivity.EXTRA_STARTED_FROM_SERVICE_NOTIFICATION, true);
            activityIntent.putExtra(FitnessActivityActivity.EXTRA_STATE, runState);
            activityIntent.putExtra(FitnessActivityActivity.EXTRA_ACTIVITY_START_ELAPSED_REAL_TIME, activityStartTime);
            activityIntent.putExtra(FitnessActivityActivity.EXTRA_STATE_START_ELAPSED_REAL_TIME, stateStartTime);
            activityIntent.putExtra(FitnessActivityActivity.EXTRA_STATE_TOTAL_PAUSE_TIME, activeDuration);
            activityIntent.putExtra(FitnessActivityActivity.EXTRA_STATE_TOTAL_ACTIVE_TIME, pausedDuration);
            activityIntent.putExtra(FitnessActivityActivity.EXTRA_LAST_PAUSE_ELAPSED_REALTIME, pauseStartTime);
            activityIntent.putExtra(FitnessActivityActivity.EXTRA_LAST_RESUME_ELAPSED_REALTIME, lastResumeTime);
            activityIntent.putExtra(FitnessActivityActivity.EXTRA_IS_PAUSED, paused);
        }
    }

    /**
     * Every listener loop holds this same lock, so adding or removing a listener cannot happen
     * during a notification.
     */
    public void addListener(RunListener r) {
        synchronized (listeners) {
            listeners.add(r);
        }
    }

    public void removeListener(RunListener r) {
        synchronized (listeners) {
            listeners.remove(r);
        }
    }

    public void startNextPhase() {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }

        long currentTime = SystemClock.elapsedRealtime();
        lastResumeTime = currentTime;
        activeDuration += currentTime - pauseStartTime;
        if (runState == 0) {
            secondaryActiveMillis += currentTime - pauseStartTime;
        }
        pauseStartTime = 0;

        currentSegment.setEndTime(currentTime - activityStartTime);
        currentSegment = new WorkoutSession();
        // The warm-up timer is reposted for the remaining warm-up. Example: a 300 s warm-up paused
        // after 120 s is reposted with 180 s.
        if (runState == -1) {
            currentSegment.setType(2L);
            if (autoPauseHandler != null) {
                long warmUpDuration = currentUser.getSettings().getWarmupDuration() * 1000L;
                autoPauseHandler.postDelayed(autoPauseTask, warmUpDuration - pausedDuration);
            }
        } else if (runState == 0) {
            currentSegment.setType(0L);
        }
        currentSegment.setStartTime(currentTime - activityStartTime);
        segments.add(currentSegment);

        synchronized (listeners) {
            for (RunListener listener : listeners) {
                listener.onResumed(currentTime, pausedDuration, activeDuration);
            }
        }

        paused = false;
        autoPaused = false;
        voiceCoach.speakPauseCue();
        pushStateToIntent();

        if (notificationUpdater != null) {
            needsFullNotificationUpdate = true;
            notificationUpdater.run();
        }
    }

    public final void advanceRunPhase(boolean completed) {
        long currentTime = SystemClock.elapsedRealtime();
        // An outdoor run under 200 m cannot end or move to cool-down. Listeners are told instead.
        if (!isIndoor && totalDistance < 200) {
            synchronized (listeners) {
                for (RunListener listener : listeners) {
                    listener.onDistanceTooShort();
                }
            }
            return;
        } else {
            // The run ends when the cool-down is complete or none is configured. paused and
            // finished are set before setRunState so the notification refresh it triggers shows
            // the finished view.
            if (completed || currentUser.getSettings().getCooldownDuration() == 0) {
                paused = true;
                finished = true;
                setRunState(STATE_FINISHED, currentTime);
                persistRun(currentTime);

                synchronized (listeners) {
                    for (RunListener listener : listeners) {
                        listener.onFinished(runRecord.getUuid());
                    }
                }
                return;
            }

            paused = false;
            currentSegment.setEndTime(currentTime - activityStartTime);
            currentSegment = new WorkoutSession();
            currentSegment.setType(3L);
            currentSegment.setStartTime(currentTime - activityStartTime);
            segments.add(currentSegment);

            setRunState(STATE_COOLDOWN_INDEX, currentTime);

            if (autoPauseHandler == null) {
                autoPauseHandler = new Handler();
            }
            // The cool-down timer takes the place of autoPauseTask, so a later pause cancels it.
            // When it fires, this method runs again with completed set to true.
            autoPauseTask = new Runnable() {
                @Override
                public void run() {
                    advanceRunPhase(true);
                }
            };
            autoPauseHandler.postDelayed(autoPauseTask, currentUser.getSettings().getCooldownDuration() * 1000L);
        }

    }
}
