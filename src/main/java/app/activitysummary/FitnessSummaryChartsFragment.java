/*
 * Builds up to four line charts from one SyncRecord: speed or pace, elevation, heart rate and
 * cadence. Each section is hidden when its data is too thin, and a no-data view appears when all
 * four are hidden. onViewCreated takes the record and profile from the host activity, finds the
 * views and calls updateCharts. Under FitnessActivitySummaryActivity, a Realm listener reruns
 * updateCharts on each record change until onDestroyView removes it. Sessions with a nonzero
 * active flag count as pauses; their spans are subtracted from later timestamps, so the x axes
 * show time without pauses.
 */
package app.activitysummary;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nortalia.android.R;
import com.nortalia.android.activities.FitnessActivitySummaryActivity;
import com.nortalia.android.activities.FriendFitnessActivitySummaryActivity;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import app.chart.AltitudeValueFormatter;
import app.chart.DecimalValueFormatter;
import app.chart.ElapsedTimeFormatter2;
import app.chart.HeartRateValueFormatter;
import app.chart.PaceValueFormatter;

// app.data.model.TimeRange (heart-rate samples) is named in full: values.TimeRange is imported.
import app.data.model.Mark;
import app.data.model.Placement;
import app.data.model.SyncRecord;
import app.data.model.UserProfile;
import app.data.model.Viewport;
import app.data.model.WorkoutSession;
import app.model2.IntPair;
import app.model2.TimedValue;
import values.TimeRange;
import app.util2.AppLogger;
import app.util2.AppUtils;
import app.util2.ThemeUtils;

import io.realm.ObjectChangeSet;
import io.realm.RealmObjectChangeListener;

import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

public class FitnessSummaryChartsFragment extends Fragment {
	/**
	 * Record whose sessions feed every chart, set from the host activity in onViewCreated;
	 * styleChart also reads its total duration for the x axis maximum.
	 */
	public SyncRecord summary;
	/**
	 * Profile whose settings pick the display mode (1 speed, 2 pace) and the unit system (1
	 * metric, 2 imperial) for values and labels.
	 */
	public UserProfile summaryInfo;

	/**
	 * Number of sections drawn by the last updateCharts; zero makes the no-data view visible.
	 */
	public int chartCount = 0;

	public LinearLayout speedLayout;
	public TextView speedLabel;
	public TextView speedValue;
	public LineChart speedChart;

	public LinearLayout altitudeLayout;
	public TextView altitudeLabel;
	public TextView altitudeValue;
	public LineChart altitudeChart;

	public LinearLayout heartRateLayout;
	public TextView heartRateLabel;
	public TextView heartRateValue;
	public LineChart heartRateChart;

	public LinearLayout cadenceLayout;
	public TextView cadenceLabel;
	public TextView cadenceValue;
	public LineChart cadenceChart;

	public TextView noDataView;

	/**
	 * Only set when the host is FitnessActivitySummaryActivity; it is kept so onDestroyView can
	 * remove the same instance.
	 */
	private RealmObjectChangeListener<SyncRecord> summaryListener;

	/**
	 * Start indices for the window searches in computeCadence: normalCursor for the 5000 window,
	 * recentCursor for the 30000 window. They only move forward over one timestamp list, and
	 * updateCharts resets both to 0.
	 */
	public int normalCursor = 0;
	public int recentCursor = 0;

	/**
	 * Serves as the first list index, the fallback index of findNextIndex and the zero timestamp
	 * of the leading sample.
	 */
	public static final int ZERO_INDEX = 0;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_fitness_activity_summary_charts, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

		// Both known hosts supply the record and profile, but only FitnessActivitySummaryActivity
		// also subscribes to record changes so the charts redraw when it updates.
		if(getActivity() instanceof FitnessActivitySummaryActivity) {
			FitnessActivitySummaryActivity activity = ((FitnessActivitySummaryActivity) getActivity());

			this.summary = activity.activity;
			this.summaryInfo = activity.userProfile;

			summaryListener = new RealmObjectChangeListener<SyncRecord>() {
				@Override
				public void onChange(@NonNull SyncRecord element, @Nullable ObjectChangeSet changeset) {
					updateCharts();
				}
			};
			summary.addChangeListener(summaryListener);
		}
		else if(getActivity() instanceof FriendFitnessActivitySummaryActivity) {
			FriendFitnessActivitySummaryActivity activity = ((FriendFitnessActivitySummaryActivity) getActivity());

			this.summary = activity.activity;
			this.summaryInfo = activity.userProfile;
		}
		else {
			// Any other host has no record to show and is finished.
			getActivity().finish();
		}

		// Exceptions from the view lookups or the first chart build are printed and swallowed, so
		// the inflated layout stays as it is.
		try {
			speedLayout = getView().findViewById(R.id.ll_speed);
			speedLabel = getView().findViewById(R.id.tv_speed);
			speedValue = getView().findViewById(R.id.tv_speed_value);
			speedChart = getView().findViewById(R.id.linechart_speed);

			altitudeLayout = getView().findViewById(R.id.ll_altitude);
			altitudeLabel = getView().findViewById(R.id.tv_altitude);
			altitudeValue = getView().findViewById(R.id.tv_altitude_value);
			altitudeChart = getView().findViewById(R.id.linechart_altitude);

			heartRateLayout = getView().findViewById(R.id.ll_hr);
			heartRateLabel = getView().findViewById(R.id.tv_hr);
			heartRateValue = getView().findViewById(R.id.tv_hr_value);
			heartRateChart = getView().findViewById(R.id.linechart_hr);

			cadenceLayout = getView().findViewById(R.id.ll_cadence);
			cadenceLabel = getView().findViewById(R.id.tv_cadence);
			cadenceValue = getView().findViewById(R.id.tv_cadence_value);
			cadenceChart = getView().findViewById(R.id.linechart_cadence);

			noDataView = (TextView) getView().findViewById(R.id.tv_no_data);

			updateCharts();
		}
		catch(Exception e) {
				e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		// Removing the listener stops updateCharts from running after the views are gone; the null
		// checks cover hosts that never registered one.
		if (summaryListener != null && summary != null) {
			summary.removeChangeListener(summaryListener);
		}
		summaryListener = null;
		super.onDestroyView();
	}

	/**
	 * Scans forward from start for the first time strictly greater than targetTime. For example,
	 * times [0, 400, 900] with start 0 and target 400 return 2. If no later time exists, it
	 * returns 0, not -1.
	 */
	public static int findNextIndex(int start, List<Long> timeList, long targetTime) {
		for (int i = start; i < timeList.size(); i++) {
			if (timeList.get(i) > targetTime) {
				return i;
			}
		}
		return ZERO_INDEX;
	}

	/**
	 * Turns each smoothed sample into an entry at its elapsed time, checking the settings per
	 * sample. A sample adds nothing when the display mode is neither 1 nor 2, or when speed mode
	 * meets a unit system that is neither 1 nor 2.
	 */
	public final void fillSpeedEntries(ArrayList<Entry> entries, List<TimedValue> smoothedList) {
		for (int i = 0; i < smoothedList.size(); i++) {
			TimedValue item = smoothedList.get(i);

			// Display mode 1 shows speed, 2 shows pace; unit system 1 is metric, 2 is imperial.
			if (this.summaryInfo.getSettings().getDisplayMode() == 1) {
				if (this.summaryInfo.getSettings().getUnitSystem() == 1) {
					entries.add(new Entry(item.timestamp, (float) item.value));
				} else if (this.summaryInfo.getSettings().getUnitSystem() == 2) {
					// Divides by kilometres per mile; for example 16.09344 becomes 10.
					entries.add(new Entry(item.timestamp, (float) (item.value / 1.609344)));
				}
			} else if (this.summaryInfo.getSettings().getDisplayMode() == 2) {
				// Inverts the speed value, e.g. 12 gives 3600 / 12 = 300. Imperial units scale by
				// kilometres per mile. A value of 0 gives infinity and is not plotted.
				double pace = 3600.0d / item.value;

				if (this.summaryInfo.getSettings().getUnitSystem() == 2) {
					pace = pace * 1.609344;
				}

				if (!Double.isInfinite(pace)) {
					entries.add(new Entry(item.timestamp, ((float) pace)));
				}
			}
		}
	}

	/**
	 * Returns steps per minute at index i of the step timestamps. It finds the average gap between
	 * steps inside the last timeWindow and gives 60000 divided by that gap. The extended flag
	 * picks the cursor that stores where the window starts, so successive calls with growing i on
	 * the same list search only forward from the last start.
	 */
	public double computeCadence(int i, @NonNull List<Long> intervals, long timeWindow, boolean extended) {
		// With fewer than ten earlier steps the value is 0, so the cadence line starts flat.
		if(i < 10) {
			return 0;
		}

		long elapsedTime = intervals.get(ZERO_INDEX);
		long currentTime = intervals.get(i);
		long totalTime = currentTime - elapsedTime;

		// While the whole run still fits the window, all i + 1 timestamps are averaged. For
		// example, i = 10 over 5000 gives a gap of about 454.5 and about 132 steps per minute.
		if(totalTime <= timeWindow) {
			double aTime = (double) totalTime / (i + 1);

			return 60000 / aTime;
		}

		int newIndex = 0;
		int oldIndex = extended ? recentCursor : normalCursor;

		// Oldest time still inside the window; the search moves the cursor to the first step after
		// it.
		long minTime = (currentTime - timeWindow);

		newIndex = findNextIndex(oldIndex, intervals, minTime);

		if(extended) {
			recentCursor = newIndex;
		}
		else {
			normalCursor = newIndex;
		}

		long newTime = intervals.get(newIndex);

		long diffTime = currentTime - newTime;

		// Counts the steps between the window start and i. For example, a start index of 40, i =
		// 50 and 4500 elapsed give a gap of 450 and 133.3 steps per minute.
		long divisor = (long) (i - newIndex);

		double aTime = (double) diffTime / divisor;

		return 60000 / aTime;
	}

	/**
	 * Walks the points of each active session in order, adding the straight-line distance from the
	 * previous point. It records the cumulative distance and pause-free time, then asks
	 * AppUtils.computeSmoothedPace for one smoothed value per point. With routeMode and a route
	 * id, a session's placements are copied into Viewport objects and used instead of its entries.
	 * The same offset pair goes into every call, so whatever the helper keeps there carries from
	 * point to point.
	 */
	public final List<TimedValue> buildSamples(boolean routeMode) {
		List<TimedValue> paceList = new ArrayList<>();

		List<Double> distList = new ArrayList<>();
		List<Long> timeList = new ArrayList<>();

		IntPair offset = new IntPair();

		long sessionTime = 0;
		long diffTime;

		// A value of -1 means there is no previous point, so the first point of the record and the
		// first point after each pause add no distance and no sample.
		double latitude1 = -1;
		double longitude1 = -1;
		double latitude2 = -1;
		double longitude2 = -1;

		double distance = 0;

		for(WorkoutSession session : summary.getWorkouts()) {
			if(session.getActive() == 0) {
				List<Viewport> trackList = new ArrayList<>();
				List<Viewport> sessionEntries = trackList;

				if(routeMode && summary.getRouteUuid() != null && session.getPlacements().size() > 0) {
					for(Placement placement : session.getPlacements()) {
						Viewport entry = new Viewport();
						entry.setLatitude(placement.getLatitude());
						entry.setLongitude(placement.getLongitude());
						entry.id = placement.getId();
						entry.rotation = placement.getHeading();

						trackList.add(entry);
					}
				}
				else {
					sessionEntries = session.getEntries();
				}

				for(int j = 0; j < sessionEntries.size(); j++) {
					Viewport entry = sessionEntries.get(j);

					latitude2 = entry.getLatitude();
					longitude2 = entry.getLongitude();

					float[] distResults = new float[3];

					if(longitude1 != -1 && latitude1 != -1) {
						// distanceBetween puts metres in distResults[0]; the running total carries
						// across sessions and pauses.
						Location.distanceBetween(latitude1, longitude1, latitude2, longitude2, distResults);

						distance += distResults[0];

						// Subtracting the summed pause time gives active elapsed time; for
						// example, a point at 600000 after a 120000 pause is plotted at 480000.
						long currentTime = entry.getTimestamp() - sessionTime;

						diffTime = currentTime;

						distList.add(distance);
						timeList.add(diffTime);

						double vpace = AppUtils.computeSmoothedPace(offset, distList, timeList);

						TimedValue pvalPair = new TimedValue();
						pvalPair.value = vpace;
						pvalPair.timestamp = diffTime;

						paceList.add(pvalPair);
					}

					latitude1 = latitude2;
					longitude1 = longitude2;
				}
			}
			else {
				// Paused time is removed from the timestamps of later points.
				sessionTime += (session.getEndTime() - session.getStartTime());

				latitude1 = -1;
				longitude1 = -1;
			}
		}

		TimedValue pvalPair = new TimedValue();
		pvalPair.value = 0;
		pvalPair.timestamp = ZERO_INDEX;

		// The zero sample goes first so the speed line starts at the origin.
		paceList.add(ZERO_INDEX, pvalPair);

		return paceList;
	}

	/**
	 * Rebuilds every section from the current record, so it can run again on each change.
	 * chartCount and both cursors are reset first, because the count restarts from zero and
	 * computeCadence expects its cursors to begin at 0 for a new timestamp list.
	 */
	public final void updateCharts() {
		this.chartCount = 0;
		this.normalCursor = 0;
		this.recentCursor = 0;

		// All sections start visible; each block below hides its own layout when its data is too
		// thin.
		speedLayout.setVisibility(View.VISIBLE);
		altitudeLayout.setVisibility(View.VISIBLE);
		heartRateLayout.setVisibility(View.VISIBLE);
		cadenceLayout.setVisibility(View.VISIBLE);
		noDataView.setVisibility(View.GONE);

		// Update Speed/Pace chart.
		speedChart.clear();

		styleChart(speedChart);

		ArrayList<Entry> entries = new ArrayList<>();
		ArrayList<Entry> routeEntries = new ArrayList<>();

		ValueFormatter vxformatter;
		ValueFormatter vyformatter;

		String pyourLabel;
		String pyourUnitLabel;

		String proutLabel;

		LineDataSet dataSet = null;
		LineDataSet routeDataSet = null;

		List<ILineDataSet> dataSets = new ArrayList<>();

		// Passing false makes buildSamples read each session's recorded entries rather than its
		// route placements.
		List<TimedValue> pacesList = buildSamples(false);

		fillSpeedEntries(entries, pacesList);

		if(this.summary.getRouteUuid() != null) {
			Context context = AppUtils.appContext;
		}

		// A line needs at least two points; with fewer, the whole speed section is hidden.
		if(entries.size() >= 2) {
			if (this.summaryInfo.getSettings().getDisplayMode() == 1) {
				if (this.summaryInfo.getSettings().getUnitSystem() == 1) {
					pyourLabel = getString(R.string.g_speed) + " (" + getString(R.string.unit_speed_km_h) + ")";
				} else if (this.summaryInfo.getSettings().getUnitSystem() == 2) {
					pyourLabel = getString(R.string.g_speed) + " (" + getString(R.string.unit_speed_mph) + ")";
				} else {
					pyourLabel = null;
				}

				proutLabel = getString(R.string.g_speed);

				dataSet = new LineDataSet(entries, proutLabel);

				if (routeEntries.size() >= 2) {
					routeDataSet = new LineDataSet(routeEntries, "Route Speed");
				}

				vxformatter = new DecimalValueFormatter();
				vyformatter = new DecimalValueFormatter();
			} else if (this.summaryInfo.getSettings().getDisplayMode() == 2) {
				if (this.summaryInfo.getSettings().getUnitSystem() == 1) {
					pyourLabel = getString(R.string.g_pace) + " (" + getString(R.string.unit_pace_min_per_km) + ")";
				} else if (this.summaryInfo.getSettings().getUnitSystem() == 2) {
					pyourLabel = getString(R.string.g_pace) + " (" + getString(R.string.unit_pace_min_per_mi) + ")";
				} else {
					pyourLabel = null;
				}

				proutLabel = getString(R.string.g_pace);

				dataSet = new LineDataSet(entries, proutLabel);

				if (routeEntries.size() >= 2) {
					routeDataSet = new LineDataSet(routeEntries, "Route Pace");
				}

				vxformatter = new PaceValueFormatter();
				vyformatter = new PaceValueFormatter();
			} else {
				pyourLabel = null;
				dataSet = null;
				vyformatter = null;
				vxformatter = null;
				routeDataSet = null;
			}

			speedLabel.setText(pyourLabel);
			speedValue.setText(null);

			dataSet.setValues(entries);

			styleDataSet(dataSet);

			dataSets.add(dataSet);

			if (routeEntries.size() >= 2 && routeDataSet != null) {
				styleDataSet(routeDataSet);
				Resources resources = getResources();
				TypedValue typedValue = new TypedValue();
				routeDataSet.setColor(resources.getColor(R.color.yellow, null));
				dataSets.add(routeDataSet);
			}

			LineData lineData = new LineData(dataSets);
			styleChartData(lineData);

			dataSet.setValueFormatter(vyformatter);
			// The axis formatter is the same type as the value formatter and is also handed to the
			// listener, so a tapped reading looks like the axis labels.
			speedChart.getAxisLeft().setValueFormatter(vxformatter);

			ElapsedTimeFormatter2 xFormatter = new ElapsedTimeFormatter2();
			speedChart.getXAxis().setValueFormatter(xFormatter);

			speedChart.setData(lineData);

			speedChart.animateY(1400, Easing.EaseInOutQuart);

			speedChart.setOnChartValueSelectedListener(new SpeedValueListener(this, xFormatter, vxformatter));

			++this.chartCount;
		} else {
			speedLayout.setVisibility(View.GONE);
		}

	// Update Altitude chart.
		altitudeChart.clear();

		styleChart(altitudeChart);

		entries = new ArrayList<>();
		ArrayList<Entry> elevationEntries = new ArrayList<>();

		dataSets = new ArrayList<>();

		// currentAltitude starts at 0, so the first point is skipped only when its altitude is
		// exactly 0. After that a point is kept only when the converted altitude differs from the
		// previous one.
		float currentAltitude = 0;
		long sessionTime = 0;
		long diffTime = 0;

		for(WorkoutSession session : summary.getWorkouts()) {
			if(session.getActive() == 0) {
				for(int j = 0; j < session.getEntries().size(); j++) {
					Viewport entry = session.getEntries().get(j);

					float altitude = (float) entry.getAltitude();
					float elevation = (float) entry.getElevation();

					// Imperial units show feet.
					if(this.summaryInfo.getSettings().getUnitSystem() == 2) {
						altitude = (float) (altitude * 3.28084);
						elevation = (float) (elevation * 3.28084);
					}

					if(currentAltitude != altitude) {
						diffTime = entry.getTimestamp() - sessionTime;

						entries.add(new Entry(diffTime, altitude));
					}

					// Points whose elevation is exactly zero stay out of the elevation series.
					if(elevation != 0.0d) {
						diffTime = entry.getTimestamp() - sessionTime;

						elevationEntries.add(new Entry(diffTime, elevation));
					}

					currentAltitude = altitude;
				}
			}
			else {
				sessionTime += (session.getEndTime() - session.getStartTime());
			}
		}

		if(entries.size() > 2) {
			Context context = AppUtils.appContext;
		}

		// The section needs more than two nonzero elevation points. setValues replaces the list
		// given to the constructor, so the data set holds the elevation entries.
		if(elevationEntries.size() > 2) {
			pyourLabel = getString(R.string.g_elevation);
			proutLabel = pyourLabel;

			LineDataSet altitudeDataSet = new LineDataSet(entries, proutLabel);
			altitudeDataSet.setValues(elevationEntries);

			styleDataSet(altitudeDataSet);
			dataSets.add(altitudeDataSet);
		}

		if(dataSets.isEmpty() == false) {
			LineData lineData = new LineData(dataSets);
			styleChartData(lineData);

			ElapsedTimeFormatter2 xFormatter = new ElapsedTimeFormatter2();
			altitudeChart.getXAxis().setValueFormatter(xFormatter);

			AltitudeValueFormatter altitudeFormatter = new AltitudeValueFormatter();
			altitudeChart.getAxisLeft().setValueFormatter(altitudeFormatter);
			// Left-axis labels stay at least 10 units apart, in metres or feet as converted above.
			altitudeChart.getAxisLeft().setGranularity(10);
			altitudeChart.getAxisLeft().setGranularityEnabled(true);

			altitudeChart.setData(lineData);

			altitudeChart.animateY(1400, Easing.EaseInOutQuart);

			altitudeChart.setOnChartValueSelectedListener(new AltitudeValueListener(this, xFormatter, altitudeFormatter));

			String attitudeLabel = null;

			if(this.summaryInfo.getSettings().getUnitSystem() == 1) {
				attitudeLabel = getString(R.string.g_altitude) + " (" + getString(R.string.unit_distance_meters) + ")";
			}
			else if(this.summaryInfo.getSettings().getUnitSystem() == 2) {
				attitudeLabel = getString(R.string.g_altitude) + " (" + getString(R.string.unit_distance_feet) + ")";
			}

			altitudeLabel.setText(attitudeLabel);
			altitudeValue.setText(null);

			++this.chartCount;
		}
		else {
			altitudeLayout.setVisibility(View.GONE);
		}

		// Update Heart Rate chart.
		heartRateChart.clear();

		styleChart(heartRateChart);

		entries = new ArrayList<>();

		dataSets = new ArrayList<>();

		// Only changes in heart rate are plotted, each at its range start less the pause time.
		// curval starts at 0 and carries across sessions, so a leading rate of 0 and repeats after
		// a pause are skipped.
		int curval = 0;

		sessionTime = 0;
		diffTime = 0;

		for(WorkoutSession session : summary.getWorkouts()) {
			if(session.getActive() == 0) {
				for (int j = 0; j < session.getTimeRanges().size(); j++) {
					app.data.model.TimeRange timeRange = session.getTimeRanges().get(j);

					if (curval != timeRange.getHeartRate()) {
						diffTime = timeRange.getStart() - sessionTime;

						float size = (float) timeRange.getHeartRate();

						entries.add(new Entry(diffTime, size));
					}

					curval = (int) timeRange.getHeartRate();
				}
			}
			else {
				sessionTime += (session.getEndTime() - session.getStartTime());
			}
		}

		if(entries.size() < 2) {
			heartRateLayout.setVisibility(View.GONE);
		}
		else {
			pyourLabel = getString(R.string.g_heart_rate);
			proutLabel = pyourLabel;

			dataSet = new LineDataSet(entries, proutLabel);
			dataSet.setValues(entries);

			styleDataSet(dataSet);
			dataSets.add(dataSet);

			LineData lineData = new LineData(dataSets);
			styleChartData(lineData);

			HeartRateValueFormatter heartRateFormatter = new HeartRateValueFormatter();
			heartRateChart.getAxisLeft().setValueFormatter(heartRateFormatter);

			ElapsedTimeFormatter2 xFormatter = new ElapsedTimeFormatter2();
			heartRateChart.getXAxis().setValueFormatter(xFormatter);

			heartRateChart.setData(lineData);

			heartRateChart.animateY(1400, Easing.EaseInOutQuart);

			heartRateChart.setOnChartValueSelectedListener(new HeartRateValueListener(this, xFormatter, heartRateFormatter));

			pyourUnitLabel = getString(R.string.g_heart_rate);

			pyourUnitLabel += " (" + getString(R.string.unit_heart_rate) + ")";

			heartRateLabel.setText(pyourUnitLabel);
			heartRateValue.setText(null);

			++this.chartCount;
		}
 
		// Update Cadence chart.
		cadenceChart.clear();

		styleChart(cadenceChart);

		dataSets = new ArrayList<>();

		entries = new ArrayList<>();

		List<TimeRange> cadenceRanges = new ArrayList<>();

		sessionTime = 0;
		long bestTime = 0;

		for(WorkoutSession session : summary.getWorkouts()) {
			if(session.getActive() == 0) {
				for(int j = 0; j < session.getMarks().size(); j++)
				{
					Mark declaration = session.getMarks().get(j);

					// The start field holds the mark's position less pause time. The end field
					// holds the rise in the mark's weight since the previous mark, which the loop
					// below uses as a count; for example, weights 100 then 130 give counts 100 and
					// 30.
					TimeRange cadenceRange = new TimeRange();
					cadenceRange.startMillis = declaration.getPosition() - sessionTime;
					cadenceRange.endMillis = declaration.getWeight() - bestTime;

					cadenceRanges.add(cadenceRange);

					bestTime = declaration.getWeight();
				}
			}
			else {
				sessionTime += (session.getEndTime() - session.getStartTime());
			}
		}

		// Spread the steps of each range evenly over the time since the previous range.
		List<Long> newList = new ArrayList<>();

		Long prettime = 0l;

		for(int i = 0; i < cadenceRanges.size(); i++) {
			TimeRange cadenceRange = cadenceRanges.get(i);

			// Ranges with a count of zero or less add no timestamps but still move prettime
			// forward.
			if(cadenceRange.endMillis > 0) {
				long lentime = cadenceRange.startMillis;
				// This uses integer division. For example, 3000 since the previous range and a
				// count of 4 give 750, so the timestamps are prettime plus 750, 1500, 2250 and
				// 3000, and the last one lands on the range start.
				long raninterval = (lentime - prettime) / cadenceRange.endMillis;

				for(int j = 0; j < cadenceRange.endMillis; j++) {

					long curtime = (raninterval * (j+1)) + prettime;

					newList.add(curtime);
				}
			}

			if(cadenceRange.endMillis >= 100) {
				AppUtils.formatDurationWithUnits(cadenceRange.startMillis / 1000, false, false, false);

				Application application = AppLogger.application;
			}

			prettime = cadenceRange.startMillis;
		}

		long runtime = ZERO_INDEX;

		for(int i = 0; i < newList.size(); i++) {
			runtime = newList.get(i);

			float interval = runtime;
			// Each call moves its own cursor, so both windows must be computed for every i in
			// order, even when the result is later set to 0.
			double normalCadence = computeCadence(i, newList, 30000, true);

			// The 30000-window value is kept only when it and the 5000-window value both reach 5
			// steps per minute, then it is cut to a whole number.
			if(computeCadence(i, newList, 5000, false) < 5.0) {
				normalCadence = 0;
			}
			else if(normalCadence < 5.0) {
				normalCadence = 0;
			}
			normalCadence = (int) normalCadence;

			entries.add(new Entry(interval, ((float) normalCadence)));
		}

		if(entries.size() < 2) {
			cadenceLayout.setVisibility(View.GONE);
		}
		else {
			pyourLabel = getString(R.string.g_cadence);
			proutLabel = pyourLabel;

			dataSet = new LineDataSet(entries, proutLabel);
			dataSet.setValues(entries);

			styleDataSet(dataSet);
			dataSets.add(dataSet);

			LineData lineData = new LineData(dataSets);
			styleChartData(lineData);

			ElapsedTimeFormatter2 xFormatter = new ElapsedTimeFormatter2();
			cadenceChart.getXAxis().setValueFormatter(xFormatter);

			cadenceChart.setData(lineData);

			cadenceChart.animateY(1400, Easing.EaseInOutQuart);

			cadenceChart.setOnChartValueSelectedListener(new CadenceValueListener(this, xFormatter));

			pyourUnitLabel = getString(R.string.g_cadence);

			pyourUnitLabel += " (" + getString(R.string.unit_cadence_steps_per_minute) + ")";

			cadenceLabel.setText(pyourUnitLabel);
			cadenceValue.setText(null);

			++this.chartCount;
		}

		// When all four sections were hidden, the no-data text is shown instead.
		if(this.chartCount == 0) {
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Gives every chart the same look and touch handling: horizontal drag and zoom, no right axis,
	 * no grid and themed text colours. The x axis spans 0 to the record's total duration, so all
	 * charts share one time scale and summary must be set before this runs.
	 */
	public final void styleChart(LineChart chart) {
		chart.getDescription().setEnabled(false);

		chart.setDrawGridBackground(false);

		// enable touch gestures
		chart.setTouchEnabled(true);

		// enable scaling and dragging
		chart.setDragEnabled(true);
		chart.setPinchZoom(false);
		chart.setScaleEnabled(true);
		chart.setScaleXEnabled(true);
		// Vertical scaling is off, so pinching only stretches time.
		chart.setScaleYEnabled(false);

		YAxis yAxis = chart.getAxisLeft();
		yAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
		yAxis.setTextSize(12f);
		yAxis.setTextColor(ThemeUtils.resolveColor(getContext(), R.attr.colorOnBackground));
		yAxis.setAxisLineWidth(3f);

		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTextSize(12f);
		xAxis.setTextColor(ThemeUtils.resolveColor(getContext(), R.attr.colorOnBackground));
		xAxis.setAxisLineWidth(3f);
		xAxis.setLabelRotationAngle(45f);
		xAxis.setAxisMinimum(0);
		xAxis.setAxisMaximum(summary.getTotalDuration());

		YAxis rightAxis = chart.getAxisRight();
		rightAxis.setEnabled(false);

		// get the legend
		Legend l = chart.getLegend();
		l.setTextColor(ThemeUtils.resolveColor(getContext(), R.attr.colorOnBackground));

		chart.getAxisLeft().setDrawGridLines(false);
		chart.getXAxis().setDrawGridLines(false);
	}

	/**
	 * Draws straight segments in the theme accent colour without point circles or value labels,
	 * and keeps highlighting on so taps reach the value-selected listeners.
	 */
	public final void styleDataSet(LineDataSet dataSet) {
		dataSet.setMode(LineDataSet.Mode.LINEAR);
		dataSet.setDrawCircleHole(false);
		dataSet.setColor(ThemeUtils.resolveColor(getContext(), net.ossrs.yasea.R.attr.colorAccent));
		dataSet.setCircleColor(ThemeUtils.resolveColor(getContext(), net.ossrs.yasea.R.attr.colorAccent));
		dataSet.setLineWidth(2.5f);
		dataSet.setCircleRadius(3.5f);
		dataSet.setDrawCircles(false);
		dataSet.setValueTextColor(ThemeUtils.resolveColor(getContext(), R.attr.colorOnBackground));

		dataSet.setHighlightEnabled(true);
		dataSet.setDrawValues(false);
	}

	/**
	 * Applies the value text size and colour to all data sets in the chart data at once.
	 */
	public final void styleChartData(ChartData chartData) {
		chartData.setValueTextSize(8f);
		chartData.setValueTextColor(ThemeUtils.resolveColor(getContext(), R.attr.colorOnBackground));
	}
}
