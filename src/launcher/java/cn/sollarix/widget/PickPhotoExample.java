/*
 * Runs the photo picker end to end under Robolectric from a caller's side. Three small
 * solid-colour JPEGs are written into the DCIM folder and each is registered as a MediaStore image
 * row. A caller activity then starts the picker through ImageUtil.pickPhoto, and the picker is
 * built from the intent that was started. Two grid rows are ticked and done is pressed, and the
 * picker's result code and intent are handed back to the caller, whose onActivityResult prints
 * what came back.
 */
package cn.sollarix.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import cn.sollarix.host.MediaStoreProvider;
import cn.sollarix.widget.pickimage.ui.PhotoWallActivity;
import cn.sollarix.widget.pickimage.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The widget library's example, a caller's part: three photos are placed in MediaStore, the caller
 * opens the photo picker with ImageUtil.pickPhoto(activity, 2, null), two photos are ticked, and
 * the caller prints the PATHS it gets back. Run: mvn -q test -Dtest=PickPhotoExample
 */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoExample {

    /**
     * Prints the KEY_RESULT list only when the reply carries ImageUtil.REQUEST_PHOTO and
     * RESULT_OK; any other request code or result code, a cancel included, takes the else branch.
     */
    public static class CallerActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == ImageUtil.REQUEST_PHOTO && resultCode == RESULT_OK) {
                System.out.println("PATHS " + data.getStringArrayListExtra(PhotoWallActivity.KEY_RESULT));
            } else {
                System.out.println("picker closed without photos");
            }
        }
    }

    @Test
    public void pickTwoPhotos() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // MediaStoreProvider is registered under the media authority, so the resolver's inserts
        // into MediaStore.Images.Media.EXTERNAL_CONTENT_URI below reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colours.length; i++) {
            File photo = new File(dcim, "IMG_" + (i + 1) + ".jpg");
            Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            bmp.eraseColor(colours[i]);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues row = new ContentValues();
            row.put(MediaStore.Images.Media.DATA, photo.getPath());
            row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Each photo gets its own modification time, 1700000000, 1700000001 and 1700000002 for
            // IMG_1 to IMG_3, so IMG_3 is the newest of the three.
            row.put(MediaStore.Images.Media.DATE_MODIFIED, 1700000000L + i);
            System.out.println("in MediaStore: " + photo.getPath());
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }

        CallerActivity caller = Robolectric.buildActivity(CallerActivity.class).setup().get();
        ImageUtil.pickPhoto(caller, 2, null);
        // Robolectric only records the start, so the recorded intent is taken from the caller's
        // shadow and the picker is built from it; this gives it the same extras, and the same
        // intent is matched again in receiveResult.
        Intent open = shadowOf(caller).getNextStartedActivityForResult().intent;
        PhotoWallActivity picker = Robolectric.buildActivity(PhotoWallActivity.class, open).setup().get();
        // Runs the work still queued on the main looper before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();

        GridView grid = picker.findViewById(R.id.photo_wall_grid);
        System.out.println("picker shows the camera tile and " + (grid.getAdapter().getCount() - 1) + " photos, newest first");
        // Positions 1 and 3 are photo rows, since the count printed above leaves out one tile. The
        // child index is used as the adapter position because the freshly built grid has not been
        // scrolled.
        for (int position : new int[]{1, 3}) {
            System.out.println("tick " + grid.getAdapter().getItem(position));
            grid.getChildAt(position).findViewById(R.id.photo_check).performClick();
        }
        picker.findViewById(R.id.btn_done).performClick();
        // Forwards the result that the done click set on the picker to the caller as the reply to
        // open, which ends in CallerActivity.onActivityResult.
        shadowOf(caller).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }
}
