/*
 * Shows a nine-row table of activity totals and averages for up to three time spans side by side,
 * one column per span. The host StatisticsActivity supplies the profile, the filter state and a
 * shared listener list; the fragment registers in that list so filter changes recompute all
 * columns. The date text opens a menu that picks day, week, month, year or all-time, which resets
 * every column to preset spans. Tapping a column header opens a date picker that replaces only
 * that column's span. Every path ends the same way: StatisticsHelper.computeSummary per column,
 * then buildRows, then swapping the adapter's rows and notifying it.
 */
package app.activitysummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortalia.android.R;
import com.nortalia.android.activities.StatisticsActivity;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;

import app.ui.adapter.StatisticsTableAdapter;

import app.model2.ContactInfo;
import app.model2.SettingsRecord;
import app.model2.StatisticsConfig;
import app.data.model.UserProfile;
import app.util2.AppUtils;

import app.statistics.StatisticsHelper;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import units.UnitConverter;

/**
 * Fragment showing a table of activity statistics (distance, time, climb, calories,
 * speed, heart rate, cadence, temperature) for up to three periods side by side.
 */

public class StatisticsTableFragment extends Fragment {

	
	/**
	 * Host activity, cast from getActivity in onViewCreated; it owns filterListeners, userProfile
	 * and filterState, so every field below that depends on it is null until then.
	 */
	public StatisticsActivity activity;
	/**
	 * Profile from the host, passed to every computeSummary call and read for the unit system and
	 * temperature unit in buildRows and the format helpers.
	 */
	public UserProfile settings;
	/**
	 * Filter state from the host, passed unchanged to every computeSummary call so each column
	 * honours the same filter.
	 */
	public StatisticsConfig config;
	/**
	 * Filter callback added to activity.filterListeners in onViewCreated and removed in
	 * onDestroyView; the same instance must be kept so that remove finds it.
	 */
	public StatisticsActivity.FilterListener listener;
	
	public static final int INDEX_ZERO = 0;
	/**
	 * Range codes stored in range; each branch that builds spans or labels compares against these
	 * values, and ALL is the only one that collapses the table to a single column.
	 */
	private static final int DAY = 0;
	private static final int WEEK = 1;
	private static final int MONTH = 2;
	private static final int YEAR = 3;
	private static final int ALL = 4;
	
	/**
	 * Start and end of each column's span in epoch milliseconds; onFilterChanged reuses them to
	 * recompute, so they must always match what the headers show.
	 */
	public long startTime1; //column 1
	public long startTime2; //column 2
	public long startTime3; //column 3
	public long endTime1; //column 1
	public long endTime2; //column 2
	public long endTime3; //column 3
	
	/**
	 * Last computed summary per column; the picker handler rebuilds rows from all three, so the
	 * two untouched columns keep their previous values.
	 */
	public SettingsRecord summary1;
	public SettingsRecord summary2;
	public SettingsRecord summary3;
	/**
	 * Column whose header was last tapped, 1 to 3, read from the header's tag and used when the
	 * picked date comes back.
	 */
	public int pickedColumn = 0;
	/**
	 * Current range code, starting at WEEK to match the showWeek call in onViewCreated; it decides
	 * which labels and span widths apply.
	 */
	public int range = WEEK;
	
	//ui
	public RecyclerView statisticsList;
	public TextView dateView;
	public TextView header1;
	public TextView header2;
	public TextView header3;
	
	//Adapter
	public StatisticsTableAdapter adapter;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout only; the view lookups, listeners and first data load all happen in
		// onViewCreated.
		View view = inflater.inflate(R.layout.fragment_statistics_table, container, false);
		return view;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removal is synchronized on the same list object as the add in onViewCreated, so the host
		// never sees the list change mid-iteration if it also locks it.
		synchronized (activity.filterListeners) {
			activity.filterListeners.remove(listener);
		}
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The cast assumes this fragment is always hosted by StatisticsActivity; anything else
		// throws a ClassCastException here.
		activity = (StatisticsActivity)getActivity();
		settings = activity.userProfile;
		config = activity.filterState;
		
		//Listen for external changes in the filter state
		listener = new StatisticsActivity.FilterListener() {
			@Override
			public void onFilterChanged() {
				// Recomputes all three columns with the spans already stored, so a filter change
				// keeps the periods the user chose and only the numbers change.
				summary1 = StatisticsHelper.computeSummary(settings, startTime1, endTime1, config);
	            summary2 = StatisticsHelper.computeSummary(settings, startTime2, endTime2, config);
	            summary3 = StatisticsHelper.computeSummary(settings, startTime3, endTime3, config);
	            // In ALL mode only column 1 has a span, so nulls are passed and buildRows leaves
	            // the other two cells of every row empty.
	            List<ContactInfo> rows = range == ALL ? buildRows(summary1, null, null) : buildRows(summary1, summary2, summary3);
				adapter.rows = rows;
				adapter.notifyDataSetChanged();
	        }
		};
		// Registration locks the shared list, the same way as the removal in onDestroyView.
		synchronized (activity.filterListeners) {
			activity.filterListeners.add(listener);
		}
		
		//Get views
		dateView = (TextView) view.findViewById(R.id.tv_date);
		header1 = (TextView)view.findViewById(R.id.tv_header_1);
		header2 = (TextView)view.findViewById(R.id.tv_header_2);
		header3 = (TextView)view.findViewById(R.id.tv_header_3);
		statisticsList = (RecyclerView)view.findViewById(R.id.rv_statistics);
		
		//Initialize RecyclerView
        adapter = new StatisticsTableAdapter(new ArrayList<>());
        statisticsList.setLayoutManager(new LinearLayoutManager(getContext()));
        statisticsList.setAdapter(adapter);
        // Row count is fixed by buildRows at nine, so the list's size never depends on its
        // contents.
        statisticsList.setHasFixedSize(true);
        
        // Must come after the headers, date view and adapter are assigned, because showWeek writes
        // to all of them; it sets the initial range and fills the table.
        showWeek();
               
        //Setup filter
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Each menu item is added with only a title, so the click handler below tells them
				// apart by comparing titles against the same string resources.
				PopupMenu popup = new PopupMenu(getContext(), dateView, 0);
				popup.getMenu().add(getString(R.string.g_day));
				popup.getMenu().add(getString(R.string.g_week));
				popup.getMenu().add(getString(R.string.g_month));
				popup.getMenu().add(getString(R.string.g_year));
				popup.getMenu().add(getString(R.string.g_all));
				popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
                    	// The day, month and year branches share one pattern: set range, show all
                    	// headers, fill the three spans, relabel the headers, recompute each
                    	// summary and swap the adapter rows.
                    	if (item.getTitle().equals(getString(R.string.g_day))) {
                            range = DAY;
                            dateView.setText(getString(R.string.g_day));
                            header1.setClickable(true);
                            header2.setVisibility(View.VISIBLE);
                            header3.setVisibility(View.VISIBLE);
                            
                            // Column n receives offset n minus 1 from AppUtils, so column 1 uses
                            // offset 0, column 2 offset 1 and column 3 offset 2.
                            startTime1 = AppUtils.dayStartMillis(0);
                            endTime1 = AppUtils.dayEndMillis(0);
                            startTime2 = AppUtils.dayStartMillis(1);
                            endTime2 = AppUtils.dayEndMillis(1);
                            startTime3 = AppUtils.dayStartMillis(2);
                            endTime3 = AppUtils.dayEndMillis(2);
                            // Labels are set from the same start and end values used for the
                            // summaries, so each header text matches the numbers beneath it.
                            setDayLabel(header1, startTime1, endTime1);
                            setDayLabel(header2, startTime2, endTime2);
                            setDayLabel(header3, startTime3, endTime3);
                            summary1 = StatisticsHelper.computeSummary(settings, startTime1, endTime1, config);
				            summary2 = StatisticsHelper.computeSummary(settings, startTime2, endTime2, config);
				            summary3 = StatisticsHelper.computeSummary(settings, startTime3, endTime3, config);
				            List<ContactInfo> rows = buildRows(summary1, summary2, summary3);
                            adapter.rows = rows;
                            adapter.notifyDataSetChanged();
                            return true;
                    	} else if (item.getTitle().equals(getString(R.string.g_week))) {
                            showWeek();
                            return true;
                    	} else if (item.getTitle().equals(getString(R.string.g_month))) {
                            range = MONTH;
                            dateView.setText(getString(R.string.g_month));
                            header1.setClickable(true);
                            header2.setVisibility(View.VISIBLE);
                            header3.setVisibility(View.VISIBLE);
                            
                            startTime1 = AppUtils.monthStartMillis(0);
                            endTime1 = AppUtils.monthEndMillis(0);
                            startTime2 = AppUtils.monthStartMillis(1);
                            endTime2 = AppUtils.monthEndMillis(1);
                            startTime3 = AppUtils.monthStartMillis(2);
                            endTime3 = AppUtils.monthEndMillis(2);
                            setMonthLabel(header1, startTime1, endTime1);
                            setMonthLabel(header2, startTime2, endTime2);
                            setMonthLabel(header3, startTime3, endTime3);
                            summary1 = StatisticsHelper.computeSummary(settings, startTime1, endTime1, config);
				            summary2 = StatisticsHelper.computeSummary(settings, startTime2, endTime2, config);
				            summary3 = StatisticsHelper.computeSummary(settings, startTime3, endTime3, config);
				            List<ContactInfo> rows = buildRows(summary1, summary2, summary3);
                            adapter.rows = rows;
                            adapter.notifyDataSetChanged();
                            return true;
                    	} else if (item.getTitle().equals(getString(R.string.g_year))) {
                            range = YEAR;
                            dateView.setText(getString(R.string.g_year));
                            header1.setClickable(true);
                            header2.setVisibility(View.VISIBLE);
                            header3.setVisibility(View.VISIBLE);

                            startTime1 = AppUtils.yearStartMillis(0);
                            endTime1 = AppUtils.yearEndMillis(0);
                            startTime2 = AppUtils.yearStartMillis(1);
                            endTime2 = AppUtils.yearEndMillis(1);
                            startTime3 = AppUtils.yearStartMillis(2);
                            endTime3 = AppUtils.yearEndMillis(2);
                            setYearLabel(header1, startTime1, endTime1);
                            setYearLabel(header2, startTime2, endTime2);
                            setYearLabel(header3, startTime3, endTime3);
                            summary1 = StatisticsHelper.computeSummary(settings, startTime1, endTime1, config);
				            summary2 = StatisticsHelper.computeSummary(settings, startTime2, endTime2, config);
				            summary3 = StatisticsHelper.computeSummary(settings, startTime3, endTime3, config);
				            List<ContactInfo> rows = buildRows(summary1, summary2, summary3);
                            adapter.rows = rows;
                            adapter.notifyDataSetChanged();
                            return true;
                    	} else if (item.getTitle().equals(getString(R.string.g_all))) {
                            // All-time mode hides headers 2 and 3 and makes header 1 unclickable,
                            // so no date picker can open for any column while it is active.
                            range = ALL;
                            dateView.setText(getString(R.string.g_all));
                            header1.setClickable(false);
                            header1.setText(getString(R.string.g_all));
                            header2.setVisibility(View.GONE);
                            header3.setVisibility(View.GONE);

                            // Both bounds are set to 0 and passed as-is; onFilterChanged later
                            // reuses this same zero pair for column 1.
                            startTime1 = 0;
                            endTime1 = 0;
                            summary1 = StatisticsHelper.computeSummary(settings, startTime1, endTime1, config);
				            List<ContactInfo> rows = buildRows(summary1, null, null);
                            adapter.rows = rows;
                            adapter.notifyDataSetChanged();
    		            return true;
                    }
                    // Reached only when the title matches none of the five strings; returning
                    // false leaves the click unhandled.
                    return false;
                }
            });
            }
        });

        // Captured once when the view is created, so each picker opens at and preselects this
        // moment, not the time of the tap.
        final long now = Instant.now().toEpochMilli();
        // Local listener shared by all three headers; it shadows the filter listener field, which
        // keeps its own value.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set to 1, 2 or 3 on each header further down; a header without a tag
                // would make this unboxing fail.
                pickedColumn = (Integer) v.getTag();

     			// Only dates up to now can be picked
     			CalendarConstraints.DateValidator constraints = com.google.android.material.datepicker.DateValidatorPointBackward.now();
                
     			// The validator from DateValidatorPointBackward.now allows only days up to today,
     			// and setOpenAt shows the month containing now first.
     			CalendarConstraints.Builder builder = new CalendarConstraints.Builder();
                builder.setOpenAt(now);
                builder.setValidator(constraints);

     			MaterialDatePicker.Builder<Long> pickerBuilder = MaterialDatePicker.Builder.datePicker();
                // Preselects today; the selection delivered on confirm is a UTC-midnight
                // millisecond value, which the handler converts below.
                pickerBuilder.setSelection(now);
                pickerBuilder.setCalendarConstraints(builder.build());
                final MaterialDatePicker<Long> picker = pickerBuilder.build();
                // Runs only when the user confirms; cancelling the picker leaves every column
                // unchanged.
                MaterialPickerOnPositiveButtonClickListener listener = new MaterialPickerOnPositiveButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(Object selection) {
                        // Both ends start at local midnight of the picked day (the picker gives its
                        // UTC midnight) and are then widened to the chosen range. Each branch makes a
                        // half-open span from start up to but not including end. For a week,
                        // picking a Wednesday gives start on the Monday before it and end on the
                        // next Monday. Picking a Monday keeps
                        // that day as start, because previousOrSame includes the day itself, while
                        // next always moves a full week ahead.
                        ZonedDateTime start = ZonedDateTime.ofInstant(Instant.ofEpochMilli((Long)selection), ZoneId.of("UTC")).toLocalDate().atStartOfDay(ZoneId.systemDefault());
                        // end starts equal to start, and each branch below widens it; in ALL mode
                        // no branch runs and end stays at start.
                        ZonedDateTime end = start;
                        if (range == DAY) {
                            end = end.plusDays(1);
                        } else if (range == WEEK) {
                        	// Worked case: picking a Sunday gives start on the Monday six days
                        	// earlier and end on the following Monday, a seven-day span.
                        	start = start.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
                            end = end.with(TemporalAdjusters.next(DayOfWeek.MONDAY));
                        } else if (range == MONTH) {
                        	start = start.with(TemporalAdjusters.firstDayOfMonth());
                            end = end.with(TemporalAdjusters.firstDayOfNextMonth());
                        } else if (range == YEAR) {
                        	start = start.with(TemporalAdjusters.firstDayOfYear());
                            end = end.with(TemporalAdjusters.firstDayOfNextYear());
                        }
                        
                        // Both instants come from local midnights, so the span follows the device
                        // zone rather than UTC.
                        long startEpoch = start.toInstant().toEpochMilli();
                        // Subtracting one millisecond turns the exclusive end into an inclusive
                        // last instant; a single picked day yields midnight to 23:59:59.999 local
                        // time.
                        long endEpoch = end.toInstant().toEpochMilli() - (long)1;
                        
                        // Only the tapped column's span, summary and header change; the other two
                        // keep their earlier spans and summaries.
                        if (pickedColumn == 1) {
                            summary1 = StatisticsHelper.computeSummary(settings, startEpoch, endEpoch, config);
                        	startTime1 = startEpoch;
                            endTime1 = endEpoch;
                            bindHeaderLabel(StatisticsTableFragment.this, header1, startEpoch, endEpoch);
                        } else if (pickedColumn == 2) {
                            summary2 = StatisticsHelper.computeSummary(settings, startEpoch, endEpoch, config);
                        	startTime2 = startEpoch;
                            endTime2 = endEpoch;
                            bindHeaderLabel(StatisticsTableFragment.this, header2, startEpoch, endEpoch);
                        } else if (pickedColumn == 3) {
                            summary3 = StatisticsHelper.computeSummary(settings, startEpoch, endEpoch, config);
                        	startTime3 = startEpoch;
                            endTime3 = endEpoch;
                            bindHeaderLabel(StatisticsTableFragment.this, header3, startEpoch, endEpoch);
                        }

    		            // Always passes all three summaries, since the picker can only open while
    		            // the headers for all three columns are shown and clickable.
    		            List<ContactInfo> rows = buildRows(summary1, summary2, summary3);
                        adapter.rows = rows;
                        adapter.notifyDataSetChanged();
                    }
                };
                picker.addOnPositiveButtonClickListener(listener);
                // The child fragment manager ties the picker to this fragment's lifecycle; the tag
                // is the picker's own toString.
                picker.show(getChildFragmentManager(), picker.toString());
            }
        };
        
        // Tags let one shared click listener tell the columns apart through pickedColumn.
        header1.setTag(1);
        header2.setTag(2);
        header3.setTag(3);

        // Header 1 also becomes clickable here, but choosing all-time later turns that off with
        // setClickable(false).
        header1.setOnClickListener(listener);
        header2.setOnClickListener(listener);
        header3.setOnClickListener(listener);
	}

    /**
     * Default range, used on first display and by the week menu item; it follows the same pattern
     * as the other menu branches.
     */
    public final void showWeek() {
        range = WEEK;
        dateView.setText(getString(R.string.g_week));
        header1.setClickable(true);
        header2.setVisibility(View.VISIBLE);
        header3.setVisibility(View.VISIBLE);
        
        // Week offsets 0, 1 and 2 go to columns 1, 2 and 3 in turn, matching the day, month and
        // year branches.
        startTime1 = AppUtils.weekStartMillis(0);
        endTime1 = AppUtils.weekEndMillis(0);
        startTime2 = AppUtils.weekStartMillis(1);
        endTime2 = AppUtils.weekEndMillis(1);
        startTime3 = AppUtils.weekStartMillis(2);
        endTime3 = AppUtils.weekEndMillis(2);
        setWeekLabel(header1, startTime1, endTime1);
        setWeekLabel(header2, startTime2, endTime2);
        setWeekLabel(header3, startTime3, endTime3);
        summary1 = StatisticsHelper.computeSummary(settings, startTime1, endTime1, config);
        summary2 = StatisticsHelper.computeSummary(settings, startTime2, endTime2, config);
        summary3 = StatisticsHelper.computeSummary(settings, startTime3, endTime3, config);
		List<ContactInfo> rows = buildRows(summary1, summary2, summary3);
        adapter.rows = rows;
        adapter.notifyDataSetChanged();
    }
	
	/**
	 * Labels a day column by testing whether now, or now minus one day, falls strictly inside the
	 * span; any other day shows a short US-style numeric date of its start.
	 */
	public final void setDayLabel(final TextView header, final long startDate, final long endDate) {
        final ZonedDateTime start = ZonedDateTime.ofInstant(Instant.ofEpochMilli(startDate), ZoneId.systemDefault());
        final ZonedDateTime end = ZonedDateTime.ofInstant(Instant.ofEpochMilli(endDate), ZoneId.systemDefault());
        // Both comparisons are strict, so a now exactly equal to start or end does not count as
        // inside the span.
        boolean today = (ZonedDateTime.now().isAfter(start) && ZonedDateTime.now().isBefore(end));
        boolean yesterday = (ZonedDateTime.now().minus(1, ChronoUnit.DAYS).isAfter(start) && ZonedDateTime.now().minus(1, ChronoUnit.DAYS).isBefore(end));
        if (today) {
            header.setText(getString(R.string.g_today));
        } else if (yesterday) {
            header.setText(getString(R.string.g_yesterday));
        } else {
            // The locale is fixed to US, so the date pattern does not follow the device language.
            DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(Locale.US).withZone(ZoneId.systemDefault());
            header.setText(formatter.format(start));
        }
    }

    /**
     * Same test as setDayLabel with a one-week shift; other weeks show the start and end dates
     * through the g_msg_date_range string.
     */
    public final void setWeekLabel(final TextView header, final long startDate, final long endDate) {
        final ZonedDateTime start = ZonedDateTime.ofInstant(Instant.ofEpochMilli(startDate), ZoneId.systemDefault());
        final ZonedDateTime end = ZonedDateTime.ofInstant(Instant.ofEpochMilli(endDate), ZoneId.systemDefault());
        // With an inclusive end such as Sunday 23:59:59.999, any moment in the current
        // Monday-to-Sunday week counts as this week.
        boolean thisWeek = (ZonedDateTime.now().isAfter(start) && ZonedDateTime.now().isBefore(end));
        boolean lastWeek = (ZonedDateTime.now().minus(1, ChronoUnit.WEEKS).isAfter(start) && ZonedDateTime.now().minus(1, ChronoUnit.WEEKS).isBefore(end));
        if (thisWeek) {
            header.setText(getString(R.string.g_this_week));
        } else if (lastWeek) {
            header.setText(getString(R.string.g_last_week));
        } else {
            DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT).withLocale(Locale.US).withZone(ZoneId.systemDefault());
            // The end passed in is inclusive, so the second date printed is the week's last day,
            // not the next Monday.
            header.setText(getString(R.string.g_msg_date_range, formatter.format(start), formatter.format(end)));
        }
    }

    /**
     * Same test with a one-month shift; other months show a short English month name followed by
     * the year.
     */
    public final void setMonthLabel(final TextView header, final long startDate, final long endDate) {
        final ZonedDateTime start = ZonedDateTime.ofInstant(Instant.ofEpochMilli(startDate), ZoneId.systemDefault());
        final ZonedDateTime end = ZonedDateTime.ofInstant(Instant.ofEpochMilli(endDate), ZoneId.systemDefault());
        boolean thisMonth = (ZonedDateTime.now().isAfter(start) && ZonedDateTime.now().isBefore(end));
        boolean lastMonth = (ZonedDateTime.now().minus(1, ChronoUnit.MONTHS).isAfter(start) && ZonedDateTime.now().minus(1, ChronoUnit.MONTHS).isBefore(end));
        if (thisMonth) {
            header.setText(getString(R.string.g_this_month));
        } else if (lastMonth) {
            header.setText(getString(R.string.g_last_month));
        } else {
            final ZonedDateTime date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(startDate), ZoneId.systemDefault());
            // date is computed from startDate exactly like start, so the month shown is that of
            // the span's first day.
            header.setText(date.getMonth().getDisplayName(TextStyle.SHORT, Locale.US) + " " + date.getYear());
        }
    }

    /**
     * Same test with a one-year shift; other years show only the year number of the span's start.
     */
    public final void setYearLabel(final TextView header, final long startDate, final long endDate) {
        final ZonedDateTime start = ZonedDateTime.ofInstant(Instant.ofEpochMilli(startDate), ZoneId.systemDefault());
        final ZonedDateTime end = ZonedDateTime.ofInstant(Instant.ofEpochMilli(endDate), ZoneId.systemDefault());
        boolean thisYear = (ZonedDateTime.now().isAfter(start) && ZonedDateTime.now().isBefore(end));
        boolean lastYear = (ZonedDateTime.now().minus(1, ChronoUnit.YEARS).isAfter(start) && ZonedDateTime.now().minus(1, ChronoUnit.YEARS).isBefore(end));
        if (thisYear) {
            header.setText(getString(R.string.g_this_year));
        } else if (lastYear) {
            header.setText(getString(R.string.g_last_year));
        } else {
            final ZonedDateTime date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(startDate), ZoneId.systemDefault());
            // The year is taken in the device zone, so a start at local midnight on the first of
            // the year never rolls back into the year before.
            header.setText(String.valueOf(date.getYear()));
        }
    }
    
    /**
     * Chooses the label style from the fragment's current range; in ALL mode no branch matches and
     * the header keeps its text.
     */
    public static void bindHeaderLabel(StatisticsTableFragment fragment, final TextView header, final long startDate, final long endDate) {
        if (fragment.range == DAY) {
            fragment.setDayLabel(header, startDate, endDate);
        } else if (fragment.range == WEEK) {
            fragment.setWeekLabel(header, startDate, endDate);
        } else if (fragment.range == MONTH) {
            fragment.setMonthLabel(header, startDate, endDate);
        } else if (fragment.range == YEAR) {
            fragment.setYearLabel(header, startDate, endDate);
        }
    }

	/**
	 * Builds nine rows in a fixed order, each with a name and one cell per column in email, phone
	 * and address. summary1 must be non-null, while a null summary2 or summary3 leaves that cell
	 * unset.
	 */
	public final List<ContactInfo> buildRows(SettingsRecord summary1, SettingsRecord summary2, SettingsRecord summary3) {
    	int index = 0;
    	List<ContactInfo> result = new ArrayList<ContactInfo>();
    	
        // Distance
        ContactInfo info = new ContactInfo();
        // Each append uses index, which equals the list size, so every add goes to the end and the
        // row order matches the code order.
        info.email = AppUtils.formatDistance(settings.getUnitSettings().getUnitSystem(), summary1.scale);
        if (summary2 != null) { info.phone = AppUtils.formatDistance(settings.getUnitSettings().getUnitSystem(), summary2.scale); }
        if (summary3 != null) { info.address = AppUtils.formatDistance(settings.getUnitSettings().getUnitSystem(), summary3.scale); }
        // Unit system 1 labels the row in kilometres and 2 in miles; any other value leaves name
        // unset.
        if (settings.getUnitSettings().getUnitSystem() == 1) {
        	info.name = getString(R.string.g_distance) + " (" + getString(R.string.unit_distance_km) + ")";
        } else if (settings.getUnitSettings().getUnitSystem() == 2) {
        	info.name = getString(R.string.g_distance) + " (" + getString(R.string.unit_distance_miles) + ")";
        }
        result.add(index, info);
        index++;
        
        // Time spent
        info = new ContactInfo();
        info.name = getString(R.string.g_time_spent);
        // updatedAt is divided by 1000 before formatDuration, with integer truncation if it is a
        // whole-number type.
        info.email = AppUtils.formatDuration(summary1.updatedAt/1000);
        if (summary2 != null) { info.phone = AppUtils.formatDuration(summary2.updatedAt/1000); }
        if (summary3 != null) { info.address = AppUtils.formatDuration(summary3.updatedAt/1000); }
        result.add(index, info);
        index++;
        
        // Activity count
        info = new ContactInfo();
        info.name = getString(R.string.g_activity_count);
        // Activity count is printed raw, so an empty span shows 0 and not the unknown-value
        // string.
        info.email = String.valueOf(summary1.count);
        if (summary2 != null) { info.phone = String.valueOf(summary2.count); }
        if (summary3 != null) { info.address = String.valueOf(summary3.count); }
        result.add(index, info);
        index++;

        // Climb
        info = new ContactInfo();
        if (settings.getUnitSettings().getUnitSystem() == 1) {
        	info.name = getString(R.string.g_climb) + " (" + getString(R.string.unit_distance_meters) + ")";
        } else if (settings.getUnitSettings().getUnitSystem() == 2) {
        	info.name = getString(R.string.g_climb) + " (" + getString(R.string.unit_distance_feet) + ")";
        }
        // Climb and calories use helpers that show the zero string when count is 0, while speed,
        // heart rate, cadence and temperature show the unknown-value string in that case.
        info.email = formatClimb(summary1);
        if (summary2 != null) { info.phone = formatClimb(summary2); }
        if (summary3 != null) { info.address = formatClimb(summary3); }
        result.add(index, info);
        index++;

        // Calories
        info = new ContactInfo();
        info.name = getString(R.string.g_calories);
        info.email = formatCalories(summary1);
        if (summary2 != null) { info.phone = formatCalories(summary2); }
        if (summary3 != null) { info.address = formatCalories(summary3); }
        result.add(index, info);
        index++;
        
        // Avg speed
        info = new ContactInfo();
        if (settings.getUnitSettings().getUnitSystem() == 1) {
        	info.name = getString(R.string.g_avg_speed) + " (" + getString(R.string.unit_speed_km_h) + ")";
        } else if (settings.getUnitSettings().getUnitSystem() == 2) {
        	info.name = getString(R.string.g_avg_speed) + " (" + getString(R.string.unit_speed_mph) + ")";
        }
        // Speed, heart rate, cadence and temperature each go through a helper that returns the
        // unknown-value string when count is 0 or the source value is null.
        info.email = formatSpeed(summary1);
        if (summary2 != null) { info.phone = formatSpeed(summary2); }
        if (summary3 != null) { info.address = formatSpeed(summary3); }
        result.add(index, info);
        index++;
        
        // Avg HR
        info = new ContactInfo();
        info.name = getString(R.string.g_avg_hr) + " (" + getString(R.string.unit_heart_rate) + ")";
        info.email = formatHeartRate(summary1);
        if (summary2 != null) { info.phone = formatHeartRate(summary2); }
        if (summary3 != null) { info.address = formatHeartRate(summary3); }
        result.add(index, info);
        index++;
        
        // Avg cadence
        info = new ContactInfo();
        info.name = getString(R.string.g_avg_cadence) + " (" + getString(R.string.unit_cadence_steps_per_minute) + ")";
        info.email = formatCadence(summary1);
        if (summary2 != null) { info.phone = formatCadence(summary2); }
        if (summary3 != null) { info.address = formatCadence(summary3); }
        result.add(index, info);
        index++;
        
        // Temperature
        info = new ContactInfo();
        // The temperature header depends on the separate temperature unit setting, not on the unit
        // system used for distance, climb and speed.
        if (settings.getUnitSettings().getTemperatureUnit() == 1) {
        	info.name = getString(R.string.g_avg_temperature) + " (" + getString(R.string.unit_temperature_celsius) + ")";
        } else if (settings.getUnitSettings().getTemperatureUnit() == 2) {
        	info.name = getString(R.string.g_avg_temperature) + " (" + getString(R.string.unit_temperature_fahrenheit) + ")";
        }
        info.email = formatTemperature(summary1);
        if (summary2 != null) { info.phone = formatTemperature(summary2); }
        if (summary3 != null) { info.address = formatTemperature(summary3); }
        result.add(index, info);
        index++;
        
		// Always nine entries, which the fixed-size RecyclerView setting relies on.
		return result;
	}
	
	/**
	 * Uses lowerBound, rounded through AppUtils.roundTo to zero places and then cast to int; no
	 * activities or a null value gives the unknown-value string.
	 */
	public final String formatCadence(SettingsRecord summary) {
		if (summary.count == 0) {
    		return getString(R.string.g_unknown_value);
    	}
        if (summary.lowerBound != null) {
            return String.valueOf( (int)(AppUtils.roundTo(summary.lowerBound, 0)) );
        } else {
        	return getString(R.string.g_unknown_value);
        }
	}
	
	/**
	 * Uses maxValue, rounded and cast the same way as cadence, with the same unknown-value cases.
	 */
	public final String formatHeartRate(SettingsRecord summary) {
		if (summary.count == 0) {
    		return getString(R.string.g_unknown_value);
    	}
        if (summary.maxValue != null) {
            return String.valueOf( (int)(AppUtils.roundTo(summary.maxValue, 0)) );
        } else {
        	return getString(R.string.g_unknown_value);
        }
	}
	
	/**
	 * offset is printed with one decimal; the US locale makes the separator a period on every
	 * device.
	 */
	public final String formatSpeed(SettingsRecord summary) {
		if (summary.count == 0) {
    		return getString(R.string.g_unknown_value);
    	}
        if (settings.getUnitSettings().getUnitSystem() == 1) {
            return String.format(Locale.US, "%.1f", summary.offset);
        } else if (settings.getUnitSettings().getUnitSystem() == 2) {
            // Divides by the kilometres in a mile, so 16.09344 becomes "10.0"; any unit system
            // other than 1 or 2 gives the unknown-value string.
            return String.format(Locale.US, "%.1f", summary.offset / 1.609344);
        } else {
        	return getString(R.string.g_unknown_value);
        }
	}
	
	/**
	 * upperBound is treated as Celsius, printed directly for unit 1, converted with UnitConverter
	 * for unit 2, and rounded to a whole number either way.
	 */
	public final String formatTemperature(SettingsRecord summary) {
		if (summary.count == 0) {
    		return getString(R.string.g_unknown_value);
    	}
        if (summary.upperBound != null) {
            if (settings.getUnitSettings().getTemperatureUnit() == 1) {
                return String.valueOf( (int)(AppUtils.roundTo(summary.upperBound, 0)) );
            } else if (settings.getUnitSettings().getTemperatureUnit() == 2) {
                // Conversion happens before rounding, so the Fahrenheit figure is rounded once and
                // does not compound a Celsius rounding error.
                return String.valueOf( (int)(AppUtils.roundTo(UnitConverter.celsiusToFahrenheit(summary.upperBound), 0)) );
            } else {
            	return getString(R.string.g_unknown_value);
            }
        } else {
        	return getString(R.string.g_unknown_value);
        }
	}
	
	/**
	 * A non-zero level is printed as-is, whatever the count.
	 */
	public final String formatCalories(SettingsRecord summary) {
        if (summary.level != 0) {
            return String.valueOf(summary.level);
        } else if ((summary.count == 0)){
        	return getString(R.string.default_0);
        } else {
        	return getString(R.string.g_unknown_value);
        }
	}
	
	/**
	 * minValue is treated as metres: printed as an int for unit system 1, or converted to feet for
	 * system 2.
	 */
	public final String formatClimb(SettingsRecord summary) {
        if (summary.minValue != null) {
            if (settings.getUnitSettings().getUnitSystem() == 1) {
                return String.valueOf( (summary.minValue).intValue() );
            } else if (settings.getUnitSettings().getUnitSystem() == 2) {
                // The cast truncates toward zero, so 100 m becomes 328.084 and then shows as 328
                // ft.
                return String.valueOf( (int)(summary.minValue.doubleValue() * 3.28084) );
            } else {
            	return getString(R.string.g_unknown_value);
            }
        } else if (summary.count == 0){
        	return getString(R.string.default_0);
        } else {
        	return getString(R.string.g_unknown_value);
        }
	}
}
