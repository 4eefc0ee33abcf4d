/*
 * Robolectric tests that drive ImagePicker through its gallery and camera activities, with
 * FakeMediaStore registered under the media store authority. Each test plays the outside gallery
 * or camera app: it takes the intent a picker activity started and feeds a result back through
 * receiveResult. It then checks the ImageProperties the activity returns under "image". Every test
 * shares the host activity and the picker built in setUp. A last test checks the static and
 * instance image helpers directly, using sizes that can be worked out by hand.
 */
package com.beldevia.bionicgym.imagepickerutils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.database.Cursor;
import android.provider.MediaStore;

import com.beldevia.bionicgym.StandInTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {
    private Activity host;
    private ImagePicker imagePicker;

    /**
     * The fake provider is registered under MediaStore.AUTHORITY before the host and the picker
     * exist. This way every media store call from the activities and from the helpers below
     * reaches a FakeMediaStore whose list onCreate has just cleared.
     */
    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        imagePicker = new ImagePicker(host);
    }

    /**
     * Writes a decodable PNG of the given size, with every pixel transparent as createBitmap
     * leaves them. The quality value 100 is ignored, because PNG is lossless.
     */
    private static File png(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** What a picker app hands back: a picked image of the media store. */
    private static Intent picked(File file) {
        // The resolver call reaches FakeMediaStore.call, which ignores "scan_file", registers the
        // path and returns its content Uri. That Uri, set as the intent's data, is all a picked
        // reply carries.
        return new Intent().setData(RuntimeEnvironment.getApplication().getContentResolver()
                .call(MediaStore.AUTHORITY, "scan_file", file.getPath(), null).getParcelable(Intent.EXTRA_STREAM));
    }

    /** Starts the picker activity the host asked for, as Android would. */
    private <T extends Activity> T start(Class<T> pickerClass) {
        // Fails unless the host's next started intent targets the expected activity class.
        // Robolectric then builds that activity with the same intent and runs it through create,
        // start and resume.
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(pickerClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(pickerClass, intent).setup().get();
    }

    private static ImageProperties result(Activity picker) {
        // Passes only when the picker finished with RESULT_OK. The parcelable under the "image"
        // extra is what the tests then inspect.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getParcelableExtra("image");
    }

    @Test
    public void galleryReturnsThePickedImage() throws Exception {
        // German is a default locale whose decimal separator and month names differ from English.
        // The size and date asserts below therefore show results that do not follow the default
        // locale.
        Locale.setDefault(Locale.GERMANY);
        File image = File.createTempFile("pads", ".png");
        // The file holds 2,000,000 zero bytes and is not a valid PNG. FakeMediaStore reports its
        // length as SIZE, and 2000000 / 1048576 = 1.907..., which the test expects as exactly
        // 1.91.
        Files.write(image.toPath(), new byte[2000000]);
        imagePicker.startGalleryActivityForResult(7);
        GalleryActivity gallery = start(GalleryActivity.class);
        // The gallery activity is expected to start an ACTION_PICK request. The test answers that
        // same request with RESULT_OK and the picked Uri.
        ShadowActivity.IntentForResult pick = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(gallery).receiveResult(pick.intent, Activity.RESULT_OK, picked(image));

        ImageProperties properties = result(gallery);
        assertEquals(image.getPath(), properties.getPath());
        assertEquals(image.getName(), properties.getFileName());
        assertEquals(1.91, properties.getSizeInMB(), 0);
        assertEquals("image/png", properties.getMimeType());
        assertEquals(image.getName().replace(".png", ""), properties.getTitle());
        // NOON is midday UTC, so in any time zone within twelve hours of UTC it falls on 15
        // November 2023. All three date columns hold that instant, DATE_TAKEN in milliseconds, so
        // all three strings match.
        assertEquals("15 11 2023", properties.getDateAdded());
        assertEquals("15 11 2023", properties.getModifiedDate());
        assertEquals("15 11 2023", properties.getDateTaken());

        // After writing, the read position has to be rewound to 0, or createFromParcel starts
        // reading past the written data.
        Parcel parcel = Parcel.obtain();
        properties.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ImageProperties copy = ImageProperties.CREATOR.createFromParcel(parcel);
        assertEquals(properties.getPath(), copy.getPath());
        assertEquals(properties.getDateAdded(), copy.getDateAdded());
        assertEquals(properties.getSizeInMB(), copy.getSizeInMB(), 0);
    }

    @Test
    public void galleryWithoutAFilePathCopiesTheImageOrGivesItsUri() throws Exception {
        // Set after setUp, because onCreate turned it back on. From here on queries return only
        // DISPLAY_NAME, so the pick comes with no file path.
        FakeMediaStore.withFilePaths = false;
        File image = png(File.createTempFile("cloud", ".png"), 40, 30);
        Intent pickedImage = picked(image);
        // Registering the file's stream for the picked Uri gives the picker the 40×30 image's
        // bytes to read through the resolver.
        shadowOf(host.getContentResolver()).registerInputStream(pickedImage.getData(), new FileInputStream(image));
        imagePicker.startGalleryActivityForResult(7);
        GalleryActivity gallery = start(GalleryActivity.class);
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_OK, pickedImage);
        File copy = new File(result(gallery).getPath());
        // The copy is expected in the app's external Pictures folder, and it decodes to the
        // 40-pixel width written above.
        assertEquals(host.getExternalFilesDir(Environment.DIRECTORY_PICTURES), copy.getParentFile());
        assertEquals(40, BitmapFactory.decodeFile(copy.getPath()).getWidth());

        // A picked image that can't be read: only its Uri comes back.
        Intent unreadable = picked(File.createTempFile("unreadable", ".png"));
        // That temp file is empty and has no stream registered for its Uri, so there is nothing to
        // copy.
        imagePicker.startGalleryActivityForResult(7);
        gallery = start(GalleryActivity.class);
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_OK, unreadable);
        assertEquals(unreadable.getData().toString(), result(gallery).getImageUriString());

        imagePicker.startGalleryActivityForResult(7);
        gallery = start(GalleryActivity.class);
        // A cancelled pick comes back with no data intent, and the gallery is expected to pass
        // RESULT_CANCELED on.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
    }

    /** The camera app: writes a photo where the capture intent asks, through the media store. */
    private static File takePhoto(Intent capture, int size) throws Exception {
        // Reads DATA for the Uri in EXTRA_OUTPUT. FakeMediaStore only has that column when file
        // paths are on, and it only fills a row when the Uri's id matches a scanned file.
        // moveToFirst's result is not checked, so the capture Uri has to be one the fake store
        // knows. A size×size PNG is then written at that path.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), null, null, null, null)) {
            cursor.moveToFirst();
            return png(new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))), size, size);
        }
    }

    @Test
    public void cameraWritesToTheAppsPictureFolder() throws Exception {
        // Registers a resolve entry for ACTION_IMAGE_CAPTURE so the package manager reports a
        // camera app. cameraCancelsWhenNoCameraAppExists leaves this out.
        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "Capture";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);

        imagePicker.startCameraActivityForResult(8);
        CameraActivity camera = start(CameraActivity.class);
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        File photo = takePhoto(capture, 40);
        // The photo's path comes from the capture Uri, so this checks that the target the camera
        // activity asked for lies in the app's external Pictures folder.
        assertEquals(host.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getParentFile());
        // The capture result carries no data intent, so the picker has to find the photo from the
        // output it requested.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        // result() asserts isFinishing, so the result is read only after waitFor has seen the
        // activity finish.
        StandInTestSupport.waitFor(camera::isFinishing);
        assertEquals(photo.getPath(), result(camera).getPath());
        // This date can only come from FakeMediaStore's NOON, so the photo's properties were read
        // back through the media store.
        assertEquals("15 11 2023", result(camera).getDateAdded());

        // A cancelled capture removes what the camera left.
        imagePicker.startCameraActivityForResult(8);
        camera = start(CameraActivity.class);
        capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        // A 4×4 photo, so the cancel path has a file to remove.
        photo = takePhoto(capture, 4);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
        assertFalse(photo.exists());
    }

    @Test
    public void cameraCancelsWhenNoCameraAppExists() {
        // No resolve entry is registered here, so nothing answers ACTION_IMAGE_CAPTURE. The camera
        // activity is expected to finish cancelled right after setup.
        imagePicker.startCameraActivityForResult(8);
        CameraActivity camera = start(CameraActivity.class);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
    }

    @Test
    public void imageHelpers() throws Exception {
        Bitmap large = Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888);
        // The ratio is kept: 4000×3000 becomes 120 wide and 120 × 3000 / 4000 = 90 high.
        Bitmap scaled = ImagePicker.scaleDown(large, 120, true);
        assertEquals(120, scaled.getWidth());
        assertEquals(90, scaled.getHeight());
        // With true as the last argument, as here, a smaller bitmap is enlarged as well: 60×40
        // becomes 120 × 40 / 60 = 80 high.
        Bitmap enlarged = ImagePicker.scaleDown(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888), 120, true);
        assertEquals(80, enlarged.getHeight());

        // The bitmap is fitted inside 1080×1920. 2000×1000 is bound by width: 1080 / 2000 = 0.54
        // gives 1080×540. 800×3000 is bound by height: 1920 / 3000 = 0.64 gives 512×1920.
        Bitmap wide = imagePicker.scaleToActualAspectRatio(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888), 1080, 1920);
        assertEquals(1080, wide.getWidth());
        assertEquals(540, wide.getHeight());
        Bitmap tall = imagePicker.scaleToActualAspectRatio(Bitmap.createBitmap(800, 3000, Bitmap.Config.ARGB_8888), 1080, 1920);
        assertEquals(512, tall.getWidth());
        assertEquals(1920, tall.getHeight());
        // 2000×5000 exceeds both limits, and the smaller factor wins: 1920 / 5000 = 0.384 gives
        // 768×1920. A null bitmap gives null.
        Bitmap tallAndWide = imagePicker.scaleToActualAspectRatio(Bitmap.createBitmap(2000, 5000, Bitmap.Config.ARGB_8888), 1080, 1920);
        assertEquals(768, tallAndWide.getWidth());
        assertEquals(1920, tallAndWide.getHeight());
        assertNull(imagePicker.scaleToActualAspectRatio(null, 1080, 1920));

        // A 90-degree turn swaps the sides: 40×30 becomes 30×40.
        Bitmap rotated = imagePicker.rotateBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), 90);
        assertEquals(30, rotated.getWidth());
        assertEquals(40, rotated.getHeight());

        byte[] bytes = imagePicker.convertBitmapToByteArray(rotated);
        // The bytes begin with the PNG signature, so the bitmap was encoded as PNG. A null bitmap
        // gives null.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, new byte[]{bytes[0], bytes[1], bytes[2], bytes[3]});
        assertNull(imagePicker.convertBitmapToByteArray(null));

        File stored = File.createTempFile("stored", ".png");
        // A null bitmap is refused with false, and the 4000×3000 bitmap is written with true.
        // Reading it back within 120×120 again gives 120×90, and an empty path gives null.
        assertFalse(imagePicker.storeImageInSdCard(null, stored.getPath()));
        assertTrue(imagePicker.storeImageInSdCard(large, stored.getPath()));
        Bitmap fromCard = imagePicker.getScaledImage(stored.getPath(), 120, 120);
        assertEquals(120, fromCard.getWidth());
        assertEquals(90, fromCard.getHeight());
        assertNull(imagePicker.getScaledImage("", 120, 120));

        File copy = File.createTempFile("copy", ".png");
        // Copying through a file Uri gives an equal length, and a Uri to a file that does not
        // exist gives false.
        assertTrue(imagePicker.saveImageFromUri(Uri.fromFile(stored), copy.getPath()));
        assertEquals(stored.length(), copy.length());
        assertFalse(imagePicker.saveImageFromUri(Uri.fromFile(new File("/nonexistent.png")), copy.getPath()));

        // true only when a file was removed, so the second call on the same path gives false.
        assertTrue(imagePicker.deleteImage(copy.getPath()));
        assertFalse(imagePicker.deleteImage(copy.getPath()));
    }
}
