/*
 * Helper bound to one Activity that starts GalleryActivity or CameraActivity for a result, checks
 * for mounted storage and a camera app, and loads, scales, rotates, saves and deletes image files.
 * Loading first decodes only the bounds, then chooses a sample size with getSampleSize, decodes,
 * and corrects for EXIF 90 and 180 rotation. The loading, saving and deleting methods catch
 * exceptions and report failure as null or false rather than throwing. rotateBitmap and
 * scaleToActualAspectRatio instead hand back their input unchanged.
 */
package com.beldevia.bionicgym.imagepickerutils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * @description This Class will deal with ImagePicker
 */
public class ImagePicker {


    /**
     * Represents the availability of multiple images selection options
     */
    public enum IMAGE_SELECTION {
        SINGLE, MULTIPLE
    }

    /**
     * Supplies the package manager, window display and content resolver, and receives the results
     * of both picker activities.
     */
    private Activity activity;

    @SuppressLint("NewApi")
    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * The picked image comes back to the activity's onActivityResult with this request code, as an
     * ImageProperties "image" extra when the result is RESULT_OK.
     */
    public void startGalleryActivityForResult(int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public void startCameraActivityForResult(int requestCode) {
        Intent intent = new Intent(activity, CameraActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * True when at least one activity resolves ACTION_IMAGE_CAPTURE under MATCH_DEFAULT_ONLY.
     */
    public boolean isCameraAvailable() {
        PackageManager packageManager = activity.getPackageManager();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        @SuppressWarnings("deprecation")
        List<ResolveInfo> list =
        packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public boolean isSdCardAvailabe() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Two decode passes keep memory low. The first, with inJustDecodeBounds, fills only outWidth
     * and outHeight. The second decodes at the computed sample size, and scaleDown then fits the
     * result into a reqWidth square; reqHeight only affects the sample size. Any failure,
     * including decodeFile returning null, yields null.
     */
    public Bitmap getScaledImage(String imagePath, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {
            if (isSdCardAvailabe() && !TextUtils.isEmpty(imagePath)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                // Calculate inSampleSize
                options.inSampleSize = getSampleSize(options, reqWidth, reqHeight);
                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inDither = false;
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                bitmap = BitmapFactory.decodeFile(imagePath, options);
                bitmap = scaleDown(bitmap, reqWidth, true);
            }
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * ratio is the smaller of the two side ratios, so the longer side becomes maxImageSize and the
     * aspect ratio is kept. This also enlarges small images. For example, with maxImageSize 120, a
     * 400x300 image gives ratio 0.3 and 120x90, while 60x40 gives ratio 2 and 120x80. A null
     * realImage throws.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
            boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }



    /**
     * Samples the file down toward the display size, then applies the EXIF rotation. An
     * OutOfMemoryError during decoding falls back to a 120-pixel thumbnail from getScaledImage.
     * Other exceptions, such as decodeFile returning null, give null.
     */
    public Bitmap getImageFromSDCard(String imagePath) {
        Bitmap bitmap;
        try {
            bitmap = null;
            if (isSdCardAvailabe() && !TextUtils.isEmpty(imagePath)) {
                File file = new File(imagePath);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), opts);

                Display display = activity.getWindowManager().getDefaultDisplay();
                int rWidth = display.getWidth();
                int rHeight = display.getHeight();
                opts.inSampleSize = getSampleSize(opts, rWidth, rHeight);
                opts.inJustDecodeBounds = false;
                try {
                    bitmap = BitmapFactory.decodeFile(file.getPath(), opts);

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    ExifInterface exif2 = new ExifInterface(imagePath);
                    int orientation = exif2.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    // A sample size of 1 can still leave both sides larger than the screen. For
                    // example, 1200x2100 on 1080x1920 rounds both ratios to 1. The matrix then
                    // scales width and height separately to exactly the screen size and rotates
                    // after scaling, all in one createBitmap call.
                    if (opts.inSampleSize == 1 && (width > rWidth && height > rHeight)) {
                        // Scale only when original image is greater than screen size.

                        float scaleWidth = ((float) rWidth / width);
                        float scaleHeight = ((float) rHeight / height);

                        Matrix matrix = new Matrix();
                        matrix.postScale(scaleWidth, scaleHeight);

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                matrix.postRotate(180);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_90:
                                matrix.postRotate(90);
                                break;
                        }

                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
                                height, matrix, true);
                    } else {
                        // Without scaling, only a 180 or 90 degree EXIF rotation changes the
                        // bitmap; other tags leave it as decoded.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                bitmap = rotateBitmap(bitmap,180);
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_90:
                                bitmap = rotateBitmap(bitmap,90);
                                break;
                        }
                    }
                } catch(OutOfMemoryError oom) {
                    bitmap = getScaledImage(imagePath, 120, 120);
                }
            }
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * When either side exceeds its target, each ratio is rounded and the smaller is taken, so no
     * side is sampled below roughly its target. For example, 4000x3000 against 1080x1920 gives
     * ratios round(3.70)=4 and round(1.56)=2, so the result is 2. A 2000x500 image gives width
     * ratio 2 and height ratio round(0.26)=0, and the guard below turns that 0 into 1.
     */
    private int getSampleSize(BitmapFactory.Options options, int deviceWidth,
            int deviceHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > deviceHeight || width > deviceWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) deviceHeight);
            final int widthRatio = Math.round((float) width
                    / (float) deviceWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        if (inSampleSize <= 0)
            inSampleSize = 1;
        return inSampleSize;
    }

    /**
     * Fits the bitmap inside the device size, checking width first and height only if width
     * already fit. Integer division truncates. E.g. 2000x1000 into 1080x1920 gives 1080x540,
     * 2000x5000 gives 768x1920, and 800x3000 gives 512x1920. Null returns null, and a failed scale
     * leaves the input unchanged.
     */
    public Bitmap scaleToActualAspectRatio(Bitmap bitmap, int deviceWidth,
            int deviceHeight) {
        if (bitmap != null) {
            boolean resizeBasedOnWidth = true;
            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();
            if (bitmapWidth > deviceWidth) {
                resizeBasedOnWidth = false;
                int newwidth = deviceWidth;
                int newheight = (bitmapHeight * newwidth) / bitmapWidth;
                if (newheight > deviceHeight) {
                    newheight = deviceHeight;
                    newwidth = (bitmapWidth * newheight) / bitmapHeight;
                }
                try {
                    bitmap = Bitmap.createScaledBitmap(bitmap, newwidth,
                            newheight, true);
                } catch (Exception e) {
                }
            }
            // Set to false by the branch above, so an image already scaled by width is not scaled
            // again by height.
            if (resizeBasedOnWidth && bitmapHeight > deviceHeight) {
                int newheight = deviceHeight;
                int newwidth = (bitmapWidth * newheight) / bitmapHeight;
                if (newwidth > deviceWidth) {
                    newwidth = deviceWidth;
                }
                try {
                    bitmap = Bitmap.createScaledBitmap(bitmap, newwidth,
                            newheight, true);
                } catch (Exception e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Method which will return rotated bitmap for the orientation
     * 
     * @param bitmap
     * @param degrees
     * @return
     */
    public Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Bitmap bMap;
        try {
            // create a matrix object
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);

            // create a new bitmap from the original using the matrix to
			// transform the result
            bMap =
                    Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                            bitmap.getHeight(), matrix, false);
        } catch (Exception e) {
            bMap = bitmap;
        }
        return bMap;
    }

    /**
     * Method returns true if the image is successfully saved in SD Card
     * Otherwise returns false
     * 
     * @param bitmap
     *            Bitmap
     * @param filePathWithName
     *            String
     * @return boolean
     */
    public boolean storeImageInSdCard(Bitmap bitmap, String filePathWithName) {
        boolean isImageSaved = false;
        try {
            byte[] imageBytes = convertBitmapToByteArray(bitmap);
            if (imageBytes != null) {
                try (OutputStream fout = new FileOutputStream(filePathWithName)) {
                    fout.write(imageBytes);
                    fout.flush();
                    fout.close();
                    isImageSaved = true;
                }
            }
        } catch (Exception e) {
        }
        return isImageSaved;
    }

    /**
     * Method returns byte[] for the given bitmap in PNG format
     * 
     * @param bitmap
     * @return
     */
    public byte[] convertBitmapToByteArray(Bitmap bitmap) {
        byte[] imageByte = null;
        if (bitmap != null) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                imageByte = out.toByteArray();
            } catch (Exception e) {

            }
        }
        return imageByte;
    }

    /**
     * Method which removes the specified file from "SD CARD" If the file is
     * removed then it will return true else returns false.
     * 
     * @param filePath
     *            String
     * @return boolean
     */
    public boolean deleteImage(String filePath) {
        boolean isImageDeleted = false;
        try {
            File file = new File(filePath);
            if (file.exists())
                isImageDeleted = file.delete();
        } catch (Exception e) {
        }
        return isImageDeleted;

    }

    /**
     * Method which will save file from the Uri in "SD CARD" If it is saved
     * successfully returns true else false.
     * 
     * @param imageUri
     *            Uri
     * @param filePathWithName
     *            String
     * @return boolean
     */
    public boolean saveImageFromUri(Uri imageUri, String filePathWithName) {
        boolean isImageSaved = false;
        try (InputStream is = activity.getContentResolver().openInputStream(imageUri);
             FileOutputStream fos = new FileOutputStream(filePathWithName)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            is.close();
            fos.close();
            isImageSaved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isImageSaved;
    }



}
