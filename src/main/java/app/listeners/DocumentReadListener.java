package app.listeners;

import android.widget.Toast;

import com.nortalia.android.activities.TestActivity;

public class DocumentReadListener implements pc.c_2<wf.f_2> {
    public final TestActivity activity;

    public DocumentReadListener(final TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(final pc.g_2<wf.f_2> task) {
        if(task.u()) {
            Toast.makeText(activity, "document read sucess", Toast.LENGTH_LONG).show();
        }else{
            // This branch calls toString on task.p(), so a null there throws NullPointerException.
            Toast.makeText(activity, "document read failed: " + task.p().toString(), Toast.LENGTH_LONG).show();
        }
    }
}
