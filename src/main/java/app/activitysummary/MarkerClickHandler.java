/*
 * Handles taps on the summary map's markers. A picture marker, found by its a() value in the
 * fragment's markerPictures, opens the host's picture pager at that picture; any other marker
 * opens its info window and becomes selectedMarker.
 */
package app.activitysummary;

import android.os.RemoteException;

import com.nortalia.android.activities.FitnessActivitySummaryActivity;
import com.nortalia.android.activities.FriendFitnessActivitySummaryActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import app.data.model.RunActivity;

public class MarkerClickHandler implements GoogleMap.OnMarkerClickListener
{
    public final SummaryMapFragment fragment;

    public MarkerClickHandler(SummaryMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override public boolean onMarkerClick(Marker marker)
    {
        if (fragment.selectedMarker != null)
        {
            fragment.selectedMarker.hideInfoWindow();

            // A repeated tap on the selected marker toggles it off: its window is hidden and the
            // selection cleared.
            if (fragment.selectedMarker.equals(marker))
            {
                fragment.selectedMarker = null;

                return true;
            }
        }

        if (fragment.markerPictures.get(marker.a()) != null)
        {
            RunActivity picture = fragment.markerPictures.get(marker.a());

            if (fragment.getActivity() instanceof FitnessActivitySummaryActivity)
            {
                FitnessActivitySummaryActivity summaryActivity = ((FitnessActivitySummaryActivity) fragment.getActivity());

                // Item 5 of the bottom navigation and entry 5 of fragments are taken to be the
                // picture pager.
                summaryActivity.bottomNavigation.setSelectedItemId(5);

                PicturePagerFragment picturePagerFragment = (PicturePagerFragment) summaryActivity.fragments.get(5);

                // A pager whose view does not exist yet has a null activitySummary, so the picture
                // waits in pendingPicture.
                if (picturePagerFragment.activitySummary == null)
                    picturePagerFragment.pendingPicture = picture;
                else
                    picturePagerFragment.selectPicture(picture);
            }
            else if (fragment.getActivity() instanceof FriendFitnessActivitySummaryActivity)
            {
                FriendFitnessActivitySummaryActivity summaryActivity = ((FriendFitnessActivitySummaryActivity) fragment.getActivity());

                summaryActivity.bottomNavigation.setSelectedItemId(5);

                PicturePagerFragment picturePagerFragment = (PicturePagerFragment) summaryActivity.fragments.get(5);

                if (picturePagerFragment.activitySummary == null)
                    picturePagerFragment.pendingPicture = picture;
                else
                    picturePagerFragment.selectPicture(picture);
            }
        }
        else
        {
            marker.showInfoWindow();

            fragment.selectedMarker = marker;
        }

        // Returning true consumes the tap, so the map's own default marker handling does not run.
        return true;
    }
}
