/*
 * Tests ImageUtil's compression and thumbnail URL and PhotoGallery's network mode on Robolectric
 * native graphics. A static block builds a blank 40x30 PNG, stores it on a CloudServer and sets
 * the image-host system property to that server's URL. The compress test writes a 1280x960 JPEG
 * tagged as rotated, then polls the main looper until the callback delivers the output file. The
 * gallery test loads the stored image and saves it through the long-press menu into a
 * MediaStoreProvider, then queries that provider for the saved row.
 */
package cn.sollarix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;

import cn.sollarix.widget.pickimage.util.CompressHandler;
import cn.sollarix.widget.pickimage.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import cn.sollarix.host.MediaStoreProvider;
import cn.sollarix.widget.pickimage.ui.PhotoGallery;
import cn.sollarix.widget.pickimage.view.ScaleImageView;

import com.melrero.sollarix.host.CloudServer;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {
    /**
     * The name the server gave the stored PNG; the gallery test builds a thumbnail name from it.
     */
    private static final String IMAGE;

    static {
        // the image server (the app back-end's stand-in), set before ImageUtil loads (its URL is read
        // once); this class is the only one on native graphics, so it loads ImageUtil first in its sandbox
        try {
            // A height of 30 lets the gallery test tell, by its intrinsic height, that this very
            // image was decoded.
            java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(img, "png", png);
            CloudServer server = new CloudServer();
            IMAGE = server.store(png.toByteArray());
            System.setProperty("sollarix.image.host", server.url());
        } catch (IOException e) {
            // A failure here turns into a class initialization error, so every test in the class
            // fails.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void compressTurnsUprightAndScalesTo640() throws Exception {
        // Marks external storage as mounted before the photo is written under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/p.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // ORIENTATION_ROTATE_90 means the upright picture is 960x1280 once the rotation is
        // applied.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        final Object[] result = {null};
        ImageUtil.compressImages(Collections.singletonList(photo.getPath()), new CompressHandler() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onSuccess(Object files) {
                result[0] = files;
            }
        });
        // Polls up to 500 times at 10 ms, about five seconds, draining the main looper each time
        // so anything posted to it runs.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File small = (File) ((List<?>) result[0]).get(0);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(small.getPath(), o);
        // The upright 960x1280 picture scaled to width 640 has height 1280 × 640 / 960 = 853.3,
        // which truncates to 853.
        assertEquals(640, o.outWidth);
        assertEquals(853, o.outHeight);
        // With a null first argument, the thumbnail URL is IMAGE_URL followed by token, name and
        // isThumb=1 query parameters.
        assertEquals(ImageUtil.IMAGE_URL + "&token=t&name=a.jpg&isThumb=1", ImageUtil.getImageThumbUrl(null, "t", "a.jpg"));
    }

    @Test
    public void netGalleryLoadsByNameAndSavesOnLongPress() throws Exception {
        // Registers the MediaStore provider under the "media" authority, so the save has somewhere
        // to insert and the final query can read it back.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // The theme is set before setup so the activity is created with the app theme.
        controller.get().setTheme(R.style.AppTheme);
        Activity activity = controller.setup().get();
        TextView anchor = new TextView(activity);
        activity.setContentView(anchor);
        // The gallery is given the "_thumb" variant of the stored name, with token "tok" and start
        // index 0.
        new PhotoGallery(anchor).show(new String[]{IMAGE.replace(".jpg", "_thumb.jpg")}, "tok", 0);
        shadowOf(Looper.getMainLooper()).idle();
        ScaleImageView image = PhotoGallery.scaleViews[0];
        // Waits, with the same five-second bound, until the image view turns long-clickable.
        for (int i = 0; i < 500 && !image.isLongClickable(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(30, image.getDrawable().getIntrinsicHeight()); // the full image came by its name

        image.performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the long-press menu is the save, which should produce the success toast and a
        // row in the media store.
        shadowOf(menu.getListView()).performItemClick(0);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Cursor saved = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        // Passes only if a row exists and the file it names is not empty.
        assertTrue(saved.moveToFirst() && new File(saved.getString(0)).length() > 0);
    }
}
