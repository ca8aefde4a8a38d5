/*
 * Tests two image-picking widgets under Robolectric: PhotoGallery's paged popup with its selection
 * cap, and ImagePickerView's grid of chosen images. The gallery test pages through three paths and
 * ticks images against an isMax limit of one. It then reads the selection back through onComplete
 * once the popup is dismissed. The grid test adds images up to a limit of two and follows the add
 * tile into PhotoWallActivity.
 */
package cn.sollarix.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.sollarix.widget.pickimage.ui.PhotoGallery;
import cn.sollarix.widget.pickimage.ui.PhotoWallActivity;
import cn.sollarix.widget.pickimage.view.ImagePickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GalleryAndPickerGridTest {

    @Test
    public void galleryPagesSelectsUpToTheLimitAndHandsBackTheSelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView anchor = new TextView(activity);
        // The TextView becomes the activity's content so the gallery has an attached view to
        // anchor its popup to.
        activity.setContentView(anchor);
        final List<String> done = new ArrayList<>();
        PhotoGallery gallery = new PhotoGallery(anchor, new PhotoGallery.OnCompleteListener() {
            @Override
            public boolean isMax(int selectedSize) {
                // Reports the limit as reached once one image is selected, so any second tick must
                // be refused.
                return selectedSize >= 1;
            }

            @Override
            public void onComplete(ArrayList<String> selectedPaths) {
                done.addAll(selectedPaths);
            }
        });
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/sd/a.jpg", "/sd/b.jpg", "/sd/c.jpg"));
        // A start index of 1 opens on the second of three pages, which is why the counter reads "2
        // / 3".
        gallery.show(paths, null, 1);
        // Drains the main looper so the popup's views are in place before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout page = (FrameLayout) gallery.popupWindow.getContentView();
        assertEquals("2 / 3", ((TextView) page.findViewById(R.id.page)).getText().toString());
        CheckBox check = page.findViewById(R.id.checkbox);
        check.setChecked(true);

        ((android.support.v4.view.ViewPager) page.findViewById(R.id.gallery)).setCurrentItem(2);
        assertEquals("3 / 3", ((TextView) page.findViewById(R.id.page)).getText().toString());
        // The one checkbox is reused across pages; after moving to page 3 it shows that page's
        // state, which is unticked.
        assertFalse(check.isChecked());
        check.setChecked(true); // over the limit: not taken
        gallery.popupWindow.dismiss();
        // Dismissing hands back the selection, which holds only b.jpg because the tick on c.jpg
        // was refused.
        assertEquals(Arrays.asList("/sd/b.jpg"), done);
    }

    @Test
    public void pickerGridKeepsAnAddTileUntilFullAndOpensThePicker() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImagePickerView grid = new ImagePickerView(activity);
        activity.setContentView(grid);
        // With a limit of two, one image plus the add tile makes two cells, and the second image
        // replaces the add tile, so the count stays at two.
        grid.initPhotoPicker(2);
        // A one-element array lets the anonymous listener write back; -1 shows whether it was ever
        // called.
        final int[] counted = {-1};
        grid.setOnChangedListener(new ImagePickerView.OnChangedListener() {
            @Override
            public void OnChanged(int imageCount) {
                counted[0] = imageCount;
            }
        });
        grid.addImage("/sd/a.jpg");
        assertEquals(2, grid.adapter.getCount());
        assertEquals(1, counted[0]);

        // After one image, cell 1 is the add tile; clicking its photo starts PhotoWallActivity for
        // a result, with the grid's limit passed as "max".
        grid.adapter.getView(1, null, grid).findViewById(R.id.photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoWallActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(2, pick.getIntExtra("max", 0));

        grid.addImage("/sd/b.jpg");
        assertEquals(2, grid.adapter.getCount());
        // Once the grid is full, the last cell returns a non-null item instead of the add tile.
        assertTrue(grid.adapter.getItem(1) != null);
    }
}
