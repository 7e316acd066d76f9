/*
 * Shows one activity picture as a page of the picture pager. The picture comes either from the
 * constructor or, after recreation, from the pager's activitySummary by the id kept in the
 * arguments; the view then loads the local file if it exists and otherwise the picture URL.
 */
package app.activitysummary;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nortalia.android.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.Objects;

import app.data.model.RunActivity;

public class PicturePageFragment extends Fragment
{
    
    public RunActivity picture;
    
    public SimpleDraweeView pictureView;
    
    /**
     * Used by the fragment manager when it recreates the page (rotation, process restore); the
     * picture is then found again by the id kept in the arguments.
     */
    public PicturePageFragment()
    {
    }
    
    /**
     * picture must not be null here, since its id is read at once.
     */
    public PicturePageFragment(RunActivity picture)
    {
        this.picture = picture;
        
        Bundle arguments = new Bundle();
        arguments.putString("id", picture.getId());
        setArguments(arguments);
    }
    
    @Override public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState)
    {
        View fragmentView = layoutInflater.inflate(R.layout.fragment_fitness_activity_summary_picture, container, false);

        return fragmentView;
    }
    
    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        // getView() here is the same view passed in, returned by onCreateView.
        pictureView = getView().findViewById(R.id.spv_picture);
        
        // A recreated page takes its picture from the pager's activity, whose view is created
        // before this one.
        if (picture == null)
        {
            // With duplicate ids the last match in getActivities() wins.
            for (RunActivity activityPicture : ((PicturePagerFragment) getParentFragment()).activitySummary.getActivities())
            {
                if (Objects.equals(activityPicture.getId(), getArguments().getString("id"))) picture = activityPicture;
            }
        }
        
        // Placeholders get no image set.
        if (!picture.isPlaceholder())
        {
            // The local file takes precedence: the URL is used only when no path is set or the
            // file at it is missing, and nothing is set when both are absent.
            boolean pictureFileExists = false;
            
            if (picture.getPicturePath() != null)
            {
                File pictureFile = new File(picture.getPicturePath());
    
                if (pictureFile.exists())
                {
                    pictureFileExists = true;
    
                    Uri pictureFileUri = Uri.fromFile(pictureFile);
    
                    pictureView.setImageURI(pictureFileUri);
                }
            }
            
            if (!pictureFileExists && picture.getPictureUrl() != null)
            {
                Uri pictureUrlUri = Uri.parse(picture.getPictureUrl());
    
                pictureView.setImageURI(pictureUrlUri);
            }
        }
    }
}
