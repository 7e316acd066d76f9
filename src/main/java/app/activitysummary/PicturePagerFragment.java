/*
 * Pages through the pictures of the host activity's summary record with a ViewPager and dot
 * indicators. onViewCreated makes one page per non-placeholder activity with a picture path or
 * URL, in getActivities() order, and selectPicture maps a picture back to its page by counting
 * with the same filter. A picture requested before the pages exist waits in pendingPicture.
 */
package app.activitysummary;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.nortalia.android.R;
import com.nortalia.android.activities.FitnessActivitySummaryActivity;
import com.nortalia.android.activities.FriendFitnessActivitySummaryActivity;
import com.google.android.material.tabs.TabLayout;

import app.ui.adapter.ScreenPagerAdapter;
import app.data.model.RunActivity;
import app.data.model.SyncRecord;

import java.util.ArrayList;
import java.util.Objects;

public class PicturePagerFragment extends Fragment
{
    /**
     * Picture to select once the pages exist; cleared after use.
     */
    public RunActivity pendingPicture;
    
    public ViewPager pager;
    /**
     * Null until onViewCreated; MarkerClickHandler checks this null to choose between
     * pendingPicture and selectPicture.
     */
    public SyncRecord activitySummary;
    
    @Override public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = layoutInflater.inflate(R.layout.fragment_fitness_activity_summary_pictures, container, false);
        
        return fragmentView;
    }
    
    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // Only the two summary activities supply the record; any other host is finished.
        if (getActivity() instanceof FitnessActivitySummaryActivity)
            activitySummary = ((FitnessActivitySummaryActivity) getActivity()).activity;
        else if (getActivity() instanceof FriendFitnessActivitySummaryActivity)
            activitySummary = ((FriendFitnessActivitySummaryActivity) getActivity()).activity;
        else
            getActivity().finish();
        
        TabLayout indicatorDots = getView().findViewById(R.id.tl_dots);
        
        pager = getView().findViewById(R.id.vp_picture);
        indicatorDots.setupWithViewPager(pager);
        
        ArrayList<PicturePageFragment> picturePageFragments = new ArrayList<>();
    
        for (RunActivity picture : activitySummary.getActivities())
        {
            // This filter must stay the same as the one in selectPicture, or page indices and
            // selected pictures drift apart.
            if (picture.isPlaceholder()) continue;
            
            if (picture.getPicturePath() != null || picture.getPictureUrl() != null)
            {
                picturePageFragments.add(new PicturePageFragment(picture));
            }
        }
        
        // Zero or one page shows no dots.
        if (picturePageFragments.size() < 2) indicatorDots.setVisibility(View.GONE);
        
        ScreenPagerAdapter pagerAdapter = new ScreenPagerAdapter(getChildFragmentManager(), picturePageFragments);
        pager.setAdapter(pagerAdapter);
        
        // Runs after setAdapter so the pager has pages to move to.
        if (pendingPicture != null)
        {
            selectPicture(pendingPicture);
            pendingPicture = null;
        }
    }
    
    /**
     * Moves the pager to the position i of the first paged picture in getActivities() whose id matches.
     * Objects.equals treats two null ids as equal, and nothing changes when no id matches.
     */
    public final void selectPicture(RunActivity picture)
    {
        int i = 0;
        
        for (RunActivity activityPicture : activitySummary.getActivities())
        {
            if (activityPicture.isPlaceholder() || (activityPicture.getPicturePath() == null && activityPicture.getPictureUrl() == null)) continue;
            
            if (Objects.equals(activityPicture.getId(), picture.getId()))
            {
                pager.setCurrentItem(i);
                break;
            }
            
            // i counts only paged pictures: with a placeholder first and the match second, the
            // pager moves to page 0.
            i++;
        }
    }
}
