/*
 * Shows four palettes of colour swatches in one dialog, one grid per list, and reports the tapped
 * colour through listener. Each list value is resolved to a tint by ThemeUtils.getColor. A tap on
 * any swatch passes that list value, not the resolved tint, to onColorSelected and then dismisses.
 * Cancel dismisses without a callback.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util2.ThemeUtils;
import com.nortalia.android.R;
import com.nortalia.android.fragments.settings.ColorSelectionListener;

import java.util.List;

/**
 * Callers set listener, title and all four colour lists before showing. Without materialColors,
 * as after the system recreates the dialog, it closes at once; another null list throws while
 * building the view, and an empty list leaves its grid empty. listener must be a
 * ColorSelectionListener, or a tap throws ClassCastException.
 */
public class ColorPickerDialogFragment extends DialogFragment {
    public ColorPickerListener listener;

    /**
     * Each list fills its own grid in list order; a value present in two lists gets a swatch in
     * each grid.
     */
    public List<Long> materialColors;
    public List<Long> material200Colors;
    public List<Long> yoloColors;
    public List<Long> customColors;

    public String title;

    public interface ColorPickerListener {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore), the dialog has lost what the
        // caller set, so it closes before a dialog is built.
        if (materialColors == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_fragment_color_picker, null);
        GridLayout materialPaletteGL = view.findViewById(R.id.gl_material_palette);
        GridLayout material200PaletteGL = view.findViewById(R.id.gl_material200_palette);
        GridLayout yoloPaletteGL = view.findViewById(R.id.gl_yolo_palette);
        GridLayout customPaletteGL = view.findViewById(R.id.gl_custom_palette);

        for (final long color : materialColors) {
            // Inflating with the grid as parent but without attaching gives the swatch the grid's
            // layout params; addView attaches it afterwards.
            ImageView colorPalette = (ImageView) inflater.inflate(R.layout.item_color_picker, materialPaletteGL, false);
            // mutate() gives this swatch its own drawable state, so its tint does not carry over
            // to other swatches inflated from the same drawable resource.
            colorPalette.getDrawable().mutate().setTint(ThemeUtils.getColor(getContext(), color));
            colorPalette.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ColorSelectionListener) listener).onColorSelected(color);
                    dismiss();
                }
            });
            materialPaletteGL.addView(colorPalette);
        }

        // Same steps as the first loop, for the second palette.
        for (final long color : material200Colors) {
            ImageView colorPalette = (ImageView) inflater.inflate(R.layout.item_color_picker, material200PaletteGL, false);
            colorPalette.getDrawable().mutate().setTint(ThemeUtils.getColor(getContext(), color));
            colorPalette.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ColorSelectionListener) listener).onColorSelected(color);
                    dismiss();
                }
            });
            material200PaletteGL.addView(colorPalette);
        }

        // Same steps again, for the third palette.
        for (final long color : yoloColors) {
            ImageView colorPalette = (ImageView) inflater.inflate(R.layout.item_color_picker, yoloPaletteGL, false);
            colorPalette.getDrawable().mutate().setTint(ThemeUtils.getColor(getContext(), color));
            colorPalette.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ColorSelectionListener) listener).onColorSelected(color);
                    dismiss();
                }
            });
            yoloPaletteGL.addView(colorPalette);
        }

        // Same steps again, for the fourth palette.
        for (final long color : customColors) {
            ImageView colorPalette = (ImageView) inflater.inflate(R.layout.item_color_picker, customPaletteGL, false);
            colorPalette.getDrawable().mutate().setTint(ThemeUtils.getColor(getContext(), color));
            colorPalette.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ColorSelectionListener) listener).onColorSelected(color);
                    dismiss();
                }
            });
            customPaletteGL.addView(colorPalette);
        }

        builder.setView(view);
        builder.setTitle(title);
        // Cancel only dismisses; the listener hears nothing.
        builder.setNegativeButton(R.string.g_cancel,
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment shows no dialog, so the resize runs only when one
        // exists, after super.onStart has shown its window.
        if (getDialog() != null) {
            // Stretches the window to the full screen width, with the height fitting the palettes.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
