package app.util2;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Forwards the result to the callback only once both the view has been laid out
 * and the result has arrived.
 */
public class LayoutReadyCallbackHolder implements ViewTreeObserver.OnGlobalLayoutListener, ec.d_2 {

    public final ec.f_2 host;
    public final View view;
    public final LayoutResultCallback callback;
    public boolean laidOut;
    public boolean hasResult;
    public ec.a_2 result;

    /**
     * A zero width or height counts as not laid out yet. In that case the listener waits for the
     * next layout pass.
     */
    public LayoutReadyCallbackHolder(ec.f_2 host, LayoutResultCallback callback){
        this.host = host;
        this.view = host.getView();
        this.callback = callback;
        this.laidOut = false;
        this.hasResult = false;
        this.result = null;

        if((view.getWidth() == 0) || (view.getHeight() == 0)) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }else{
            laidOut = true;
        }
        // Registered only after laidOut is decided, so a result that arrives during this call is
        // forwarded at once if the view is already laid out.
        host.f(this);
    }

    @Override
    public void a(ec.a_2 result) {
        this.result = result;
        hasResult = true;

        if(laidOut){
            this.callback.onResult(result);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Removed on the first pass, so later layouts do not forward the result again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        laidOut = true;
        if(hasResult){
            this.callback.onResult(result);
        }
    }


    public interface LayoutResultCallback{
        void onResult(ec.a_2 result);
    }
}
