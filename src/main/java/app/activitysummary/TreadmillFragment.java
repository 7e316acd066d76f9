/*
 * Plays a looping treadmill video from the app's raw resources and keeps its place across pause
 * and resume. onActivityCreated finds the VideoView, sets the resource URI and starts playback.
 * onPause stores the position and pauses; onResume seeks back to that position and starts again.
 */
package app.activitysummary;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.nortalia.android.R;

public class TreadmillFragment extends Fragment {
    /**
     * Playback position in ms saved in onPause; it is 0 until the first pause, so the first resume
     * seeks to the start.
     */
    public int savedPosition;
    public VideoView videoView;

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Looked up through the activity, which works once the fragment's view is attached to it.
        VideoView videoView = (VideoView) getActivity().findViewById(R.id.vv_treadmill);
        this.videoView = videoView;
        // android.resource URI naming the raw resource "treadmill" in this package.
        Uri uri = Uri.parse(new StringBuilder("android.resource://").append(getActivity().getPackageName())
                .append("/raw/treadmill").toString());
        videoView.setVideoURI(uri);
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Looping is set once the player is prepared, since the MediaPlayer is only
                // available from then on.
                mediaPlayer.setLooping(true);
            }
        });
        this.videoView.start();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_main_treadmills, viewGroup, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.savedPosition = this.videoView.getCurrentPosition();
        this.videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onActivityCreated having set videoView, which happens before the first
        // onResume.
        this.videoView.seekTo(this.savedPosition);
        this.videoView.start();
    }
}
