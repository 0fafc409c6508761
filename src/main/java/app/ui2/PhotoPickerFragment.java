/*
 * Lets a subclass obtain a photo file path from the camera or the gallery and hands it to
 * onPhotoPicked. Once storage permission is reported, a chooser lists the sources. takePhoto
 * records a new file path in photoPath before launching the camera with request code 1, and
 * pickFromGallery launches a picker with code 2. onActivityResult turns either result into a path,
 * using photoPath for the camera; that field is saved and restored across recreation. Static
 * helpers decode a file downsampled and rotated by its EXIF orientation.
 */
package app.ui2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.analytics.PermissionHelper;
import app.logging.Logger;
import aps.runner.user.UserSession;

import com.pelvivio.aps.runner.RunnerAndroidApplication;
import com.pelvivio.aps.tenk.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
public abstract class PhotoPickerFragment extends TitledFragment {

    public static final int PERMISSIONS_REQUEST_STORAGE = 251;

    private final boolean enabled;
    private String photoPath;

    public PhotoPickerFragment() {
        enabled = false;
    }

    /**
     * Decodes twice: the first pass reads only the dimensions, and the second decodes with a
     * sample size equal to the smaller of the two integer ratios. For a 4000x3000 file and a
     * 1000x1000 limit, min(4, 3) = 3. A file smaller than the limit gives 0, which decodes at full
     * size. Zero limits would divide by zero.
     */
    public static Bitmap decodeScaledBitmap(String photoPath, int maxWidth,
                                            int maxHeight) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / maxWidth, photoH / maxHeight);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        return BitmapFactory.decodeFile(photoPath, bmOptions);
    }

    /**
     * Reads the EXIF angle from the file itself, since the decoded bitmap carries no orientation,
     * then rotates the downsampled result.
     */
    public static Bitmap decodeOrientedBitmap(String path, int maxWidth, int maxHeight) {
        int rotateValue = readExifRotation(path);
        return rotateBitmap(decodeScaledBitmap(path, maxWidth, maxHeight), rotateValue);
    }

    /**
     * Returns the input unchanged for 0. Otherwise it builds a new filtered bitmap turned
     * clockwise by the angle, which swaps width and height for 90 and 270.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotateValue) {
        Bitmap rotatedBitmap = bitmap;
        if (rotateValue > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotateValue);
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }
        return rotatedBitmap;
    }

    /**
     * The folder name is the app name without spaces, lowercased, so "My App" becomes "myapp".
     * mkdir creates one level only, and the method returns null when the folder still does not
     * exist.
     */
    public static String getAppPicturesDir() {
        String appName = RunnerAndroidApplication.getString2(R.string.app_name).replaceAll(" ", "")
                .toLowerCase();
        File picturesDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        if (!picturesDir.exists()) {
            picturesDir.mkdir();
        }
        File appPicturesDir = new File(picturesDir, appName);
        if (!appPicturesDir.exists()) {
            appPicturesDir.mkdir();
        }
        return appPicturesDir.exists() ? appPicturesDir.getAbsolutePath() : null;
    }

    /**
     * Maps only the three rotation orientations to degrees; normal, mirrored and unreadable files
     * give 0.
     */
    private static int readExifRotation(String path) {
        File jpegFile = new File(path);
        int rotatedDegree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(jpegFile.getAbsolutePath());
        } catch (IOException e) {
            return rotatedDegree;
        }
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotatedDegree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotatedDegree = 270;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotatedDegree = 90;
        }
        return rotatedDegree;
    }

    /**
     * Names have one-second resolution, so two photos taken in the same second share a name.
     */
    public static String createImageFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
    }

    /**
     * Returns null when detached or given no file; otherwise builds a content URI through the
     * FileProvider whose authority is read from resources.
     */
    private Uri getFileUri(File file) {
        if (getContext() == null || file == null) return null;
        String providerAuthority = getString(R.string.provider_authorities);
        return FileProvider.getUriForFile(getContext(),
                providerAuthority, file);
    }

    /**
     * The label ids double as dispatch keys in showPhotoSourceDialog. The take-photo entry appears
     * only when the device reports a camera.
     */
    private int[] getOptionLabelIds() {
        if (!getActivity().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return new int[]{R.string.action_choose_photo_from_gallery, R.string.action_cancel_photo};
        } else {
            return new int[]{R.string.action_take_photo,
                    R.string.action_choose_photo_from_gallery, R.string.action_cancel_photo};
        }
    }

    private void showPhotoSourceDialog() {
        final int[] optionLabelIds = getOptionLabelIds();
        List<String> optionsList = new ArrayList<>();
        for (int optionId : optionLabelIds) {
            optionsList.add(getString(optionId));
        }
        String[] options = optionsList.toArray(new String[optionsList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.action_title_update_avatar);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the same array the labels were built from, so positions and ids
                // stay in step.
                int label = optionLabelIds[which];
                if (label == R.string.action_take_photo) {
                    takePhoto();
                } else if (label == R.string.action_choose_photo_from_gallery) {
                    pickFromGallery();
                } else if (label == R.string.action_cancel_photo) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Receives a file path, or null when none could be resolved. It is not called when the picker
     * or camera is cancelled.
     */
    protected abstract void onPhotoPicked(String photoUri);

    protected void pickFromGallery() {
        // Create intent to Open Image applications like Gallery, Google Photos
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Start the Intent
        if (galleryIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Code 2 selects the gallery branch in onActivityResult. With no app to handle the
            // intent, nothing is launched and no callback follows.
            startActivityForResult(galleryIntent, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results end here, so onPhotoPicked is not called for them.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 1:
            case 2:
                String filePath = null;
                if (requestCode == 2) {
                    // Let's read picked image data - its URI
                    Uri pickedImage = intent.getData();
                    // Let's read picked image path using content resolver
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    // Resolves the picked content URI to a file path through the DATA column. A
                    // missing column or an empty cursor leaves the path null.
                    Cursor cursor = getActivity().getContentResolver().query(pickedImage,
                            filePathColumn, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            if (columnIndex >= 0) {
                                filePath = cursor.getString(columnIndex);
                                photoPath = filePath;
                            }
                        }
                    } finally {
                        cursor.close();
                    }
                } else if (requestCode == 1) {
                    // Relies on the path takePhoto stored, which is restored from saved state if
                    // the fragment was recreated while the camera was open. It then registers the
                    // file in MediaStore and notifies observers of its URI.
                    filePath = photoPath;
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, photoPath);
                    getActivity().getContentResolver()
                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    Uri uri = getFileUri(new File(filePath));
                    if (uri != null) {
                        getActivity().getContentResolver().notifyChange(uri, null);
                    }
                }

                // TextUtils.isEmpty also maps an empty path to null.
                if (TextUtils.isEmpty(filePath)) {
                    onPhotoPicked(null);
                } else {
                    onPhotoPicked(filePath);
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the pending camera path under the same key onSaveInstanceState writes.
            photoPath = savedInstanceState.getString("CURRENT_PHOTO_PATH");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_STORAGE:
                // The chooser opens only when PermissionHelper reports access, and a denial ends
                // silently. The logged permission name depends on whether the device runs API 33
                // (TIRAMISU) or later.
                if (PermissionHelper.hasStoragePermission(getActivity())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        Logger.d(Manifest.permission.READ_MEDIA_AUDIO, "require permission to choose photo", UserSession.getDisplayName());
                    } else {
                        Logger.d(Manifest.permission.WRITE_EXTERNAL_STORAGE, "require permission to choose photo",
                                UserSession.getDisplayName());
                    }
                    showPhotoSourceDialog();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("CURRENT_PHOTO_PATH", photoPath);
    }

    protected void takePhoto() {
        Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = new File(getAppPicturesDir(), createImageFileName());
        // The path is stored before launching because the camera result carries no path, and
        // onActivityResult reads it back from this field.
        photoPath = photoFile.getAbsolutePath();
        if (takePictureIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(photoFile));
            startActivityForResult(takePictureIntent, 1);
        }
    }
}
