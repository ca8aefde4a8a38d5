/*
 * Shows picked image paths as a grid whose last cell is an add tile, and turns the picks into
 * upload data. initPhotoPicker must run first: it builds the adapter around the shared filePaths
 * list and a PhotoGallery whose completion callback replaces that list. Tapping a picture opens
 * the gallery at that position, while tapping the add tile requests storage permission through a
 * lazily created StoragePermissionListener that starts picking. Each adapter refresh reports the
 * image count to the OnChangedListener. getImages and getImagesForFile copy the list, downscale
 * each image on a background thread, and post a Base64 string or a map of re-encoded JPEG files to
 * the caller's Handler.
 */
package cn.sollarix.widget.pickimage.view;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sollarix.permission.PermissionListener;
import cn.sollarix.permission.PermissionUtil;
import cn.sollarix.widget.R;
import cn.sollarix.widget.pickimage.ui.PhotoGallery;
import cn.sollarix.widget.pickimage.util.ImageUtil;
import cn.sollarix.widget.pickimage.util.ScreenUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImagePickerView extends GridView {
    /**
     * Created on the first add-tile tap and reused for every later permission request; it can also
     * be set from outside before that.
     */
    public PermissionListener permissionListener;
    /**
     * Request code passed along with the storage permission request.
     */
    public final static int PERMISSION_STORAGE_REQUEST = 0x3001;
    /**
     * 最大可选图片数量
     */
    public int maxPickNum = 9;

    /**
     * The single list shown by the grid: the adapter holds this same object as its data, so every
     * change here must be followed by notifyDataSetChanged.
     */
    public ArrayList<String> filePaths = new ArrayList<String>();

    public PhotoPickerAdapter adapter;

    private PhotoGallery photoGallery;

    /**
     * Optional; receives the image count after each adapter refresh and stays null until
     * setOnChangedListener is called.
     */
    private OnChangedListener cl;

    public ImagePickerView(Context context) {
        super(context);
    }

    public ImagePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before addImage or any tap, since adapter and photoGallery stay null until
     * here. The max given here sets both maxPickNum and the adapter's own limit, and that limit
     * decides when the add tile disappears.
     */
    public void initPhotoPicker(int max) {
        maxPickNum = max;
        // Runs before the adapter exists, so every getView call that reads ScreenUtils.getScreenW
        // comes after it.
        ScreenUtils.initScreen(getContext());
        // Colour 0 is fully transparent, so tapping a cell draws no selector highlight.
        setSelector(new ColorDrawable(0));
        adapter = new PhotoPickerAdapter(getContext(), filePaths, max);
        setAdapter(adapter);
        photoGallery = new PhotoGallery(this, new PhotoGallery.OnCompleteListener() {
            @Override
            public void onComplete(ArrayList<String> paths) {
                // Clears and refills instead of replacing the list, because the adapter keeps a
                // reference to this same object.
                filePaths.clear();
                filePaths.addAll(paths);
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isMax(int len) {
                // With maxPickNum 9, a len of 9 or more shows the limit toast and reports true.
                if (len >= maxPickNum) {
                    Toast.makeText(ImagePickerView.this.getContext(), "最大允许" + maxPickNum + "张", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
    }

    /**
     * Adds without checking the limit; notifyDataSetChanged also fires the change listener.
     */
    public void addImage(String path) {
        filePaths.add(path);
        adapter.notifyDataSetChanged();
    }

    public void setOnChangedListener(OnChangedListener l) {
        this.cl = l;
    }

    /**
     * Receives the current number of images, or 0 when the adapter's list is null.
     */
    public interface OnChangedListener {
        public void OnChanged(int imageCount);
    }

    /**
     * Backs the grid with the path list plus one trailing add tile while fewer than max images are
     * held.
     */
    public class PhotoPickerAdapter extends BaseAdapter {
        private List<String> data;

        private int max;
        DisplayImageOptions options;
        protected ImageLoader imageLoader = ImageLoader.getInstance();

        private LayoutInflater inflater;

        public PhotoPickerAdapter(Context context, List<String> filePaths, int max) {
            inflater = LayoutInflater.from(context);
            data = filePaths;
            this.max = max;
            ImageUtil.initImageLoader(context, imageLoader);
            options = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .considerExifParams(true)
                    .build();
        }

        @Override
        public int getCount() {
            // With max 9, 3 paths give 4 cells and the fourth is the add tile; 9 paths give 9
            // cells and no add tile.
            return data.size() == max ? data.size() : data.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The add tile position maps to null.
            return position == data.size() ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are recycled, and the holder stored as the tag avoids repeated findViewById
            // calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item_photo_picker, null);
                holder = new ViewHolder();

                holder.imageView = (ImageView) convertView.findViewById(R.id.photo);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Add tile. The empty tag makes any pending async load for a path this recycled view
            // showed before fail the tag check, so the icon is left alone.
            if (position == data.size()) {
                holder.imageView.setTag("");
                holder.imageView.setImageResource(R.drawable.icon_add_photo);
            } else {
                // The first image is decoded synchronously on the UI thread instead of through the
                // image loader. Its tag is cleared for the same reason as the add tile.
                if (position == 0 && data.size() > 0) {
                    final String filePath = data.get(position);
                    holder.imageView.setTag("");
                    try {
                        BitmapFactory.Options opt = new BitmapFactory.Options();
                        opt.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, opt);

                        /**
                         * 根据图片的实际大小和最适合比例进行计算
                         */
                        int widthRatio =opt.outWidth * 5 / ScreenUtils.getScreenW();
                        // Sample size is five times the image width over the screen width, so the
                        // result is about a fifth of the screen wide: a 4000-px-wide photo on a
                        // 1080-px screen gives 20000 / 1080 = 18. Images narrower than a fifth of
                        // the screen give 0, which BitmapFactory treats as 1.
                        opt.inSampleSize = widthRatio;
                        opt.inJustDecodeBounds = false;
                        // The second pass decodes real pixels at the reduced size. On failure the
                        // stack trace is printed and the view keeps whatever bitmap it had.
                        Bitmap bmp = BitmapFactory.decodeFile(filePath, opt);

                        /**
                         * 旋转图片为正常显示
                         */
                        bmp = ImageUtil.ratateBitmap(filePath, bmp);
                        holder.imageView.setImageBitmap(bmp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    final String filePath = data.get(position);
                    final ViewHolder holder1 = holder;
                    // Tagging with the path lets the asynchronous callback check that this
                    // recycled view still shows the same path before setting the bitmap.
                    holder.imageView.setTag(filePath);
                    // Requests a square target one fifth of the screen width, for example 216 x
                    // 216 on a 1080-px screen.
                    ImageSize targetSize = new ImageSize(ScreenUtils.getScreenW() / 5, ScreenUtils.getScreenW() / 5);
                    imageLoader.loadImage("file://" + filePath, targetSize, options,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    // Drops the result when the view has since been rebound to
                                    // another path or to the add tile.
                                    if (filePath.equals(holder1.imageView.getTag())) {
                                        holder1.imageView.setImageBitmap(bitmap);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            }
                    );
                }
            }

            holder.imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the gallery for a real image cell and otherwise starts picking. With
                    // maxPickNum 9 and 3 paths, positions 0 to 2 open the gallery and position 3,
                    // the add tile, asks for permission; with 9 paths, position 8 is an image and
                    // opens the gallery. The position is captured at bind time.
                    if (maxPickNum > 0 && ((position < maxPickNum - 1 && position != filePaths.size()) || position == maxPickNum - 1 && filePaths.size() == maxPickNum)) {
                        photoGallery.show(filePaths, filePaths, position);
                    } else {
                        if (permissionListener == null) {
                            // Created once and kept in the public field, so later taps reuse it.
                            permissionListener = new StoragePermissionListener(getContext(), "存储", "选取照片");
                        }
                        PermissionUtil.requestPermission(getContext(), permissionListener, PERMISSION_STORAGE_REQUEST, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
            });
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Calls the base first, so the grid refresh is requested before the listener hears the
            // new count.
            super.notifyDataSetChanged();
            if (cl != null) {
                cl.OnChanged(data == null ? 0 : data.size());
            }
        }

        private class ViewHolder {
            ImageView imageView;
        }
    }

    public class StoragePermissionListener extends PermissionListener {


        public StoragePermissionListener(Context context, String permissionName, String feature) {
            super(context, permissionName, feature);
        }

        @Override
        public void execute() {
            // Reads maxPickNum and filePaths at call time, so a limit changed after
            // initPhotoPicker is used here.
            ImageUtil.pickPhoto(ImagePickerView.this.getContext(), maxPickNum, filePaths);
        }
    }


    //获取图片的String列表
    public void getImages(final Handler handler) {
        // Copies the list on the calling thread, so the worker loops over a fixed snapshot while
        // the UI may keep changing filePaths.
        final ArrayList<String> paths = new ArrayList<String>(filePaths);
        new Thread() {
            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < paths.size(); i++) {
                    File f = new File(paths.get(i));
                    // Missing files and undecodable images are skipped without adding a separator,
                    // so the output may hold fewer entries than there are paths.
                    if (f.exists()) {
                        // 先经过一次采样
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        option.inJustDecodeBounds = true;// 只读图片边长
                        BitmapFactory.decodeFile(f.getPath(), option);
                        int imgwidth = option.outWidth;// 图片宽
                        int imgheight = option.outHeight;// 图片高

                        option.inJustDecodeBounds = false;
                        option.inTempStorage = new byte[20 * 1024];
                        // Aims for about 600,000 pixels: 4000 x 3000 = 12,000,000 / 600,000 = 20,
                        // and its square root 4.47 rounds to 4, giving roughly 1000 x 750. Images
                        // under 600,000 pixels give 0, which is clamped to 1 below.
                        int inSampleSize = imgwidth * imgheight / 600000;// 根据长宽
                        // 进行采样
                        option.inSampleSize = (int) Math
                                .round(Math.sqrt(inSampleSize));
                        if (option.inSampleSize < 1) {
                            option.inSampleSize = 1;
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(f.getPath(),
                                option);
                        if (bitmap == null) {
                            continue;
                        }
                        // A comma goes only between entries, so a single image gives one Base64
                        // string with no comma.
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(ImageUtil.bitmaptoString(bitmap));
                    }
                }
                // Always sent, even when nothing was encoded, in which case obj is an empty
                // string; the message is handled on the handler's thread.
                Message message = Message.obtain();
                message.obj = sb.toString();
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Works like getImages, but writes each downscaled image as a JPEG file and posts a map from
     * key to file with what set to 1.
     */
    public void getImagesForFile(final Handler handler) {
        final ArrayList<String> paths = new ArrayList<String>(filePaths);
        new Thread() {
            @Override
            public void run() {
                Map<String, File> imgs = new HashMap<String, File>();
                for (int i = 0; i < paths.size(); i++) {
                    File f = new File(paths.get(i));
                    Log.w("Image", f.getTotalSpace() + "," + f.getAbsolutePath());
                    if (f.exists()) {
                        // 先经过一次采样
                        BitmapFactory.Options option = new BitmapFactory.Options();
                        option.inJustDecodeBounds = true;// 只读图片边长
                        BitmapFactory.decodeFile(f.getPath(), option);
                        int imgwidth = option.outWidth;// 图片宽
                        int imgheight = option.outHeight;// 图片高

                        option.inJustDecodeBounds = false;
                        option.inTempStorage = new byte[20 * 1024];
                        // Targets about 307,200 pixels: 4000 x 3000 gives 39, and its square root
                        // 6.24 rounds to 6, about 667 x 500.
                        int inSampleSize = imgwidth * imgheight / 307200;// 根据长宽
                        // 进行采样
                        option.inSampleSize = (int) Math
                                .round(Math.sqrt(inSampleSize));
                        if (option.inSampleSize < 1) {
                            option.inSampleSize = 1;
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(f.getPath(),
                                option);
                        if (bitmap == null) {
                            continue;
                        }

                        // mkdirs is called for every image and does nothing when the directory
                        // already exists.
                        File uploadFile = new File(Environment.getExternalStorageDirectory() + "/SollaRix/Image");
                        uploadFile.mkdirs();
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");// 设置日期格式
                        // The name is the URL-safe Base64 form of the millisecond timestamp joined
                        // with a random number, so images written within the same millisecond are
                        // unlikely to collide. It is followed by the source's extension, taken
                        // from its last dot.
                        String fileName = Base64.encodeToString((df.format(new Date()) + Math.random()).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE) + paths.get(i).substring(paths.get(i).lastIndexOf("."));
                        File targetFile = new File(uploadFile, fileName);
                        BufferedOutputStream bos = null;
                        try {
                            bos = new BufferedOutputStream(new FileOutputStream(targetFile));
                            // Re-encodes as JPEG at quality 80, whatever the source format.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                            bos.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failed write leaves no map entry for this index, and the finally
                            // block still closes the stream.
                            continue;
                        } finally {
                            if (bos != null) {
                                try {
                                    bos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Keys use the snapshot index, so skipped images leave gaps, for example
                        // file0 and file2 with no file1.
                        imgs.put("file" + i, targetFile);
                    }
                }
                Message msg = Message.obtain();
                msg.obj = imgs;
                // A what of 1 marks the map result; the map is empty when no image could be
                // written.
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }.start();
    }
}
