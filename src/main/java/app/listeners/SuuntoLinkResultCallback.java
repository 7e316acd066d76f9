package app.listeners;

import com.nortalia.android.activities.LinkServicesActivity;

/**
 * Evaluates result of Suunto linking
 */
public class SuuntoLinkResultCallback implements pc.c_2<wf.f_2> {

    public final LinkServicesActivity pointer;

    public SuuntoLinkResultCallback(LinkServicesActivity act) {
        this.pointer = act;
    }

    @Override
    public void a(pc.g_2<wf.f_2> task) {
        if (task.u()) {
            wf.f_2 result = task.q();
            if (result.b("suuntoUserId")) {
                pointer.suuntoView.setLinked(true);
            } else {
                pointer.suuntoView.setLinked(false);
            }
        } else {
            pointer.suuntoView.setLinkError(true);
        }
    }
}
