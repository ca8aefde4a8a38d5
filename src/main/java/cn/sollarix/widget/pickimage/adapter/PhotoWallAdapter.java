/*
 * Reads list and selectedPathList by reference, so the grid and its caller share both lists. After
 * changing them, the caller must notify the adapter before the grid reflects the change. Cells are
 * recycled, so getView resets each child view for every position. Each check-box click updates
 * selectedPathList first and then calls the listener, so the host sees the new contents.
 */
package cn.sollarix.widget.pickimage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sollarix.widget.R;
import cn.sollarix.widget.pickimage.util.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

/**
 * The photo wall's grid: position 0 is the camera tile, position n shows list[n - 1] with a check
 * box. Checking adds the path to selectedPathList (the caller's own list) up to max paths.
 */
public class PhotoWallAdapter extends BaseAdapter {

    public interface OnDataSelectedChangedListener {
        void onChanged();
    }

    public ArrayList<String> selectedPathList;
    private ArrayList<String> list;
    private int max;
    private Context context;
    private LayoutInflater inflater;
    private OnDataSelectedChangedListener listener;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    public PhotoWallAdapter(Context context, ArrayList<String> list, ArrayList<String> selected, int max) {
        this.context = context;
        this.list = list;
        this.selectedPathList = selected;
        this.max = max;
        inflater = LayoutInflater.from(context);
        // The shared ImageLoader is initialised here, before any getView call passes it a photo.
        ImageUtil.initImageLoader(context, imageLoader);
        // RGB_565 uses 2 bytes per pixel instead of 4, and EXACTLY scales each image down to the
        // cell size. Taking EXIF data into account keeps rotated camera photos upright.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_loading_bg)
                .showImageOnFail(R.drawable.img_loading_fail)
                .cacheInMemory(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setOnDataSelectedChangedListener(OnDataSelectedChangedListener l) {
        listener = l;
    }

    @Override
    public int getCount() {
        // The camera tile adds one cell, so a list of 5 paths gives 6 cells.
        return list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null for the camera tile, so callers must check position 0 before using
        // the result.
        return position == 0 ? null : list.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.grid_item_photo_wall, parent, false);
        }
        ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.photo_check);
        TextView cameraText = (TextView) convertView.findViewById(R.id.camera_text);
        if (position == 0) {
            // A recycled photo cell may still have a load in progress, and that load could
            // overwrite the add icon later. Cancelling it keeps the camera tile intact.
            imageLoader.cancelDisplayTask(photo);
            photo.setImageResource(R.drawable.icon_add_photo);
            check.setVisibility(View.GONE);
            cameraText.setVisibility(View.VISIBLE);
            return convertView;
        }
        final String path = list.get(position - 1);
        cameraText.setVisibility(View.GONE);
        check.setVisibility(View.VISIBLE);
        // A recycled cell may show another photo's tick, so the check state is set again from the
        // selection on every bind.
        check.setChecked(selectedPathList.contains(path));
        // Each bind replaces the click listener, so the path captured in it always matches the
        // photo currently shown in the cell.
        check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the check box has already toggled its state. A tick
                // that is now off therefore means the user wants to deselect.
                if (!check.isChecked()) {
                    selectedPathList.remove(path);
                } else if (selectedPathList.size() >= max) {
                    // Full: the tick is taken back and nothing is added.
                    check.setChecked(false);
                    // For example, with max set to 9 and nine paths already selected, a tenth tick
                    // is undone, this toast appears, and the listener is not called.
                    Toast.makeText(context, "最多选择" + max + "张", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    selectedPathList.add(path);
                }
                if (listener != null) {
                    listener.onChanged();
                }
            }
        });
        imageLoader.displayImage("file://" + path, photo, options);
        return convertView;
    }
}
