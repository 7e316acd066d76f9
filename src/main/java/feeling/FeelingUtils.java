package feeling;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.nortalia.android.R;

import app.util2.ActivityHelper;

/**
 * Icon and text for how an activity felt. The sentiment is 0 (none), -2 terrible, -1 bad, 1 ok,
 * 2 happy or 3 great; sensations is the bit set of body sensations picked with a bad sentiment.
 */
public final class FeelingUtils {

    private FeelingUtils() {
    }

    public static Drawable getSentimentIcon(Context context, long sentiment) {
        int resId;
        if (sentiment == -2L) {
            resId = R.drawable.ic_sentiment_terrible;
        } else if (sentiment == -1L) {
            resId = R.drawable.ic_sentiment_bad;
        } else if (sentiment == 1L) {
            resId = R.drawable.ic_sentiment_ok;
        } else if (sentiment == 2L) {
            resId = R.drawable.ic_sentiment_happy;
        } else if (sentiment == 3L) {
            resId = R.drawable.ic_sentiment_gg;
        } else {
            resId = R.drawable.ic_sentiment_none;
        }
        return ContextCompat.getDrawable(context, resId);
    }

    public static Drawable getIcon(Context context, long sentiment) {
        return getSentimentIcon(context, sentiment);
    }

    public static Drawable getFeelingIcon(Context context, long sentiment) {
        return getSentimentIcon(context, sentiment);
    }

    /**
     * The sentiment's name, followed by the number of sensations picked when there are any, e.g.
     * "Bad (2)".
     */
    public static String getFeelingText(Context context, long sentiment, long sensations) {
        String name = ActivityHelper.getSentimentName(context, sentiment);
        int count = Long.bitCount(sensations);
        return count == 0 ? name : name + " (" + count + ")";
    }

    public static String getLabel(Context context, long sentiment, long sensations) {
        return getFeelingText(context, sentiment, sensations);
    }
}
