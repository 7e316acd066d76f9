/*
 * Inflates the indoor main screen and, once the view exists, starts the stopwatch animation in its
 * image view.
 */
package app.activitysummary;

import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.nortalia.android.R;

public class MainIndoorFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_main_indoor, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Drawable drawable = ((ImageView) getView().findViewById(R.id.iv_test_animated_stopwatch)).getDrawable();
        // Only an AnimatedVectorDrawable is started; any other drawable stays as a still image.
        if (drawable instanceof AnimatedVectorDrawable) {
            Log.d("testanim", "onCreate: instancefound");
            ((AnimatedVectorDrawable) drawable).start();
        }
    }
}
