/*
 * Text field for an hh:mm:ss duration, held as six single-digit fields plus an edit position. The
 * key, text and touch listeners attached in the constructor each receive this view to work on.
 * getTimeIsMs turns the digits into milliseconds. setTimeFromMs fills the digits and the displayed
 * text from milliseconds, and reset zeroes the digits and moves the selection to the start.
 */
package com.nortalia.android.views;

import android.content.Context;
import android.util.AttributeSet;

import com.nortalia.android.R;
import com.google.android.material.textfield.TextInputEditText;

import java.text.DecimalFormat;
import java.util.concurrent.TimeUnit;

import listeners.DurationKeyListener;
import listeners.DurationTextWatcher;
import listeners.DurationTouchListener;

public class TimeDurationInputEditText extends TextInputEditText {

    public boolean isEdited = false;
    /**
     * Each digit field holds one decimal digit of the duration; this class only ever zeroes
     * editPosition in reset.
     */
    public int hoursTens, hoursOnes, minutesTens, minutesOnes, secondsTens, secondsOnes, editPosition;

    public TimeDurationInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts from a fixed string resource, with the cursor and long-press turned off so that
        // editing goes through the listeners attached below.
        setText(getContext().getString(R.string.g_00_00_00));
        setCursorVisible(false);
        setLongClickable(false);
        setOnKeyListener(new DurationKeyListener(this));
        addTextChangedListener(new DurationTextWatcher(this));
        setOnTouchListener(new DurationTouchListener(this));
    }

    public long getTimeIsMs() {
        long timeInMs = 0;
        String hoursString, minutesString, secondsString;

        // Tens and ones digits are joined as text and parsed, e.g. hoursTens 1 and hoursOnes 2
        // give "12", so 12 hours add 43,200,000 ms.
        hoursString = String.valueOf(hoursTens) + hoursOnes;
        minutesString = String.valueOf(minutesTens) + minutesOnes;
        secondsString = String.valueOf(secondsTens) + secondsOnes;

        long hours = Long.valueOf(hoursString);
        long minutes = Long.valueOf(minutesString);
        long seconds = Long.valueOf(secondsString);
        timeInMs += TimeUnit.HOURS.toMillis(hours);
        timeInMs += TimeUnit.MINUTES.toMillis(minutes);
        timeInMs += TimeUnit.SECONDS.toMillis(seconds);

        return timeInMs;
    }

    public void setTimeFromMs(long ms) {
        long hours = TimeUnit.MILLISECONDS.toHours(ms);
        // Each unit is taken from what remains after the larger units; 3,723,500 ms gives 1 h, 2
        // min and 3 s, and the leftover 500 ms are dropped.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(ms - TimeUnit.HOURS.toMillis(hours));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(ms - TimeUnit.HOURS.toMillis(hours) - TimeUnit.MINUTES.toMillis(minutes));

        DecimalFormat twoDigits = new DecimalFormat("00");
        String hoursFormatted = twoDigits.format(hours);
        String minutesFormatted = twoDigits.format(minutes);
        String secondsFormatted = twoDigits.format(seconds);

        // The "00" format pads each value to two digits, so "01" splits into tens 0 and ones 1.
        hoursTens = Integer.valueOf(hoursFormatted.substring(0, 1));
        hoursOnes = Integer.valueOf(hoursFormatted.substring(1, 2));
        minutesTens = Integer.valueOf(minutesFormatted.substring(0, 1));
        minutesOnes = Integer.valueOf(minutesFormatted.substring(1, 2));
        secondsTens = Integer.valueOf(secondsFormatted.substring(0, 1));
        secondsOnes = Integer.valueOf(secondsFormatted.substring(1, 2));

        setText(String.valueOf(hoursTens) + hoursOnes + ":" + minutesTens + minutesOnes + ":" + secondsTens + secondsOnes);
    }

    /**
     * Static, acting on the passed instance; it clears isEdited and every digit, so getTimeIsMs
     * returns 0 afterwards.
     */
    public static void reset(TimeDurationInputEditText timeDurationInputEditText) {
        timeDurationInputEditText.isEdited = false;
        timeDurationInputEditText.secondsOnes = 0;
        timeDurationInputEditText.secondsTens = 0;
        timeDurationInputEditText.minutesOnes = 0;
        timeDurationInputEditText.minutesTens = 0;
        timeDurationInputEditText.hoursOnes = 0;
        timeDurationInputEditText.hoursTens = 0;
        timeDurationInputEditText.editPosition = 0;
        timeDurationInputEditText.setSelection(0);
    }
}
