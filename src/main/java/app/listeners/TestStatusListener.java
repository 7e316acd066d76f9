package app.listeners;

import android.app.Application;

import app.util2.AppLogger;
import com.nortalia.android.activities.TestActivity;

public class TestStatusListener implements pc.c_2<Void> {


    public TestStatusListener(final TestActivity activity) {

    }

    @Override
    public void a(final pc.g_2<Void> task) {
        if(task.u()) {
            Application application = AppLogger.application;
        }else{
            // A failed task must supply a non-null exception, since getMessage is called on
            // task.p() directly.
            task.p().getMessage();
            Application application = AppLogger.application;
        }
    }
}
