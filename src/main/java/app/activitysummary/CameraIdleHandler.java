/*
 * Shows the map's re-center button when the camera settles outside the route or far from the
 * fitted zoom, and hides it otherwise.
 */
package app.activitysummary;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public class CameraIdleHandler implements GoogleMap.OnCameraIdleListener
{
    public final SummaryMapFragment fragment;
    
    public CameraIdleHandler(SummaryMapFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override public void onCameraIdle()
    {
        if (fragment.bounds != null)
        {
            // With lastZoom 15, a zoom of 17.5 shows the button but 17 does not; lastZoom -1 (no
            // fit finished yet) skips the zoom test.
            double currentZoom = fragment.googleMap.getCameraPosition().zoom;
            
            // Offer re-centering once the camera leaves the route or the zoom drifts from the fitted level
            if (!fragment.bounds.contains(fragment.googleMap.getCameraPosition().target) || (fragment.lastZoom != -1 && (currentZoom < fragment.lastZoom - 2 || currentZoom > fragment.lastZoom + 2)))
            {
                fragment.centerButton.setVisibility(View.VISIBLE);
            }
            else
            {
                fragment.centerButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
