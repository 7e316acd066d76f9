/*
 * Walks a chain of activities in Robolectric. start() builds each activity from the intent its
 * predecessor started and drives its lifecycle. It then passes the activity to shoot(), which
 * renders the window's decor view to a PNG and uses collect() to write the visible texts to a
 * matching .txt file. Only the previous controller is kept, so the old activity can be paused
 * before the new one is set up and stopped after it.
 */
package com.nortalia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app as Android would under Robolectric. The manifest's
 * Application comes up, then its launcher activity, then each activity that the one before starts;
 * each screen reached is drawn to target/screens/NN-Activity.png with its visible texts beside it.
 * Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> previous = null;
        // The chain ends when an activity starts nothing. It also ends after ten screens, so
        // activities that keep starting one another still terminate.
        for (int n = 1; intent != null && n <= 10; n++) {
            // asSubclass throws ClassCastException if the named component is not an Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            if (previous != null) {
                previous.pause();
            }
            controller.setup();
            // Runs main-looper tasks due within five seconds of simulated time. Delayed launches,
            // such as a timed handler, then get recorded before getNextStartedActivity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            if (previous != null) {
                previous.stop();
            }
            Activity activity = controller.get();
            // For example, n=3 and MainActivity give "03-MainActivity".
            String name = String.format("%02d-%s", n, type.getSimpleName());
            System.out.println("screen " + name + (activity.isFinishing() ? " (finished)" : ""));
            shoot(activity, new File(dir, name));
            // Null when nothing was started, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
            previous = controller;
        }
    }

    static void shoot(Activity activity, File base) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A zero-size view would make createBitmap throw, so only the PNG is skipped. The text
        // file is still written.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(base.getPath() + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        try (PrintWriter out = new PrintWriter(base.getPath() + ".txt", "UTF-8")) {
            texts.forEach(out::println);
        }
    }

    static void collect(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts are collected depth-first in child order. TextView subclasses such as Button count
        // too, and empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
