/*
 * Opens a system picker for one image and returns the picked image's details as an ImageProperties
 * "image" extra with RESULT_OK, or RESULT_CANCELED on failure. getImageProperties queries the
 * content Uri the picker returns, reading dates, name, size, MIME type, title and orientation.
 * When no DATA path can be read, it writes the decoded image to a local PNG so the caller gets a
 * file path. If the path still ends up null or empty, the Uri string is stored instead.
 * getImagePaths separately lists the DATA path of every image in the external media table.
 */
package com.beldevia.bionicgym.imagepickerutils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.beldevia.bionicgym.R;
import com.beldevia.bionicgym.Utility;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class GalleryActivity extends Activity {
    String strIndex;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strIndex = String.valueOf(System.currentTimeMillis());
        sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
        // Only a fresh start launches the picker; a recreated instance just waits for the earlier
        // launch's result.
        if (savedInstanceState == null) {
            ImagePicker imagePicker = new ImagePicker(this);
            // Only external storage mounted read-write is required here; there is no camera check.
            if (imagePicker.isSdCardAvailabe()) {
                startGalleryIntent();
            } else {
                sendResult();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("activity", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 585 matches the request code in startGalleryIntent. data.getData() is the content Uri of
        // the picked image. All metadata lookup and any PNG copy run synchronously on the main
        // thread before finishing.
        if (requestCode == 585) {
            if (resultCode == RESULT_OK) {
                ImageProperties imageProperties = getImageProperties(data.getData());
                Intent intent = new Intent();
                intent.putExtra("image", imageProperties);
                setResult(RESULT_OK, intent);
                this.finish();
            } else {
                sendResult();
            }
        } else {
            sendResult();
        }
    }

    private void sendResult() {
        setResult(RESULT_CANCELED);
        this.finish();
    }

    private void startGalleryIntent() {
        try {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            galleryIntent.setType("image/*");
            startActivityForResult(galleryIntent, 585);
        } catch (Exception e) {
            sendResult();
        }
    }

    /**
     * Queries the picked Uri directly and reads its first row. Exceptions are swallowed, so fields
     * set before a failure remain and later ones stay unset. The cursor is closed in every case,
     * and the Uri string is stored whenever no usable path was found.
     */
    private ImageProperties getImageProperties(Uri imageUri) {
        ImageProperties imageProperties = new ImageProperties();
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = getContentResolver();
            cursor = contentResolver.query(imageUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                Calendar calendar = Calendar.getInstance();
                // Stays empty if both the DATA read and the copy fail, which triggers the Uri
                // string fallback at the end.
                String path = "";
                try {
                    // getColumnIndex returns -1 when the provider has no DATA column, and reading
                    // that index throws; this is what sends control into the fallback.
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                } catch (Exception e2) {
                    // No file path available: copy the picked image to a local file
                    try (InputStream input = getContentResolver().openInputStream(imageUri)) {
                        // The image is decoded and re-encoded as PNG at a new path from
                        // Utility.PakodiStorageFileDir; PNG ignores the quality of 100. If
                        // decoding gives null, compress throws past these catches. The outer catch
                        // then ends the lookup before setPath, leaving only the Uri string. Both
                        // streams are closed on every path.
                        Bitmap bitmap = null;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        bitmap = BitmapFactory.decodeStream(input, null, options);
                        // A fresh path from Utility.PakodiStorageFileDir receives the PNG copy.
                        // That copy, not the original, is what later EXIF reads see.
                        path = Utility.PakodiStorageFileDir(getApplicationContext(), 0);
                        try (FileOutputStream out = new FileOutputStream(path)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                    } catch (FileNotFoundException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                // The path is stored before the metadata reads, so a later exception still leaves
                // it set.
                imageProperties.setPath(path);
                // DATE_ADDED and DATE_MODIFIED are in seconds, hence the * 1000, while DATE_TAKEN
                // is in milliseconds. Each date becomes "day month year" with a 1-based month and
                // no padding. Non-positive values are skipped.
                long timeStamp = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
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
                        // The size goes from bytes to MB, rounded to two decimals with
                        // dot-separated Locale.US formatting so it parses back. For example,
                        // 1,048,576 bytes gives 1.0. A parse failure leaves the size unset.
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
                // The column value is kept unless the file's EXIF tag says ROTATE_180 or
                // ROTATE_90. If the path is null or unreadable, constructing ExifInterface throws,
                // and the outer catch skips setOrientationInDegrees.
                int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
                ExifInterface exifInterface = new ExifInterface(imageProperties.getPath());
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
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Covers both a null DATA value and an empty path from a failed copy, so the caller always
        // gets either a path or the Uri string.
        String imagePath = imageProperties.getPath();
        if (imagePath == null || imagePath.equalsIgnoreCase(""))
            imageProperties.setImageUriString(imageUri.toString());
        return imageProperties;
    }

    /**
     * Collects the DATA value of every row in the external images table, in cursor order; null
     * values are added as they are. A failure returns the entries gathered up to that point, and
     * an empty table returns an empty list.
     */
    private ArrayList<String> getImagePaths() {
        ArrayList<String> imagesPathList = new ArrayList<String>();
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = getContentResolver();
            cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String imagePath;
                do {
                    imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    imagesPathList.add(imagePath);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imagesPathList;
    }

}
