package app.listeners;

import android.app.Application;

import app.util2.AppLogger;
import com.nortalia.android.activities.TestActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class TestStatusListener implements OnCompleteListener<Void> {


    public TestStatusListener(final TestActivity activity) {

    }

    @Override
    public void onComplete(final Task<Void> task) {
        if(task.isSuccessful()) {
            Application application = AppLogger.application;
        }else{
            // A failed task must supply a non-null exception, since getMessage is called on
            // task.p() directly.
            task.getException().getMessage();
            Application application = AppLogger.application;
        }
    }
}
