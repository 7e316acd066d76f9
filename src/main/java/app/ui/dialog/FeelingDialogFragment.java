/*
 * Builds a dialog for picking one of five sentiment levels and, when the level is -1 or -2, any
 * mix of eight body sensations, then hands the choice to the edit screen on OK. The sentiment and
 * sensations fields hold the state: callers may preset them before the dialog is created, and
 * click listeners change them. updateSentimentSelection and updateSensationSelection redraw the
 * icons from these fields through tintIcon. Sentiment is a single value where 0 means nothing
 * chosen, while sensations is a bit mask with one bit per icon. Moving away from the two bad
 * levels clears the mask, so sensations only survive alongside sentiment -1 or -2.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.nortalia.android.R;
import com.nortalia.android.activities.FitnessActivityEditActivity;
import feeling.FeelingUtils;
import app.util2.ThemeUtils;

public class FeelingDialogFragment extends DialogFragment {
    public LinearLayout terribleContainer;
    public ImageView terribleIcon;
    public LinearLayout badContainer;
    public ImageView badIcon;
    public LinearLayout okContainer;
    public ImageView okIcon;
    public LinearLayout happyContainer;
    public ImageView happyIcon;
    public LinearLayout greatContainer;
    public ImageView greatIcon;
    public LinearLayout badDetailsContainer;
    public LinearLayout upperBodyContainer;
    public ImageView upperBodyIcon;
    public LinearLayout lowerBodyContainer;
    public ImageView lowerBodyIcon;
    public LinearLayout kneeContainer;
    public ImageView kneeIcon;
    public LinearLayout feetContainer;
    public ImageView feetIcon;
    public LinearLayout heartContainer;
    public ImageView heartIcon;
    public LinearLayout lungsContainer;
    public ImageView lungsIcon;
    public LinearLayout lowEnergyContainer;
    public ImageView lowEnergyIcon;
    public LinearLayout tooSunnyContainer;
    public ImageView tooSunnyIcon;

    /**
     * Selected sentiment is -2, -1, 1, 2 or 3 from the five containers, or 0 for none; it is read
     * by the OK button and may be set before the dialog is built to preselect a level.
     */
    public long sentiment;
    /**
     * Bit mask of selected sensations: 1 upper body, 2 lower body, 4 knee, 8 feet, 0x10 heart,
     * 0x20 lungs, 0x40 low energy, 0x80 too sunny, used by both the toggle switch and the tint
     * checks.
     */
    public long sensations;

    public FeelingDialogFragment.FeelingListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        // Inflated with a null parent because the builder hosts the view rather than a container;
        // every findViewById below depends on the ids in dialog_fragment_feeling.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_feeling, null);

        terribleContainer = dialogView.findViewById(R.id.ll_sentiment_terrible);
        terribleIcon = dialogView.findViewById(R.id.iv_sentiment_terrible);
        badContainer = dialogView.findViewById(R.id.ll_sentiment_bad);
        badIcon = dialogView.findViewById(R.id.iv_sentiment_bad);
        okContainer = dialogView.findViewById(R.id.ll_sentiment_ok);
        okIcon = dialogView.findViewById(R.id.iv_sentiment_ok);
        happyContainer = dialogView.findViewById(R.id.ll_sentiment_happy);
        happyIcon = dialogView.findViewById(R.id.iv_sentiment_happy);
        greatContainer = dialogView.findViewById(R.id.ll_sentiment_gg);
        greatIcon = dialogView.findViewById(R.id.iv_sentiment_gg);

        badDetailsContainer = dialogView.findViewById(R.id.ll_sentiment_bad_full);
        upperBodyContainer = dialogView.findViewById(R.id.ll_sentiment_bad_upper_body);
        upperBodyIcon = dialogView.findViewById(R.id.iv_sentiment_bad_upper_body);
        lowerBodyContainer = dialogView.findViewById(R.id.ll_sentiment_bad_lower_body);
        lowerBodyIcon = dialogView.findViewById(R.id.iv_sentiment_bad_lower_body);
        kneeContainer = dialogView.findViewById(R.id.ll_sentiment_bad_knee);
        kneeIcon = dialogView.findViewById(R.id.iv_sentiment_bad_knee);
        feetContainer = dialogView.findViewById(R.id.ll_sentiment_bad_feet);
        feetIcon = dialogView.findViewById(R.id.iv_sentiment_bad_feet);
        heartContainer = dialogView.findViewById(R.id.ll_sentiment_bad_heart);
        heartIcon = dialogView.findViewById(R.id.iv_sentiment_bad_heart);
        lungsContainer = dialogView.findViewById(R.id.ll_sentiment_bad_lungs);
        lungsIcon = dialogView.findViewById(R.id.iv_sentiment_bad_lungs);
        lowEnergyContainer = dialogView.findViewById(R.id.ll_sentiment_bad_low_energy);
        lowEnergyIcon = dialogView.findViewById(R.id.iv_sentiment_bad_low_energy);
        tooSunnyContainer = dialogView.findViewById(R.id.ll_sentiment_bad_too_sunny);
        tooSunnyIcon = dialogView.findViewById(R.id.iv_sentiment_bad_too_sunny);

        // One listener serves all five sentiment containers and tells them apart by view id.
        View.OnClickListener sentmentClicklistener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long oldSentiment = sentiment;

                long selectedSentiment;
                // Maps the tapped container to its level; no container maps to 0, so 0 is free to
                // mean none selected.
                switch (view.getId()) {
                    case R.id.ll_sentiment_terrible:
                        selectedSentiment = -2L;
                        break;
                    case R.id.ll_sentiment_bad:
                        selectedSentiment = -1L;
                        break;
                    case R.id.ll_sentiment_ok:
                        selectedSentiment = 1L;
                        break;
                    case R.id.ll_sentiment_happy:
                        selectedSentiment = 2L;
                        break;
                    case R.id.ll_sentiment_gg:
                        selectedSentiment = 3L;
                        break;
                    default:
                        selectedSentiment = 0L;
                        break;
                }

                // With sentiment 2, a tap on happy gives 2 == 2 and sentiment becomes 0, while a
                // tap on great gives 3.
                if (oldSentiment == selectedSentiment)
                    sentiment = 0L; // unselect if already selected
                else
                    sentiment = selectedSentiment;

                // Redraws with the new value, which also hides the sensation panel and zeroes
                // sensations unless the result is -1 or -2.
                updateSentimentSelection(sentiment);
            }
        };

        View.OnClickListener sensationClicklistener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // XOR flips one bit per tap and leaves the others alone: with sensations 0x05
                // (upper body and knee), tapping knee gives 0x01 and tapping it again restores
                // 0x05.
                switch (view.getId()) {
                    case R.id.ll_sentiment_bad_upper_body:
                        sensations ^= 1L;
                        break;
                    case R.id.ll_sentiment_bad_lower_body:
                        sensations ^= 2L;
                        break;
                    case R.id.ll_sentiment_bad_knee:
                        sensations ^= 4L;
                        break;
                    case R.id.ll_sentiment_bad_feet:
                        sensations ^= 8L;
                        break;
                    case R.id.ll_sentiment_bad_heart:
                        sensations ^= 0x10L;
                        break;
                    case R.id.ll_sentiment_bad_lungs:
                        sensations ^= 0x20L;
                        break;
                    case R.id.ll_sentiment_bad_low_energy:
                        sensations ^= 0x40L;
                        break;
                    case R.id.ll_sentiment_bad_too_sunny:
                        sensations ^= 0x80L;
                        break;
                }

                updateSensationSelection(sensations);
            }
        };

        // Draws the preset state. Order matters: if the preset sentiment is not -1 or -2, this
        // call sets sensations to 0, so the next line paints every sensation icon unselected even
        // when a mask was preset.
        updateSentimentSelection(sentiment);
        updateSensationSelection(sensations);

        // Only the containers get click listeners; the icon views inside them are only recoloured.
        terribleContainer.setOnClickListener(sentmentClicklistener);
        badContainer.setOnClickListener(sentmentClicklistener);
        okContainer.setOnClickListener(sentmentClicklistener);
        happyContainer.setOnClickListener(sentmentClicklistener);
        greatContainer.setOnClickListener(sentmentClicklistener);

        upperBodyContainer.setOnClickListener(sensationClicklistener);
        lowerBodyContainer.setOnClickListener(sensationClicklistener);
        kneeContainer.setOnClickListener(sensationClicklistener);
        feetContainer.setOnClickListener(sensationClicklistener);
        heartContainer.setOnClickListener(sensationClicklistener);
        lungsContainer.setOnClickListener(sensationClicklistener);
        lowEnergyContainer.setOnClickListener(sensationClicklistener);
        tooSunnyContainer.setOnClickListener(sensationClicklistener);

        builder.setView(dialogView);
        builder.setPositiveButton(R.string.g_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Fields are read when OK is pressed, so every tap up to then counts. The listener
                // must be a
                // com.nortalia.android.activities.FeelingCallback, or the
                // cast below throws ClassCastException.
                FeelingListener feelingListener = listener;
                // The listener is not restored after recreation, so it may be null here.
                if (feelingListener == null) {
                    return;
                }
                // Copied at press time, so these are the last values drawn in the dialog.
                long sentiment = FeelingDialogFragment.this.sentiment;
                long sensations = FeelingDialogFragment.this.sensations;

                // store the selection on the edited activity and refresh its feeling field
                com.nortalia.android.activities.FeelingCallback callback =
                        (com.nortalia.android.activities.FeelingCallback) feelingListener;
                // Both values are written to the edited activity before the refresh below reads
                // them back through getSentiment and getSensations.
                callback.feelingClickListener.activity.editedActivity.setSentiment(sentiment);
                callback.feelingClickListener.activity.editedActivity.setSensations(sensations);
                FitnessActivityEditActivity activity = callback.this$1.this$0;
                // The start icon of feelingLayout follows the stored sentiment via
                // FeelingUtils.getSentimentIcon.
                activity.feelingLayout.setStartIconDrawable(
                        FeelingUtils.getSentimentIcon(activity, activity.editedActivity.getSentiment()));
                // Sentiment 0 means none chosen, so the text is cleared instead of building a
                // feeling text from sentiment and sensations.
                if (callback.feelingClickListener.activity.editedActivity.getSentiment() == 0L) {
                    callback.this$1.this$0.feelingInput.setText(null);
                } else {
                    FitnessActivityEditActivity editActivity = callback.this$1.this$0;
                    editActivity.feelingInput.setText(FeelingUtils.getFeelingText(editActivity,
                            editActivity.editedActivity.getSentiment(),
                            callback.feelingClickListener.activity.editedActivity.getSensations()));
                }
            }
        });
        
        return builder.create();
    }

    /**
     * Recolours a drawable in place: SRC_IN keeps the icon's shape and replaces its colours with
     * the tint. Selected icons get the theme accent at full alpha 255, and the others get
     * colorOnBackground at alpha 64, about a quarter opacity. Callers pass mutated drawables so
     * the tint does not spread to other users of the same resource.
     */
    public final void tintIcon(boolean selected, Drawable drawable) {
        if (selected) {
            drawable.setTint(ThemeUtils.getThemeColor(getContext(), net.ossrs.yasea.R.attr.colorAccent));
            drawable.setTintMode(PorterDuff.Mode.SRC_IN);
            drawable.setAlpha(255);
        }
        else {
            drawable.setTint(ThemeUtils.getThemeColor(getContext(), R.attr.colorOnBackground));
            drawable.setTintMode(PorterDuff.Mode.SRC_IN);
            drawable.setAlpha(64);
        }
    }

    /**
     * Repaints the five sentiment icons for the given level and shows or hides the sensation
     * panel. A value outside -2, -1, 1, 2 and 3 leaves selectedDrawable null, so all five are
     * drawn unselected; the int cast means only the low 32 bits pick the icon.
     */
    public final void updateSentimentSelection(long sentiment) {
        Drawable selectedDrawable = null;

        switch ((int) sentiment) {
            case -2:
                selectedDrawable = terribleIcon.getDrawable().mutate();
                break;
            case -1:
                selectedDrawable = badIcon.getDrawable().mutate();
                break;
            case 1:
                selectedDrawable = okIcon.getDrawable().mutate();
                break;
            case 2:
                selectedDrawable = happyIcon.getDrawable().mutate();
                break;
            case 3:
                selectedDrawable = greatIcon.getDrawable().mutate();
                break;
        }

        // reset all icons
        Drawable terribleIconDrawable = terribleIcon.getDrawable().mutate();
        Drawable badIconDrawable = badIcon.getDrawable().mutate();
        Drawable okIconDrawable = okIcon.getDrawable().mutate();
        Drawable happyIconDrawable = happyIcon.getDrawable().mutate();
        Drawable greatIconDrawable = greatIcon.getDrawable().mutate();

        tintIcon(false, terribleIconDrawable);
        tintIcon(false, badIconDrawable);
        tintIcon(false, okIconDrawable);
        tintIcon(false, happyIconDrawable);
        tintIcon(false, greatIconDrawable);

        // selectedDrawable comes from the same ImageView as one of the handles just dimmed, so the
        // accent tint applied here overrides that dim tint.
        if (selectedDrawable != null)
            tintIcon(true, selectedDrawable); // sentiment icon colour

        // show extra options only if Terrible or Bad is selected
        if (sentiment == -1L || sentiment == -2L)
            badDetailsContainer.setVisibility(View.VISIBLE);
        else {
            // unselect all sensations if they were potentially selected
            this.sensations = 0;
            // The field is cleared as well as the icons, so the OK button reports no sensations
            // for any sentiment other than -1 and -2.
            updateSensationSelection(0);

            badDetailsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Repaints the eight sensation icons from the mask without changing it; each bit lights its
     * own icon, e.g. 0x12 lights lower body (2) and heart (0x10). Bits above 0x80 have no icon and
     * are ignored.
     */
    public final void updateSensationSelection(long sensations) {
        Drawable upperBodyIconDrawable = upperBodyIcon.getDrawable().mutate();
        Drawable lowerBodyIconDrawable = lowerBodyIcon.getDrawable().mutate();
        Drawable kneeIconDrawable = kneeIcon.getDrawable().mutate();
        Drawable feetIconDrawable = feetIcon.getDrawable().mutate();
        Drawable heartIconDrawable = heartIcon.getDrawable().mutate();
        Drawable lungsIconDrawable = lungsIcon.getDrawable().mutate();
        Drawable lowEnergyIconDrawable = lowEnergyIcon.getDrawable().mutate();
        Drawable tooSunnyIconDrawable = tooSunnyIcon.getDrawable().mutate();

        tintIcon((sensations & 1L) == 1L, upperBodyIconDrawable);
        tintIcon((sensations & 2L) == 2L, lowerBodyIconDrawable);
        tintIcon((sensations & 4L) == 4L, kneeIconDrawable);
        tintIcon((sensations & 8L) == 8L, feetIconDrawable);
        tintIcon((sensations & 0x10L) == 0x10L, heartIconDrawable);
        tintIcon((sensations & 0x20L) == 0x20L, lungsIconDrawable);
        tintIcon((sensations & 0x40L) == 0x40L, lowEnergyIconDrawable);
        tintIcon((sensations & 0x80L) == 0x80L, tooSunnyIconDrawable);
    }

    /**
     * Marker type with no methods; the OK handler works only through the concrete class it casts
     * the listener to.
     */
    public interface FeelingListener {
    }
}
