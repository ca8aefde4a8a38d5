/*
 * Runs the photo wall and album screens against a MediaStoreProvider seeded with three empty image
 * files in two folders. Before each test, external storage is marked mounted and the files are
 * written and inserted with their modification times. FileProvider's static root cache is cleared
 * both before and after each test. The tests cover the selection cap and the preview popup,
 * switching the wall to one folder through PhotoAlbumActivity's result, and the camera tile's
 * permission request, capture intent and returned path.
 */
package cn.sollarix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sollarix.host.MediaStoreProvider;
import cn.sollarix.widget.pickimage.ui.PhotoAlbumActivity;
import cn.sollarix.widget.pickimage.ui.PhotoWallActivity;
import cn.sollarix.widget.pickimage.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {
    /**
     * Resolved against the external storage directory of the environment each test instance runs
     * in.
     */
    private final File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
    private final File shots = new File(Environment.getExternalStorageDirectory(), "Pictures/Shots");

    @Before
    public void placeImages() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Modification times 1, 3 and 2 give the newest-first order b.jpg, c.png, a.jpg.
        add(new File(camera, "a.jpg"), 1);
        add(new File(camera, "b.jpg"), 3);
        add(new File(shots, "c.png"), 2);
    }

    /** FileProvider keeps its roots for the process, while each test gets its own external storage. */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // sCache is private and static, so it is read by reflection with a null target and cleared
        // as a Map.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static void add(File f, long modified) throws Exception {
        f.getParentFile().mkdirs();
        // The files exist but are empty; only their provider rows carry the MIME type and time.
        new FileOutputStream(f).close();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        v.put(MediaStore.Images.Media.MIME_TYPE, f.getName().endsWith("png") ? "image/png" : "image/jpeg");
        v.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static PhotoWallActivity open(int max) {
        // "max" caps the selection; nav_color is passed on to the album screen as titleColor, as
        // the album test checks.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PhotoWallActivity.class).putExtra("max", max)
                .putExtra("nav_color", 0x336699);
        PhotoWallActivity a = Robolectric.buildActivity(PhotoWallActivity.class, i).setup().get();
        // Drains the main looper so the wall has loaded its images before the caller reads the
        // grid.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Clicks the checkbox of the grid child at a position; position 0 is the camera tile, so the
     * images start at 1.
     */
    private static void check(PhotoWallActivity a, int position) {
        GridView grid = a.findViewById(R.id.photo_wall_grid);
        grid.getChildAt(position).findViewById(R.id.photo_check).performClick();
    }

    @Test
    public void picksNewestFirstUpToMaxAndReturnsPaths() {
        PhotoWallActivity a = open(2);
        GridView grid = a.findViewById(R.id.photo_wall_grid);
        // Four cells: the camera tile at 0 plus the three images.
        assertEquals(4, grid.getAdapter().getCount());
        // Positions 1 and 2 hold b.jpg and c.png, the two newest.
        check(a, 1);
        check(a, 2);
        assertEquals("完成(2)", ((TextView) a.findViewById(R.id.btn_done)).getText().toString());

        // A third tick over a max of 2 is refused: the box stays clear and a toast names the
        // limit.
        check(a, 3);
        CheckBox third = grid.getChildAt(3).findViewById(R.id.photo_check);
        assertEquals(false, third.isChecked());
        assertEquals("最多选择2张", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.btn_preview).performClick();         // untick the first in the preview
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((CheckBox) preview.getContentView().findViewById(R.id.checkbox)).setChecked(false);
        preview.dismiss();
        assertEquals("完成(1)", ((TextView) a.findViewById(R.id.btn_done)).getText().toString());

        a.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // With only c.png left, the result list holds its single path.
        assertEquals(Arrays.asList(new File(shots, "c.png").getPath()),
                shadowOf(a).getResultIntent().getStringArrayListExtra(PhotoWallActivity.KEY_RESULT));
    }

    @Test
    public void albumsSwitchTheWallToAFolder() {
        PhotoWallActivity wall = open(3);
        // Back on the wall opens the album list for the caller instead of leaving the picker.
        wall.findViewById(R.id.navigation_back).performClick();
        Intent toAlbums = shadowOf(wall).getNextStartedActivity();
        // latest_count carries the number of images in the latest view, 3 here.
        assertEquals(3, toAlbums.getIntExtra("latest_count", 0));
        assertEquals(0x336699, toAlbums.getIntExtra("titleColor", -1));

        PhotoAlbumActivity albums = Robolectric.buildActivity(PhotoAlbumActivity.class, toAlbums).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = albums.findViewById(R.id.album_list);
        assertEquals(3, list.getAdapter().getCount());
        // rows: latest, then the folders by their newest image (Camera holds b.jpg)
        shadowOf(list).performItemClick(2);
        // Row 2 is the Shots folder; choosing it ends the album screen with RESULT_ALBUM_OTHER and
        // the folder path.
        assertEquals(PhotoWallActivity.RESULT_ALBUM_OTHER, shadowOf(albums).getResultCode());
        Intent result = shadowOf(albums).getResultIntent();
        assertEquals(shots.getPath(), result.getStringExtra("folderPath"));

        // Feeding that result back retitles the wall with the folder name and reloads the grid:
        // the camera tile plus c.png makes 2 cells.
        shadowOf(wall).receiveResult(toAlbums, PhotoWallActivity.RESULT_ALBUM_OTHER, result);
        NavigationBar nav = wall.findViewById(R.id.nav_bar);
        assertEquals("Shots", nav.getTitle());
        assertEquals(2, ((GridView) wall.findViewById(R.id.photo_wall_grid)).getAdapter().getCount());
    }

    @Test
    public void cameraTileTakesAPhotoAfterThePermission() {
        PhotoWallActivity a = open(1);
        GridView grid = a.findViewById(R.id.photo_wall_grid);
        // Cell 0 is the camera tile; clicking it asks for the camera permission before anything
        // else.
        shadowOf(grid).performItemClick(0);
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is delivered by calling the permission callback directly with the request code
        // the activity uses.
        a.onRequestPermissionsResult(PhotoWallActivity.PERMISSION_CAMERA_REQUEST,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The expected file comes from ImageUtil's helpers, and the capture intent must carry its
        // FileProvider URI, under the package's ".fileprovider" authority, as EXTRA_OUTPUT.
        String photo = ImageUtil.generateTempFile(ImageUtil.getLastImage(a)).getPath();
        assertEquals(FileProvider.getUriForFile(a, a.getPackageName() + ".fileprovider", new File(photo)),
                capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // A successful capture finishes the wall and returns that file's path as a single string
        // rather than a list.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(a.isFinishing());
        assertEquals(photo, shadowOf(a).getResultIntent().getStringExtra(PhotoWallActivity.KEY_RESULT));
    }
}
