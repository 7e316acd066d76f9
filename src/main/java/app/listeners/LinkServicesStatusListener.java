package app.listeners;

import com.nortalia.android.activities.LinkServicesActivity;

public class LinkServicesStatusListener implements pc.c_2<wf.f_2> {
    public final LinkServicesActivity activity;

    public LinkServicesStatusListener(final LinkServicesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(final pc.g_2<wf.f_2> task) {
        if(task.u()) {
            wf.f_2 snapshot = task.q();
            // The view is marked linked exactly when snapshot.b("fitbitUserId") is true. A task
            // with u() false sets the error flag and leaves linked untouched.
            if(snapshot.b("fitbitUserId")) {
                activity.statusView.setLinked(true);
            }else{
                activity.statusView.setLinked(false);
            }
        }else{
            activity.statusView.setLinkError(true);
        }
    }
}
