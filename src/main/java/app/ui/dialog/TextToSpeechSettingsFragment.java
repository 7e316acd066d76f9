/*
 * Hosts TextToSpeechPreferenceFragment as a child inside a vertical layout built in code, with an
 * OK button beneath it that dismisses the dialog. The child's container id is saved in
 * onSaveInstanceState and read back in onCreateView. The child is added only when the child
 * fragment manager holds none for that container, so a restored child is reused rather than
 * duplicated.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.nortalia.android.R;
import com.nortalia.android.fragments.settings.TextToSpeechPreferenceFragment;
import com.google.android.material.button.MaterialButton;

public class TextToSpeechSettingsFragment extends DialogFragment {
    private static final String STATE_FRAME_ID = "frame_id";
    /**
     * NO_ID marks that no container id has been chosen yet.
     */
    private int frameId = View.NO_ID;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_FRAME_ID, frameId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout parent = new LinearLayout(getContext());
        // 1 is LinearLayout.VERTICAL, stacking the preferences above the button.
        parent.setOrientation(1);
        parent.setLayoutParams(layoutParams);
        FrameLayout frame = new FrameLayout(getContext());
        // The child fragment needs a container id, so one is generated once and kept across
        // recreation so a restored child fragment finds its container.
        if (savedInstanceState != null) {
            frameId = savedInstanceState.getInt(STATE_FRAME_ID, View.NO_ID);
        }
        if (frameId == View.NO_ID) {
            frameId = View.generateViewId();
        }
        frame.setId(frameId);
        // After recreation the child fragment manager restores the child into this id, and adding
        // it again would place a second copy in the frame.
        if (getChildFragmentManager().findFragmentById(frameId) == null) {
            androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(frame.getId(), new TextToSpeechPreferenceFragment(), null);
            transaction.commit();
        }
        parent.addView(frame);
        Button button = new MaterialButton(getContext(), null);
        button.setText(R.string.g_ok);
        // Padding is in raw pixels, not dp, so its visible size varies with screen density.
        button.setPadding(8, 0, 8, 0);
        parent.addView(button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextToSpeechSettingsFragment.this.dismiss();
            }
        });
        return parent;
    }
}
