/*
 * Launches the device camera app to capture one photo into a file path from
 * Utility.PakodiStorageFileDir, then returns that photo's media store details to the caller. The
 * path is stored in default shared preferences under a fixed key, so it survives the activity
 * being recreated while the camera app is in front. After a successful capture the file goes to a
 * MediaScannerConnection. When the scan completes, getImageProperties looks the path up in the
 * media store and the result is returned as the "image" extra with RESULT_OK. Missing storage or
 * camera, a launch error, a cancelled capture or a different request code ends with
 * RESULT_CANCELED and no extra.
 */
package com.beldevia.bionicgym.imagepickerutils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.beldevia.bionicgym.Utility;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * @description This Class is to open Android Default Camera App
 */
public class CameraActivity extends Activity {

    /**
     * Path of the capture file. It is set in onCreate and read back from preferences before each
     * later use, because a recreated instance starts with this field null.
     */
    private String cameraImageFileName;
    /**
     * Created only after a RESULT_OK capture. The client below uses it to scan the file and then
     * disconnect it.
     */
    private MediaScannerConnection mediaScannerConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only a fresh start launches the camera. A recreated instance still has the earlier
        // launch's result coming, so it only restores the path.
        if (savedInstanceState == null) {
            ImagePicker imagePicker = new ImagePicker(this);
            // Needs external storage mounted read-write and at least one activity that handles
            // ACTION_IMAGE_CAPTURE. Otherwise the activity cancels at once without starting the
            // camera.
            if (imagePicker.isSdCardAvailabe() && imagePicker.isCameraAvailable()) {
                cameraImageFileName = Utility.PakodiStorageFileDir(getApplicationContext(), 0);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("07K11A0585", cameraImageFileName);
                // commit writes synchronously, so the path is on disk before the camera app takes
                // the foreground and this process may be killed.
                editor.commit();
                startCameraIntent();
            } else {
                sendResult();
            }
        } else {
            // The second argument is the fallback used when the key is absent. On a new instance
            // the field is still null, so that fallback is null.
            cameraImageFileName = sharedPreferences.getString("07K11A0585", cameraImageFileName);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Refreshes the field from preferences before copying it into the saved state bundle under
        // the same key.
        cameraImageFileName = sharedPreferences.getString("07K11A0585", cameraImageFileName);
        outState.putString("07K11A0585", cameraImageFileName);
        super.onSaveInstanceState(outState);
    }

    /**
     * EXTRA_OUTPUT makes the camera app write the full image to the prepared file instead of
     * returning a thumbnail. EXTRA_SIZE_LIMIT is 1024 * 1024 = 1,048,576 bytes. The request code
     * 585 is the value onActivityResult checks. Any exception, such as no activity resolving the
     * intent, cancels.
     */
    private void startCameraIntent() {
        try {
            File file = new File(cameraImageFileName);
            Uri mImageCaptureUri = Uri.fromFile(file);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            cameraIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024 * 1024);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            startActivityForResult(cameraIntent, 585);
        } catch (Exception e) {
            sendResult();
        }
    }

    /**
     * On RESULT_OK the activity does not finish here: it waits for the scanner callback, which
     * finishes it. On any other result code the prepared file is deleted first. File.delete just
     * returns false if the camera never created it, and exceptions are ignored before cancelling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 585) {
            if (resultCode == RESULT_OK) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                // The field may be null after recreation, so the path is reread before the scanner
                // callback uses it.
                cameraImageFileName = sharedPreferences.getString("07K11A0585", cameraImageFileName);
                mediaScannerConnection = new MediaScannerConnection(this, mediaScannerConnectionClient);
                mediaScannerConnection.connect();
            } else {
                try {
                    File f = new File(cameraImageFileName);
                    f.delete();
                } catch (Exception e) {

                }
                sendResult();
            }
        } else {
            sendResult();
        }
    }

    /**
     * Shared cancel path: it sets RESULT_CANCELED without an intent and finishes the activity.
     */
    private void sendResult() {
        setResult(RESULT_CANCELED);
        this.finish();
    }

    /**
     * Looks up the media store row whose DATA column equals the capture path; the preceding scan
     * is what puts the file into that table. With no matching row, or on any exception, it returns
     * an ImageProperties with only the fields set so far. The cursor is closed in every case.
     */
    private ImageProperties getImageProperties() {
        ImageProperties imageProperties = new ImageProperties();
        Cursor cursor = null;
        try {
            String selection = MediaStore.Images.Media.DATA + "=?";
            String[] selectionArgs = new String[]{cameraImageFileName};
            ContentResolver contentResolver = getContentResolver();
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                Calendar calendar = Calendar.getInstance();
                // DATE_ADDED and DATE_MODIFIED are stored in seconds, hence the * 1000; DATE_TAKEN
                // below is already in milliseconds. Dates are written as day, month and year
                // separated by spaces. The month is 1-based and nothing is zero-padded, so the
                // fifth of March gives "5 3 " followed by the year.
                long timeStamp = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                // Non-positive values are skipped and leave that date unset.
                if (timeStamp > 0) {
                    calendar.setTimeInMillis(timeStamp * 1000);
                    String dateAdded =
                            calendar.get(Calendar.DATE) + " " + (calendar.get(Calendar.MONTH) + 1) + " "
                                    + calendar.get(Calendar.YEAR);
                    imageProperties.setDateAdded(dateAdded);
                }
                timeStamp = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                if (timeStamp > 0) {
                    calendar.setTimeInMillis(timeStamp * 1000);
                    String dateAdded =
                            calendar.get(Calendar.DATE) + " " + (calendar.get(Calendar.MONTH) + 1) + " "
                                    + calendar.get(Calendar.YEAR);
                    imageProperties.setModifiedDate(dateAdded);
                }
                timeStamp = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                if (timeStamp > 0) {
                    calendar.setTimeInMillis(timeStamp);
                    String dateAdded =
                            calendar.get(Calendar.DATE) + " " + (calendar.get(Calendar.MONTH) + 1) + " "
                                    + calendar.get(Calendar.YEAR);
                    imageProperties.setDateTaken(dateAdded);
                }
                String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                if (fileName != null) {
                    imageProperties.setFileName(fileName);
                }
                String size = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                if (size != null) {
                    try {
                        // The size is converted from bytes to MB and rounded to two decimals. The
                        // Locale.US symbols make the formatted text use a dot, which parseDouble
                        // can read. For example, 2,621,440 bytes gives 2.5, formatted as "2.50"
                        // and parsed back to 2.5. A parse failure leaves the size unset.
                        double sizeInBytes = Double.parseDouble(size);
                        double sizeInMB = sizeInBytes / (1024.0 * 1024.0);
                        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                        sizeInMB = Double.parseDouble(df.format(sizeInMB));
                        imageProperties.setSizeInMB(sizeInMB);
                    } catch (Exception e) {
                    }
                }
                String mileType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                if (mileType != null) {
                    imageProperties.setMimeType(mileType);
                }
                String title = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                if (title != null) {
                    imageProperties.setTitle(title);
                }
                // The ORIENTATION column is the default. The file's EXIF tag overrides it only for
                // ROTATE_180 and ROTATE_90; every other EXIF value keeps the column value.
                int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                ExifInterface exifInterface = new ExifInterface(cameraImageFileName);
                int orientationExif =
                        exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                switch (orientationExif) {
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        orientation = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        orientation = 90;
                        break;
                }
                imageProperties.setOrientationInDegrees(orientation);
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                imageProperties.setPath(path);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imageProperties;
    }

    /**
     * onMediaScannerConnected starts the scan of the capture path, and onScanCompleted builds the
     * result. The completion callback may arrive off the main thread, so the query, setResult and
     * finish run through runOnUiThread.
     */
    private MediaScannerConnection.MediaScannerConnectionClient mediaScannerConnectionClient =
            new MediaScannerConnection.MediaScannerConnectionClient() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // Disconnecting first releases the scanner binding before the activity
                    // finishes.
                    mediaScannerConnection.disconnect();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ImageProperties imageProperties = getImageProperties();
                            Intent intent = new Intent();
                            intent.putExtra("image", imageProperties);
                            setResult(RESULT_OK, intent);
                            CameraActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onMediaScannerConnected() {
                    mediaScannerConnection.scanFile(cameraImageFileName, "image/*");
                }
            };
}
