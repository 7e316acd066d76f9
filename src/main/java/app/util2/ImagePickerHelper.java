/*
 * Lets an activity get a picture either from a gallery or document picker or from a camera app,
 * and can ask the user which one through a two-item dialog. Gallery results come back to the
 * activity's onActivityResult under galleryRequestCode. Camera results come back under
 * cameraRequestCode. The camera writes into the file that createImageFile prepared, and that
 * file's absolute path is left in photoPath. The path lives on this instance between launch and
 * result, so the caller must keep the same helper until the result arrives.
 */
package app.util2;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import androidx.core.content.FileProvider;

import com.nortalia.android.R;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class ImagePickerHelper {

    public Activity activity;
    public int galleryRequestCode;
    public int cameraRequestCode;
    public String title;
    /**
     * Name of the picture file inside the pictures directory. When it is null, the first
     * createImageFile call fills it with the random UUID plus ".jpg". Later calls reuse that name,
     * so they all point at the same file.
     */
    public String fileName;
    /**
     * Absolute path of the file last prepared for the camera. createImageFile sets it before the
     * camera is launched.
     */
    public String photoPath;
    public String uuid;

    public ImagePickerHelper(Activity activity, int galleryRequestCode, int cameraRequestCode, String title, String fileName){
        this.activity = activity;
        this.galleryRequestCode = galleryRequestCode;
        this.cameraRequestCode = cameraRequestCode;
        this.title = title;
        this.fileName = fileName;
    }

    public void launchCamera(){

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // A failure to create the file is only printed, which leaves photoFile null, so no
                // camera is launched and no result comes back.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority must match a FileProvider declared in the manifest whose paths
                // cover the files/pictures directory, or getUriForFile throws. A content URI is
                // used because the camera app runs in another process and cannot open this app's
                // private path.
                Uri photoURI = FileProvider.getUriForFile(activity, "com.nortalia.android.fileprovider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // These grants let the receiving camera app write the picture through the content
                // URI for this launch only.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                try{
                    // If starting fails, for example when no app handles the capture intent, the
                    // exception is printed and no result will arrive.
                    activity.startActivityForResult(takePictureIntent, cameraRequestCode);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
    }

    public void launchGallery(){

        Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        Intent chooserIntent = Intent.createChooser(getIntent, "Select Image");
        // The chooser lists apps for the GET_CONTENT intent and adds the PICK intent as an extra
        // initial choice; both are limited to image MIME types.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

        activity.startActivityForResult(chooserIntent, galleryRequestCode);
    }

    public void showPickerDialog(){

        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity);
        // dialog title
        builder.setTitle(title);

        String[] options = new String[]{activity.getString(R.string.g_msg_choose_picture_from_gallery),activity.getString(R.string.g_msg_choose_picture_take_picture_with_camera)};

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Indexes follow the order of the options array: 0 is the gallery, 1 is the
                // camera.
                if (which == 0) {
                    launchGallery();
                } else if (which == 1) {
                    launchCamera();
                }
                dialog.dismiss();
            }
        };

        // list items and their click listener
        builder.setItems(
                options,
                listener);

        builder.create().show();
    }


    public File createImageFile() throws IOException {
        // Create an image file name
        uuid = UUID.randomUUID().toString();

        if(fileName == null){
            fileName = uuid+".jpg";
        }
        // The directory sits in app-internal storage under getFilesDir. mkdir creates only the
        // last level, which is enough because the parent is the app's files directory.
        File mediaStorageDir = new File(activity.getFilesDir().getAbsolutePath()+"/pictures");
        if(!mediaStorageDir.exists()){
            mediaStorageDir.mkdir();
        }
        File image = new File(mediaStorageDir.getAbsolutePath()+"/"+fileName);
        // createNewFile leaves an existing file in place and just returns false, so a reused
        // fileName reuses its file. It throws IOException, which is passed up to launchCamera,
        // when the file cannot be created.
        image.createNewFile();
        photoPath = image.getAbsolutePath();
        return image;
    }

    // Short names under which the app's code calls the same members.
    public void openCamera() {
        launchCamera();
    }

    public void openGallery() {
        launchGallery();
    }
}
