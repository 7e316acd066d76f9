/*
 * Draws a line chart of one per-interval statistic for the user of the hosting statistics
 * activity. onViewCreated takes the user profile and shared filter from the activity and registers
 * a filter listener. It also wires three read-only inputs (time mode, date range, parameter) to
 * pickers and draws the chart once. Every picker change and every filter change calls
 * populateChart again, which queries records in the chosen range, splits the span they cover into
 * day, week, month or year intervals, gets one summary per interval from StatisticsHelper and
 * plots the chosen field. The listener added in onViewCreated is removed in onDestroyView under
 * the same lock.
 */
package app.activitysummary;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.nortalia.android.R;
import com.nortalia.android.activities.StatisticsActivity;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;

import io.realm.RealmResults;

import app.chart.AltitudeValueFormatter;
import app.chart.DateAxisFormatter;
import app.chart.DecimalValueFormatter;
import app.chart.ElapsedTimeFormatter;
import app.chart.ElapsedTimeFormatter2;
import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.core.util.Pair;
import app.model2.SettingsRecord;
import app.model2.StatisticsConfig;
import app.statistics.StatisticsHelper;
import app.util2.AppUtils;
import app.util2.FocusKeyboardListener;
import app.util2.ThemeUtils;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Registers itself as the chart's gesture listener in onViewCreated; every gesture callback below
 * is empty.
 */
public class StatisticsChartFragment extends Fragment implements OnChartGestureListener
{
    // Parent activity.
    public StatisticsActivity activity;

    // User profile.
    public UserProfile user;

    // Time mode: 0 = day, 1 = week, 2 = month, 3 = year.
    public int timeMode = 1;

    // Date range start and end, in millis.
    public long rangeStart;
    /**
     * Inclusive end: both assignments in onViewCreated set it to a start-of-day value minus 1 ms,
     * so records on the last day still fall inside the query.
     */
    public long rangeEnd;

    // Shared statistics filter.
    public StatisticsConfig filter;

    // Parameter: 0 = scale, 1 = updatedAt, 2 = count, 3 = offset, 4 = ratio, 5 = gain, 6 = maxValue, 7 = minValue, 8 = level, 9 = retries, 10 = lowerBound, 11 = upperBound
    public int parameter = 0;

    // Views.
    public TextInputEditText timeModeInput;
    public TextInputEditText dateRangeInput;
    public TextInputEditText parameterInput;
    public LineChart chart;

    // Listener that refreshes the chart when the filter is updated.
    public StatisticsActivity.FilterListener refreshListener;

    /**
     * Rebuilds the chart from scratch: it clears it, queries matching records and sets new data
     * only when at least two points result, so an empty range leaves the chart blank. It reads
     * timeMode, parameter, rangeStart, rangeEnd, user and filter, so onViewCreated must have set
     * them first.
     */
    public final void populateChart(LineChart chart)
    {
        chart.clear();

        // Chart entries and datasets.
        ArrayList<Entry> chartDataset = new ArrayList<>();
        ArrayList<ILineDataSet> chartDatasets = new ArrayList<>();

        // Find the records in the date range.
        RealmResults records = StatisticsHelper.findRecords(user, rangeStart, rangeEnd, filter);
        if (!records.isEmpty())
        {
            // The start times of the first and last results bound the bucketed span, so interval
            // edges come from the data, not from rangeStart and rangeEnd.
            long minRecordTimestamp = ((SyncRecord) records.first()).getStartTimestamp();
            long maxRecordTimestamp = ((SyncRecord) records.last()).getStartTimestamp();

            // Define the start and end timestamps.
            ZonedDateTime start = ZonedDateTime.ofInstant(Instant.ofEpochMilli(minRecordTimestamp), ZoneId.systemDefault())
                    .withHour(0).withMinute(0).withSecond(0).withNano(0);
            // Each of the four valid modes sets this to start plus exactly one period of that
            // mode.
            ZonedDateTime end = null;

            if (timeMode == 0)
            {
                end = start.plusDays(1);
            } else if (timeMode == 1)
            {
                // A first record on a Wednesday snaps start back to the Monday two days earlier at
                // 00:00; next(MONDAY) then lands seven days after start.
                start = start.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                end = start.with(TemporalAdjusters.next(DayOfWeek.MONDAY));
            } else if (timeMode == 2)
            {
                start = start.with(TemporalAdjusters.firstDayOfMonth());
                end = start.with(TemporalAdjusters.firstDayOfNextMonth());
            } else if (timeMode == 3)
            {
                start = start.with(TemporalAdjusters.firstDayOfYear());
                end = start.with(TemporalAdjusters.firstDayOfNextYear());
            }

            long startTimestamp = start.toInstant().toEpochMilli();
            // Subtracting 1 ms makes each interval's end inclusive and disjoint from the next
            // start: a day starting at local midnight M ends at M + 86,399,999.
            long endTimestamp = end.toInstant().toEpochMilli() - 1L;

            // Compute a record for each time interval.
            ArrayList<SettingsRecord> rs = new ArrayList<>();
            // Counts the intervals whose end reaches the last record's start time; the loop exits
            // once this reaches 2.
            int extra = 0;
            // The check runs only after advancing, so the first interval is never tested. With all
            // records in one week, the loop computes that week, advances (extra = 1), computes the
            // following week, advances again (extra = 2) and exits with two summaries. With
            // records spread over four weeks, it stops after computing the fourth week.
            do
            {
                // Compute the record for this time range.
                rs.add(StatisticsHelper.computeRecord(user, startTimestamp, endTimestamp, filter));

                // Advance the timedelta.
                if (timeMode == 0)
                {
                    // Day and week modes advance by calendar days in the local zone, so each
                    // interval stays aligned to local midnight.
                    start = start.plusDays(1);
                    end = end.plusDays(1);

                    startTimestamp = start.toInstant().toEpochMilli();
                    endTimestamp = end.toInstant().toEpochMilli() - 1L;
                } else if (timeMode == 1)
                {
                    start = start.plusWeeks(1);
                    end = end.plusWeeks(1);

                    startTimestamp = start.toInstant().toEpochMilli();
                    endTimestamp = end.toInstant().toEpochMilli() - 1L;
                } else if (timeMode == 2)
                {
                    // Steps to the 1st of the following month, so intervals follow calendar months
                    // of 28 to 31 days rather than a fixed length.
                    start = start.with(TemporalAdjusters.firstDayOfNextMonth());
                    end = end.with(TemporalAdjusters.firstDayOfNextMonth());

                    startTimestamp = start.toInstant().toEpochMilli();
                    endTimestamp = end.toInstant().toEpochMilli() - 1L;
                } else if (timeMode == 3)
                {
                    start = start.with(TemporalAdjusters.firstDayOfNextYear());
                    end = end.with(TemporalAdjusters.firstDayOfNextYear());

                    startTimestamp = start.toInstant().toEpochMilli();
                    endTimestamp = end.toInstant().toEpochMilli() - 1L;
                }

                // Increment the extra counter, so that we can render the next time range.
                if (endTimestamp >= maxRecordTimestamp)
                {
                    extra++;
                }
            } while (extra <= 1);

            // Entries are added in the order of rs, which is chronological interval order.
            for (SettingsRecord r : rs)
            {
                // Boxed so that parameters read from nullable fields (6, 7, 10, 11) can yield no
                // point. A code outside 0 to 11 yields null for every interval and leaves the
                // chart empty.
                Float value;
                if (parameter == 0)
                {
                    value = (float) r.scale;
                } else if (parameter == 1)
                {
                    value = (float) r.updatedAt;
                } else if (parameter == 2)
                {
                    value = (float) r.count;
                } else if (parameter == 3)
                {
                    value = (float) r.offset;
                } else if (parameter == 4)
                {
                    value = (float) r.ratio;
                } else if (parameter == 5)
                {
                    value = (float) r.gain;
                } else if (parameter == 6)
                {
                    value = r.maxValue != null ? (float) r.maxValue.doubleValue() : null;
                } else if (parameter == 7)
                {
                    value = r.minValue != null ? (float) r.minValue.doubleValue() : null;
                } else if (parameter == 8)
                {
                    value = (float) r.level;
                } else if (parameter == 9)
                {
                    value = (float) r.retries;
                } else if (parameter == 10)
                {
                    value = r.lowerBound != null ? (float) r.lowerBound.doubleValue() : null;
                } else if (parameter == 11)
                {
                    value = r.upperBound != null ? (float) r.upperBound.doubleValue() : null;
                } else
                {
                    value = null;
                }

                // Skip missing data points.
                if (value != null)
                {
                    // The x value is the summary's recordId field, not a timestamp; the null check
                    // above guarantees there is a value to unbox.
                    chartDataset.add(new Entry(r.recordId, (float) value));
                }
            }

            // With fewer than two entries no data is set and the chart stays cleared.
            if (chartDataset.size() >= 2)
            {
                // The label is the parameter's display name, shown in the chart legend.
                LineDataSet deviceDataSet = new LineDataSet(chartDataset, StatisticsHelper.parameterName(getContext(), parameter));
                deviceDataSet.setMode(LineDataSet.Mode.LINEAR);
                deviceDataSet.setDrawCircleHole(false);
                deviceDataSet.setColor(Color.RED);
                deviceDataSet.setCircleColor(Color.RED);
                deviceDataSet.setLineWidth(2.5f);
                deviceDataSet.setCircleRadius(3.5f);
                // The series is drawn as a plain line with no point markers, no value labels and
                // no tap highlight.
                deviceDataSet.setDrawCircles(false);
                deviceDataSet.setValueTextColor(ThemeUtils.resolveColor(getContext(), R.attr.colorOnBackground));
                deviceDataSet.setHighlightEnabled(false);
                deviceDataSet.setDrawValues(false);
                chartDatasets.add(deviceDataSet);

                // Create chart data from the chart datasets.
                LineData chartData = new LineData(chartDatasets);
                chartData.setValueTextSize(8f);
                chartData.setValueTextColor(ThemeUtils.resolveColor(getContext(), R.attr.colorOnBackground));

                // Setup the chart with the data.
                if (timeMode == 0)
                {
                    // All four modes install the same DateAxisFormatter on the x axis.
                    chart.getXAxis().setValueFormatter(new DateAxisFormatter());
                } else if (timeMode == 1)
                {
                    chart.getXAxis().setValueFormatter(new DateAxisFormatter());
                } else if (timeMode == 2)
                {
                    chart.getXAxis().setValueFormatter(new DateAxisFormatter());
                } else if (timeMode == 3)
                {
                    chart.getXAxis().setValueFormatter(new DateAxisFormatter());
                }

                long timeFormat = user.getSettings().getTimeFormat();
                // Chooses the left-axis label formatter by parameter code; a null formatter makes
                // MPAndroidChart fall back to its default number labels.
                chart.getAxisLeft().setValueFormatter(parameter == 0 ? new ElapsedTimeFormatter(timeFormat) :
                        parameter == 1 ? new ElapsedTimeFormatter2() :
                        parameter == 2 ? null :
                        parameter == 3 ? new DecimalValueFormatter() :
                        parameter == 4 ? new ElapsedTimeFormatter(timeFormat) :
                        parameter == 5 ? new ElapsedTimeFormatter2() :
                        parameter == 6 ? null :
                        parameter == 7 ? new AltitudeValueFormatter() :
                        parameter == 8 ? null :
                        parameter == 9 ? null :
                        parameter == 10 ? null :
                        parameter == 11 ? null :
                        null);

                chart.setData(chartData);
                // Animates the y values over 1400 ms on every redraw, including redraws triggered
                // by the filter.
                chart.animateY(1400, Easing.EaseInOutQuart);
            }
        }
    }

    public final void updateDateRangeText()
    {
        java.time.Instant startInstant = java.time.Instant.ofEpochMilli(rangeStart);
        java.time.Instant endInstant = java.time.Instant.ofEpochMilli(rangeEnd);
        // Both bounds are formatted as short US-style dates in UTC, the same zone as the millis
        // returned by the date picker. For example, a picked day's midnight plus 86,399,999 ms
        // still prints as that day.
        java.time.format.DateTimeFormatter formatter = java.time.format.DateTimeFormatter.ofLocalizedDate(java.time.format.FormatStyle.SHORT)
                .withLocale(Locale.US)
                .withZone(java.time.ZoneId.of("UTC"));
        String dateRange = getString(R.string.g_msg_date_range, formatter.format(startInstant), formatter.format(endInstant));
        dateRangeInput.setText(dateRange);
    }

    public final void updateTimeModeText()
    {
        // A mode outside 0 to 3 leaves the field's text unchanged.
        if (timeMode == 0)
        {
            timeModeInput.setText(getString(R.string.g_day));
        } else if (timeMode == 1)
        {
            timeModeInput.setText(getString(R.string.g_week));
        } else if (timeMode == 2)
        {
            timeModeInput.setText(getString(R.string.g_month));
        } else if (timeMode == 3)
        {
            timeModeInput.setText(getString(R.string.g_year));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_statistics_chart, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Remove the filter listener.
        StatisticsActivity activity = this.activity;
        StatisticsActivity.FilterListener finalListener = this.refreshListener;
        // Locks the activity's listener list, the same monitor onViewCreated uses for add.
        // Removing this exact instance stops filter changes from calling populateChart after this
        // view is gone.
        synchronized (activity.listeners)
        {
            activity.listeners.remove(finalListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Retrieve the user profile.
        activity = (StatisticsActivity) getActivity();
        // These are references to the activity's own objects, so filter edits made elsewhere are
        // what populateChart reads.
        user = activity.userProfile;
        filter = activity.filterState;

        // Setup the listener, which will refresh the graph whenever the filter is modified.
        StatisticsActivity activity = this.activity;
        // Also stored in refreshListener so onDestroyView can remove this same instance.
        StatisticsActivity.FilterListener listener = refreshListener = new StatisticsActivity.FilterListener()
        {
            @Override
            public void onFilterChanged()
            {
                populateChart(chart);
            }
        };
        synchronized (activity.listeners)
        {
            activity.listeners.add(listener);
        }

        // Retrieve the input and chart controls.
        timeModeInput = view.findViewById(R.id.tiet_time_mode);
        dateRangeInput = view.findViewById(R.id.tiet_date_range);
        parameterInput = view.findViewById(R.id.tiet_parameter);
        chart = view.findViewById(R.id.lc_statistics);

        // Setup the time mode input.
        updateTimeModeText();
        // With no key listener and no soft keyboard, the field only acts as a tap target; its text
        // changes only through the dialog.
        timeModeInput.setKeyListener(null);
        timeModeInput.setShowSoftInputOnFocus(false);
        timeModeInput.setOnFocusChangeListener(new FocusKeyboardListener());
        timeModeInput.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
                builder.setTitle(getString(R.string.g_by));
                String[] modes = new String[] { getString(R.string.g_day), getString(R.string.g_week), getString(R.string.g_month), getString(R.string.g_year) };
                // Dialog items are ordered day, week, month, year, so an item's index equals its
                // timeMode code and which can be stored directly.
                int selectedIndex = timeMode;
                DialogInterface.OnClickListener selectListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Check if a new time mode has been selected, and update the state.
                        if (timeMode != which)
                        {
                            timeMode = which;

                            // Refresh the text.
                            updateTimeModeText();

                            // Refresh the chart.
                            populateChart(chart);
                        }

                        // The dialog is dismissed in either case; picking the current mode skips
                        // the redraw.
                        dialog.dismiss();

                        // Clear the focus.
                        timeModeInput.clearFocus();
                    }
                };
                builder.setSingleChoiceItems(modes, selectedIndex, selectListener);
                builder.create().show();
            }
        });

        // Setup the time range.
        rangeStart = AppUtils.startOfWeekMillis(8);
        // The last millisecond of today in the local zone: tomorrow's local midnight minus 1 ms.
        rangeEnd = ZonedDateTime.now().plus(1, ChronoUnit.DAYS).withHour(0).withMinute(0).withSecond(0).withNano(0).toInstant().toEpochMilli() - 1L;

        // Setup the date range input.
        updateDateRangeText();
        dateRangeInput.setKeyListener(null);
        dateRangeInput.setShowSoftInputOnFocus(false);
        dateRangeInput.setOnFocusChangeListener(new FocusKeyboardListener());
        dateRangeInput.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Setup the date range picker constraints.
                // Only dates up to the current instant can be picked.
                CalendarConstraints.DateValidator validator = DateValidatorPointBackward.now();

                CalendarConstraints.Builder constraintsBuilderRange = new CalendarConstraints.Builder();
                // The picker opens at the month of the current start, and
                // DateValidatorPointBackward.now() disables days after the present moment.
                constraintsBuilderRange.setOpenAt(rangeStart);
                constraintsBuilderRange.setValidator(validator);

                // Display the date range picker.
                MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
                builder.setSelection(new Pair<>(rangeStart, rangeEnd));
                builder.setCalendarConstraints(constraintsBuilderRange.build());
                MaterialDatePicker<Pair<Long, Long>> picker = builder.build();
                MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>> listener = new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>()
                {
                    @Override
                    public void onPositiveButtonClick(Pair<Long, Long> selection)
                    {
                        rangeStart = (long) selection.first;
                        // The picker's second value is the start of the last chosen day; adding a
                        // day and subtracting 1 ms covers that whole day, so a day start S becomes
                        // S + 86,399,999.
                        rangeEnd = (long) java.time.Instant.ofEpochMilli(selection.second).plus(1, ChronoUnit.DAYS).toEpochMilli() - 1L;

                        updateDateRangeText();

                        // Clear the focus.
                        dateRangeInput.clearFocus();

                        // Refresh the chart.
                        populateChart(chart);
                    }
                };
                picker.addOnPositiveButtonClickListener(listener);
                // Uses the child fragment manager so the picker is tied to this fragment's
                // lifecycle.
                picker.show(getChildFragmentManager(), picker.toString());
            }
        });

        // Setup the parameter input.
        parameterInput.setText(StatisticsHelper.parameterName(getContext(), parameter));
        parameterInput.setKeyListener(null);
        parameterInput.setShowSoftInputOnFocus(false);
        parameterInput.setOnFocusChangeListener(new FocusKeyboardListener());
        parameterInput.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Setup the alert dialog.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
                builder.setTitle(getString(R.string.g_parameter));
                // LinkedHashMap keeps insertion order, so the listed order 0, 1, 2, 7, 8, 3, 6,
                // 10, 11 is also the order keySet returns. Codes 4, 5 and 9 are not offered.
                LinkedHashMap<Integer, String> parameters = new LinkedHashMap<>();
                parameters.put(0, StatisticsHelper.parameterName(getContext(), 0));
                parameters.put(1, StatisticsHelper.parameterName(getContext(), 1));
                parameters.put(2, StatisticsHelper.parameterName(getContext(), 2));
                parameters.put(7, StatisticsHelper.parameterName(getContext(), 7));
                parameters.put(8, StatisticsHelper.parameterName(getContext(), 8));
                parameters.put(3, StatisticsHelper.parameterName(getContext(), 3));
                parameters.put(6, StatisticsHelper.parameterName(getContext(), 6));
                parameters.put(10, StatisticsHelper.parameterName(getContext(), 10));
                parameters.put(11, StatisticsHelper.parameterName(getContext(), 11));
                // The checked item is the current parameter's position in that order; indexOf
                // returns -1 when the parameter is not listed, and then no item is checked.
                builder.setSingleChoiceItems(parameters.values().toArray(new String[0]), new ArrayList<>(parameters.keySet()).indexOf(parameter), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Determine if a new choice has been selected, and update the state.
                        int parameter2 = parameters.keySet().toArray(new Integer[0])[which];
                        // which is a list position and is turned back into a code through the same
                        // key order, so which = 3 gives code 7.
                        if (parameter != parameter2)
                        {
                            parameter = parameter2;

                            // Refresh the text.
                            parameterInput.setText(StatisticsHelper.parameterName(getContext(), parameter));

                            // Refresh the chart.
                            populateChart(chart);
                        }

                        dialog.dismiss();

                        // Clear the focus.
                        parameterInput.clearFocus();
                    }
                });
                builder.create().show();
            }
        });

        // Setup the chart.
        final LineChart lineChart = chart;
        lineChart.getDescription().setEnabled(false);
        lineChart.setDrawGridBackground(false);

        // enable touch gestures
        lineChart.setTouchEnabled(true);

        // enable scaling and dragging
        lineChart.setDragEnabled(true);
        // Only horizontal dragging and horizontal scaling are allowed, so the y range always stays
        // as the data sets it.
        lineChart.setPinchZoom(false);
        lineChart.setScaleEnabled(true);
        lineChart.setScaleXEnabled(true);
        lineChart.setScaleYEnabled(false);

        YAxis axis = lineChart.getAxisLeft();
        axis.removeAllLimitLines();
        axis.setTextSize(12f);
        axis.setTextColor(ThemeUtils.resolveColor(getContext(), R.attr.colorOnBackground));
        axis.setAxisLineWidth(3f);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(12f);
        xAxis.setTextColor(ThemeUtils.resolveColor(getContext(), R.attr.colorOnBackground));
        xAxis.setAxisLineWidth(3f);
        xAxis.setLabelRotationAngle(45f);

        // Only the left axis is shown, and grid lines are off on both axes.
        lineChart.getAxisRight().setEnabled(false);
        lineChart.getLegend().setTextColor(ThemeUtils.resolveColor(getContext(), R.attr.colorOnBackground));
        lineChart.getAxisLeft().setDrawGridLines(false);
        lineChart.getXAxis().setDrawGridLines(false);

        // Setup the chart gesture listener.
        lineChart.setOnChartGestureListener(this);

        // Populate the chart with the selected date range and user profile input.
        populateChart(chart);
    }

    /**
     * OnChartGestureListener requires these callbacks; they are all empty, so dragging and zooming
     * behave as the library handles them by default.
     */
    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture)
    {

    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture)
    {

    }

    @Override
    public void onChartLongPressed(MotionEvent me)
    {

    }

    @Override
    public void onChartDoubleTapped(MotionEvent me)
    {

    }

    @Override
    public void onChartSingleTapped(MotionEvent me)
    {

    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY)
    {

    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY)
    {

    }

    /**
     * Left empty like the other gesture callbacks; a translate event does not reload or redraw
     * data.
     */
    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY)
    {

    }
}
