/*
 * Shows the statistics table fragment and lets the user narrow it by activity type, training type
 * and sentiment. The filter menu opens a chooser, and each choice builds value and label lists for
 * showFilterDialog, which edits one of the sets in filterState. On OK, the chip rows are rebuilt
 * from all three sets and every registered FilterListener is notified. Closing a chip removes its
 * value and notifies again. An empty set means no filter for that kind: everything is checked in
 * the dialog and no chip group is shown.
 */
package com.nortalia.android.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.activitysummary.StatisticsTableFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import app.listeners.BaseActivity;
import app.model2.AppEntry;
import app.model2.StatisticsConfig;
import app.training.TrainingTypeHelper;
import app.util2.ActivityHelper;

import com.nortalia.android.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class StatisticsActivity extends BaseActivity {

    public static final int DEFAULT_FILTER = 0;
    public BottomNavigationView bottomNavigation;
    public FragmentManager fragmentManager = getSupportFragmentManager();
    public LinearLayout filterContainer;
    /**
     * Holds the three selected-value sets. The dialogs and chips edit these sets in place, so
     * anything holding this object sees each change.
     */
    public StatisticsConfig filterState = new StatisticsConfig(0);
    public Fragment currentFragment, statisticsTableFragment,
                           thirdFragment;
    /**
     * Fragments register here to hear about filter changes. filterListeners below is the same list
     * object, so both names reach the same entries and the same lock.
     */
    public final List<FilterListener> listeners = new ArrayList<>();
    /** listeners under the name that the statistics fragments use. */
    public final List<FilterListener> filterListeners = listeners;

    /**
     * Runs while holding the list's lock, so code that changes the list while synchronized on it
     * waits until every listener has been called.
     */
    public static void notifyListeners(StatisticsActivity activity) {
        synchronized (activity.listeners) {
            for (FilterListener listener : activity.listeners) {
                listener.onFilterChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_statistics);
        setupToolbar(R.string.g_statistics);

        bottomNavigation = findViewById(R.id.bottom_navigation);
        filterContainer = findViewById(R.id.ll_filters);
        filterContainer.removeAllViews();

        // While currentFragment is still the table fragment set in onCreate, a selection returns
        // false and commits no transaction.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            // only the statistics table is available
            Fragment nextFragment = statisticsTableFragment;
            if (currentFragment == nextFragment) {
                return false;
            }
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.main_fragment_container,
                    nextFragment,
                    "FRAGMENT_TAG_STATISTICS_TABLE"
                    );
            transaction.commit();
            currentFragment = nextFragment;
            return true;
        });

        // After recreation the fragment manager restores the table fragment under its tag; reusing
        // it avoids adding a second copy.
        statisticsTableFragment = fragmentManager.findFragmentByTag("FRAGMENT_TAG_STATISTICS_TABLE");
        if (statisticsTableFragment == null) {
            statisticsTableFragment = new StatisticsTableFragment();
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.main_fragment_container,
                    statisticsTableFragment,
                    "FRAGMENT_TAG_STATISTICS_TABLE"
                    );
            transaction.commit();
        }
        currentFragment = statisticsTableFragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_statistics, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_filter) {
            // setup the alert builder
            MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);
            dialogBuilder.setTitle(getString(R.string.g_filter_by));

            String[] options = {getString(R.string.g_activity_type), getString(R.string.g_training_type),
                getString(R.string.g_activity_sentiment),
            };

            DialogInterface.OnClickListener optionListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // which is the position in options: 0 for activity type, 1 for training type,
                    // 2 for sentiment. Each branch builds parallel label and value lists in the
                    // same order.
                    if (which == 0) {
                        // show activity type filter
                        MaterialAlertDialogBuilder typeDialogBuilder = new MaterialAlertDialogBuilder(StatisticsActivity.this);
                        typeDialogBuilder.setTitle(getString(R.string.g_activity_type));
                        List<String> labels = new ArrayList<>();
                        List<Long> activityTypes = new ArrayList<>();
                        // Each activity type value is taken from the entry's timestamp field and
                        // paired by position with its label.
                        for (AppEntry entry : ActivityHelper.getActivityTypes(StatisticsActivity.this)) {
                            labels.add(entry.label);
                            activityTypes.add(entry.timestamp);
                        }
                        showFilterDialog(getString(R.string.g_activity_type),
                            filterState.activityTypes,
                            labels, activityTypes);
                    } else if (which == 1) {
                        // show training type filter
                        MaterialAlertDialogBuilder typeDialogBuilder = new MaterialAlertDialogBuilder(StatisticsActivity.this);
                        typeDialogBuilder.setTitle(getString(R.string.g_training_type) + " "
                            + getString(R.string.g_filter));
                        List<String> labels = new ArrayList<>();
                        List<Long> trainingTypes = new ArrayList<>();
                        // Training type values 0 through 4, each labelled through
                        // TrainingTypeHelper.
                        trainingTypes.add(0L);
                        trainingTypes.add(1L);
                        trainingTypes.add(2L);
                        trainingTypes.add(3L);
                        trainingTypes.add(4L);
                        for (int i = 0; i < trainingTypes.size(); i++) {
                            labels.add(
                                TrainingTypeHelper.getTrainingTypeName(
                                    StatisticsActivity.this,
                                    trainingTypes.get(i).longValue()));
                        }
                        showFilterDialog(getString(R.string.g_training_type),
                            filterState.trainingTypes, labels,
                            trainingTypes);
                    } else if (which == 2) {
                        // sentiment
                        MaterialAlertDialogBuilder sentimentDialogBuilder = new MaterialAlertDialogBuilder(StatisticsActivity.this);
                        sentimentDialogBuilder.setTitle(getString(R.string.g_activity_sentiment) + " "
                            + getString(R.string.g_filter));
                        List<String> labels = new ArrayList<>();
                        List<Long> sentiments = new ArrayList<>();
                        // Sentiment values include negatives; SparseIntArray accepts negative
                        // keys, so they map to dialog positions like any other value.
                        sentiments.add(0L);
                        sentiments.add(-2L);
                        sentiments.add(-1L);
                        sentiments.add(1L);
                        sentiments.add(2L);
                        sentiments.add(3L);
                        for (int i = 0; i < sentiments.size(); i++) {
                            labels.add(
                                ActivityHelper.getSentimentName(
                                    StatisticsActivity.this,
                                    sentiments.get(i).longValue()));
                        }
                        showFilterDialog(getString(R.string.g_activity_sentiment),
                            filterState.sentiments, labels,
                            sentiments);
                    }
                }
            };
            dialogBuilder.setItems(
                    options,
                    optionListener);
            dialogBuilder.create().show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The chip's close icon removes its value from the same set it was built from. Removing the
     * last chip of a group also removes the group, and then listeners are notified.
     */
    public final void addFilterChip(LinearLayout group, String text, Set<Integer> selected, Integer value) {
        ChipGroup chipGroup = group.findViewById(R.id.cg_filter);
        Chip chip = (Chip) getLayoutInflater()
            .inflate(
                R.layout.view_chip_filter,
                chipGroup, false);
        chip.setText(text);
        
        chip.setOnCloseIconClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selected.remove(value);
                    chipGroup.removeView(view);
                    if (chipGroup.getChildCount() == 0) {
                        filterContainer.removeView(group);
                    }
                    notifyListeners(StatisticsActivity.this);
                }
            });
        chipGroup.addView(chip);
    }

    /**
     * Inflated against filterContainer for its layout params but attached explicitly, so groups
     * appear in the order they are added.
     */
    public final LinearLayout addFilterGroup(String title) {
        LinearLayout group =
            ((LinearLayout) getLayoutInflater()
                .inflate(R.layout.view_chip_group_filter,
                    filterContainer, false));
        ((TextView) group.findViewById(R.id.tv_filter)).setText(title);
        filterContainer.addView(group);
        return group;
    }

    /**
     * Inserts a select-all label at position 0 of the given list, shifting every value's row by
     * one, so callers pass a freshly built list. checkedValues tracks the boxes while the dialog
     * is open, and selected is only written when OK is pressed.
     */
    public final void showFilterDialog(String dialogTitle,
                                         Set<Integer> selected, List<String> labels,
                                         List<Long> filterValues) {

        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(this);

        dialogBuilder.setTitle(dialogTitle);

        SparseIntArray valueToIndex = new SparseIntArray();
        SparseIntArray indexToValue = new SparseIntArray();

        String selectAll = getString(R.string.g_select_all);
        // add standard option for selecting all
        labels.add(0, selectAll);

        for (int i = 0; i < filterValues.size(); i++) {
            // Example: training types 0 to 4 map to rows 1 to 5, so value 3 sits at row 4, and row
            // 4 maps back to 3.
            indexToValue.put(i + 1, filterValues.get(i).intValue());
            valueToIndex.put(filterValues.get(i).intValue(), i + 1);
        }
        // initialize dialogue options and listen for item clicks
        boolean[] checkedValues = new boolean[labels.size()];
        // by default all activities selected
        if (selected.isEmpty()) {
            // An empty selection means no filter, so every row, select all included, starts
            // checked.
            Arrays.fill(checkedValues, true);
        }
        // partially selected if specific activities chosen
        else {
            // SparseIntArray.get returns 0 for a missing key, so a selected value absent from
            // filterValues checks the select-all row.
            for (int i : selected) {
                // the selected value is 1-indexed due to the "select all" option
                checkedValues[valueToIndex.get(i)] = true;
            }
        }
        CharSequence[] items = labels.toArray(new String[labels.size()]);
        DialogInterface.OnMultiChoiceClickListener multiChoiceListener =
            new DialogInterface.OnMultiChoiceClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
                    // Rows other than the one tapped have to be changed through the dialog's
                    // ListView; checkedValues only records their state.
                    ListView dialogList = ((androidx.appcompat.app.AlertDialog) dialogInterface).getListView();

                    if (i == 0) {
                        // select all / deselect all
                        Arrays.fill(checkedValues, isChecked);
                        // update selection of items
                        for (int j = 0; j < checkedValues.length; j++) {
                            if (j != i) {
                                dialogList.setItemChecked(j, isChecked);
                            }
                        }
                    } else {
                        // Example: with five training types, checking the last unchecked row makes
                        // rows 1 to 5 all true, so select all becomes checked too. Unchecking any
                        // row clears it.
                        checkedValues[i] = isChecked;
                        // if all selected, check also 'select all'
                        boolean all = true;
                        for (int j = 1; j < checkedValues.length; j++) {
                            if (!checkedValues[j]) {
                                all = false;
                                break;
                            }
                        }
                        checkedValues[0] = all;
                        // update selection of select all
                        dialogList.setItemChecked(0, all);
                    }
                }
            };
        dialogBuilder.setMultiChoiceItems(
                items,
                checkedValues,
                multiChoiceListener);


        dialogBuilder.setPositiveButton(
            getString(R.string.g_ok),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // if 'select all' not selected
                    if (!checkedValues[0]) {
                        // add selected options to the filter
                        for (int j = 0; j < checkedValues.length; j++) {
                            // With select all off, each row's value is added or removed to match
                            // its box. Unchecking everything leaves the set empty, which means no
                            // filter.
                            if (checkedValues[j]) {
                                selected.add(indexToValue.get(j));
                            } else {
                                selected.remove(indexToValue.get(j));
                            }
                        }
                    } else {
                        // With select all checked, the set is cleared, which again means no
                        // filter.
                        selected.clear();
                    }

                    // update UI
                    filterContainer.removeAllViews();

                    // Rebuilds every chip group from scratch from all three sets, not only the one
                    // just edited, in the order activity types, sentiments, training types.
                    Set<Integer> filteredActivityTypes =
                        filterState.activityTypes;
                    if (!filteredActivityTypes.isEmpty()) {
                        LinearLayout group =
                            addFilterGroup(getString(R.string.g_activity_types));
                        for (int activityType : filteredActivityTypes) {
                            // Each chip gets the set it belongs to, so closing it edits that set
                            // directly.
                            addFilterChip(group,
                                ActivityHelper.getActivityTypeName(
                                    StatisticsActivity.this, activityType),
                                filteredActivityTypes, activityType);
                        }
                    }
                    Set<Integer> filteredSentiments = filterState.sentiments;
                    if (!filteredSentiments.isEmpty()) {
                        LinearLayout group =
                            addFilterGroup(getString(R.string.g_activity_sentiment));
                        for (int sentiment : filteredSentiments) {
                            addFilterChip(group,
                                ActivityHelper.getSentimentName(
                                    StatisticsActivity.this,
                                    sentiment),
                                filteredSentiments, sentiment);
                        }
                    }
                    Set<Integer> filteredTrainingTypes = filterState.trainingTypes;
                    if (!filteredTrainingTypes.isEmpty()) {
                        LinearLayout group =
                            addFilterGroup(getString(R.string.g_training_type));
                        for (int trainingType : filteredTrainingTypes) {
                            addFilterChip(group,
                                TrainingTypeHelper.getTrainingTypeName(
                                    StatisticsActivity.this,
                                    trainingType),
                                filteredTrainingTypes, trainingType);
                        }
                    }

                    // notify all registered fragments of updated filter
                    notifyListeners(StatisticsActivity.this);

                    dialogInterface.dismiss();
                }
            });
        dialogBuilder.create().show();
    }

    /**
     * Listener interface to be implemented by fragments that should be notified
     * of changes to the statistics filter
     */

    public interface FilterListener {
        /**
         * Runs on the thread that called notifyListeners; the dialog and chip click handlers here
         * call it on the UI thread.
         */
        void onFilterChanged();
    }
}
