package app.listeners;

import com.nortalia.android.activities.LinkServicesActivity;

/**
 * Evaluates result of Polar linking
 */
public class PolarLinkResultCallback implements pc.c_2<wf.f_2> {

    public final LinkServicesActivity pointer;

    public PolarLinkResultCallback(LinkServicesActivity act) {
        this.pointer = act;
    }

    @Override
    public void a(pc.g_2<wf.f_2> task) {
        // Only when u() holds is the result read; otherwise the view is put into its link-error
        // state.
        if (task.u()) {
            wf.f_2 result = task.q();
            // Both outcomes set the linked flag, so a value from an earlier attempt never remains.
            if (result.b("polarUserId")) {
                pointer.polarView.setLinked(true);
            } else {
                pointer.polarView.setLinked(false);
            }
        } else {
            pointer.polarView.setLinkError(true);
        }
    }
}
