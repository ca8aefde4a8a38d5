/*
 * Lists the image albums for the picker and hands the user's choice back to the activity that
 * started it. onCreate builds the albums list in two steps: first a row from the latest_first_img
 * and latest_count extras, then one row per folder that loadFolders finds through a MediaStore
 * query. AlbumAdapter renders that list and loads the covers through the Universal Image Loader
 * instance that ImageUtil sets up. A tap on a row sets a result and finishes the activity, and the
 * navigation bar's right text does the same with RESULT_CLOSE.
 */
package cn.sollarix.widget.pickimage.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.sollarix.ui.BaseActivity;
import cn.sollarix.widget.NavigationBar;
import cn.sollarix.widget.R;
import cn.sollarix.widget.pickimage.util.ImageUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The picker's albums: the latest images first, then every folder that holds images, newest
 * first. Answers PhotoWallActivity with RESULT_ALBUM_LAST (101), RESULT_ALBUM_OTHER (102) and
 * "folderPath", or 100 when the picker is to close.
 */
public class PhotoAlbumActivity extends BaseActivity {
    /**
     * Result code that the navigation bar's right-text button sets, with no data Intent, just
     * before finish.
     */
    public static final int RESULT_CLOSE = 100;

    /** {name, path of the cover image, image count, folder path}; row 0 is the latest images. */
    private final List<String[]> albums = new ArrayList<>();
    /**
     * Shared loader singleton. ImageUtil.initImageLoader configures it in onCreate, before the
     * adapter first asks it to display a cover.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_album);
        NavigationBar nav = (NavigationBar) findViewById(R.id.nav_bar);
        NavigationBar.initNavi(this, nav);
        int color = getIntent().getIntExtra("titleColor", -1);
        // -1 means no colour was passed (PhotoWallActivity forwards -1 then).
        if (color != -1) {
            nav.setBackgroundColor(color);
        }
        nav.setRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CLOSE);
                finish();
            }
        });
        // Must run before setAdapter below, because getView calls displayImage on this loader as
        // soon as the list lays out rows.
        ImageUtil.initImageLoader(this, imageLoader);

        // Row 0 has a null folder path. Its cover is null if the extra was absent, and getView
        // then shows the placeholder; a missing count shows as 0.
        albums.add(new String[]{getString(R.string.latest_image), getIntent().getStringExtra("latest_first_img"),
                String.valueOf(getIntent().getIntExtra("latest_count", 0)), null});
        // Folder rows follow in the order loadFolders returns, so position 1 is the folder holding
        // the most recently modified image.
        albums.addAll(loadFolders());

        ListView listView = (ListView) findViewById(R.id.album_list);
        listView.setAdapter(new AlbumAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is always the latest-images row added first, which needs no folder
                // path; any other row passes the folder path kept at index 3.
                if (position == 0) {
                    setResult(PhotoWallActivity.RESULT_ALBUM_LAST);
                } else {
                    setResult(PhotoWallActivity.RESULT_ALBUM_OTHER,
                            new Intent().putExtra("folderPath", albums.get(position)[3]));
                }
                finish();
            }
        });
    }

    private List<String[]> loadFolders() {
        // A LinkedHashMap keyed by folder path keeps first-insertion order. Because the cursor is
        // sorted newest first, each folder lands where its newest image appears, and that image
        // becomes its cover.
        Map<String, String[]> folders = new LinkedHashMap<>();
        String type = MediaStore.Images.Media.MIME_TYPE;
        // Fetches only the file path column for the three listed MIME types, newest modification
        // first. A null cursor leaves the result empty.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                type + "=? or " + type + "=? or " + type + "=?",
                new String[]{"image/jpg", "image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                File parent = path == null ? null : new File(path).getParentFile();
                // Skips rows with no path, a path with no parent folder, or a file no longer on
                // disk, so these count toward no album and never become a cover.
                if (parent == null || !new File(path).exists()) {
                    continue;
                }
                String[] album = folders.get(parent.getPath());
                if (album == null) {
                    folders.put(parent.getPath(), new String[]{parent.getName(), path, "1", parent.getPath()});
                } else {
                    // The count is kept as a string in slot 2 and bumped by parsing; a folder at
                    // "1" becomes "2" on its second image.
                    album[2] = String.valueOf(Integer.parseInt(album[2]) + 1);
                }
            }
            cursor.close();
        }
        // Copies the values out in insertion order, which is newest-folder-first.
        return new ArrayList<>(folders.values());
    }

    private class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return albums.size();
        }

        @Override
        public Object getItem(int position) {
            return albums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when there is no recycled row. Every field below is reset from this
            // row's array, so a reused view keeps nothing from its earlier row.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_photo_album, parent, false);
            }
            String[] album = albums.get(position);
            ((TextView) convertView.findViewById(R.id.album_name)).setText(album[0]);
            ((TextView) convertView.findViewById(R.id.album_count)).setText(album[2] + "张");
            ImageView cover = (ImageView) convertView.findViewById(R.id.album_cover);
            // Only row 0 can have a null cover, since each folder row stores the image path it was
            // created from.
            if (album[1] == null) {
                cover.setImageResource(R.drawable.img_loading_bg);
            } else {
                imageLoader.displayImage("file://" + album[1], cover, ImageUtil.initDisplayImageOptions());
            }
            return convertView;
        }
    }
}
