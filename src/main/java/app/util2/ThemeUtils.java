package app.util2;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads colours from the current theme and maps the app's colour ids (the values stored as the
 * user's primary and accent colour) to colours.
 *
 * Colour ids: 1000 + i is the i-th Material 500 colour, 1100 + i the i-th Material 200 colour and
 * 1200 + i the i-th of the app's own colours.
 */
public final class ThemeUtils {

    public static final long MATERIAL_BASE = 1000L;
    public static final long MATERIAL_200_BASE = 1100L;
    public static final long APP_BASE = 1200L;

    /** Material 500: red, pink, purple, deep purple, indigo, blue, light blue, cyan, teal, green,
     * light green, lime, yellow, amber, orange, deep orange, brown, grey, blue grey. */
    public static final int[] MATERIAL_500 = {
        0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4,
        0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107,
        0xFFFF9800, 0xFFFF5722, 0xFF795548, 0xFF9E9E9E, 0xFF607D8B
    };
    /** Material 200, same order as MATERIAL_500. */
    public static final int[] MATERIAL_200 = {
        0xFFEF9A9A, 0xFFF48FB1, 0xFFCE93D8, 0xFFB39DDB, 0xFF9FA8DA, 0xFF90CAF9, 0xFF81D4FA,
        0xFF80DEEA, 0xFF80CBC4, 0xFFA5D6A7, 0xFFC5E1A5, 0xFFE6EE9C, 0xFFFFF59D, 0xFFFFE082,
        0xFFFFCC80, 0xFFFFAB91, 0xFFBCAAA4, 0xFFEEEEEE, 0xFFB0BEC5
    };
    /** The app's own colours: night blue, signal orange, lime green, magenta, black, white. */
    public static final int[] APP_COLORS = {
        0xFF1A237E, 0xFFFF6D00, 0xFF76FF03, 0xFFD500F9, 0xFF000000, 0xFFFFFFFF
    };

    private ThemeUtils() {
    }

    /** The colour that the theme attribute attrResId resolves to in context's theme; 0 if none. */
    public static int resolveColor(Context context, int attrResId) {
        TypedValue typedValue = new TypedValue();
        if (context == null || !context.getTheme().resolveAttribute(attrResId, typedValue, true)) {
            return 0;
        }
        if (typedValue.resourceId != 0
            && typedValue.type != TypedValue.TYPE_INT_COLOR_ARGB8
            && typedValue.type != TypedValue.TYPE_INT_COLOR_RGB8
            && typedValue.type != TypedValue.TYPE_INT_COLOR_ARGB4
            && typedValue.type != TypedValue.TYPE_INT_COLOR_RGB4) {
            return ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }

    public static int resolveColorAttr(Context context, int attrResId) {
        return resolveColor(context, attrResId);
    }

    public static int getThemeColor(Context context, int attrResId) {
        return resolveColor(context, attrResId);
    }

    public static int getColorFromAttr(Context context, int attrResId) {
        return resolveColor(context, attrResId);
    }

    public static int getAttrColor(Context context, int attrResId) {
        return resolveColor(context, attrResId);
    }

    /** The colour of a colour id (see the class comment); an unknown id gives grey. */
    public static int getColor(Context context, long colorId) {
        int[] palette;
        long index;
        if (colorId >= APP_BASE) {
            palette = APP_COLORS;
            index = colorId - APP_BASE;
        } else if (colorId >= MATERIAL_200_BASE) {
            palette = MATERIAL_200;
            index = colorId - MATERIAL_200_BASE;
        } else {
            palette = MATERIAL_500;
            index = colorId - MATERIAL_BASE;
        }
        if (index < 0 || index >= palette.length) {
            return 0xFF9E9E9E;
        }
        return palette[(int) index];
    }

    /** The ids of every colour of one palette, in palette order. */
    public static List<Long> colorIds(long base) {
        int count = base == APP_BASE ? APP_COLORS.length
            : base == MATERIAL_200_BASE ? MATERIAL_200.length : MATERIAL_500.length;
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ids.add(base + i);
        }
        return ids;
    }
}
