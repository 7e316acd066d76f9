/*
 * Provides two tabs, each an ActivityTypeListFragment, titled with the GPS and stopwatch strings.
 * Each new fragment's selectionMode is set from the trainingMode given at construction and from
 * the tab's position. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the current tab's fragment
 * is moved to the resumed state.
 */
package app.ui.adapter;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.activitysummary.ActivityTypeListFragment;

import com.nortalia.android.R;

public class TrainingPagerAdapter extends FragmentPagerAdapter {
    public Context context;
    public long trainingMode;

    public TrainingPagerAdapter(FragmentManager fm, Context context, long trainingMode) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.trainingMode = trainingMode;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return context.getString(R.string.g_gps);
        } else if (position == 1) {
            return context.getString(R.string.g_stopwatch);
        }
        // Positions other than 0 and 1 get no title. getCount returns 2, so pager positions stay
        // within 0 and 1.
        return null;
    }

    @Override
    public Fragment getItem(int position) {
        ActivityTypeListFragment result = new ActivityTypeListFragment();

        // Mode 0 maps tab 0 to selection 0 and tab 1 to selection 1. Modes 1, 2 and 3 ignore the
        // position and give both tabs 2, 0 and 1 respectively. Any other mode leaves selectionMode
        // untouched.
        if (trainingMode == 0L) {
            if (position == 0) {
                result.selectionMode = 0;
            } else if (position == 1) {
                result.selectionMode = 1;
            }
        } else if (trainingMode == 1L) {
            result.selectionMode = 2;
        } else if (trainingMode == 2L) {
            result.selectionMode = 0;
        } else if (trainingMode == 3L) {
            result.selectionMode = 1;
        }

        // FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for
        // the position. A kept fragment is reused as it is, so changing trainingMode afterwards
        // does not reach it.
        return result;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
