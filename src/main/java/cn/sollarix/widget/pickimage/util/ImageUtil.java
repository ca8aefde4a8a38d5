/*
 * Static helpers for choosing, capturing, cropping and compressing photos, and for setting up
 * Universal Image Loader. The pick, crop and capture helpers take a Fragment or Activity as a
 * plain Object and start the activity for a result from it. takeImage stores the capture file name
 * in SharedPreferences, so getLastImage can find the camera's output later. compressImages runs
 * compressFile on a background thread: each image is decoded, rotated by its EXIF tag, scaled to
 * at most 640 px wide and written as JPEG into the generateTempFile directory, and the list goes
 * to a CompressHandler. The remaining helpers build loader configuration, display options and
 * image server URLs.
 */
package cn.sollarix.widget.pickimage.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cn.sollarix.widget.R;
import cn.sollarix.widget.pickimage.ui.PhotoWallActivity;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 图片工具类
 * @ClassName: ImageUtil
 * @file: ImageUtil.java
 */
public class ImageUtil
{
	/**
	 * Request codes that come back to the caller's onActivityResult for the picker and the crop
	 * screen.
	 */
	public final static int REQUEST_PHOTO = 1;
	public final static int REQUEST_CROP = 3;
	/**
	 * SharedPreferences file and key where takeImage keeps the file name the camera is told to
	 * write.
	 */
	public static final String SP_NAME = "take_image";
	public static final String SP_KEY_LAST_PHOTO = "last_image";
	// The image server; the system property sollarix.image.host points it elsewhere.
	public static final String IMAGE_URL = System.getProperty("sollarix.image.host", "http://media.example") + "/Download/showImage?scopeId=-1";
	/**
	 * generateTempFile writes under external storage at this same relative path.
	 */
	public static final String PHOTO_PATH = "/SollaRix/Image";// 照片缓存
	/**
	 * Relative path used by getCacheDirectory when external storage is mounted.
	 */
	public static final String CACHE_PATH = "/SollaRix/Cache";// 照片缓存

	/**
	 * 判断sdcard是否load成功
	 * @return
	 */
	public static boolean hasSdcard()
	{
		String status = Environment.getExternalStorageState();
		// Only a read-write mount counts; storage mounted read-only returns false.
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	public static boolean isImage(String path)
	{
		// The suffix check is case-sensitive, so "a.JPG" returns false; a null path throws
		// NullPointerException.
		return path.endsWith(".jpg") || path.endsWith(".jpeg") || path.endsWith(".png");
	}

	/**
	 * @Description: 从相册选择图片
	 */
	public static void pickPhoto(Object object, int max, ArrayList<String> select)
	{
		// The activity is needed only to build the explicit Intent. The start call still goes
		// through the Fragment when one is given, so the result returns to that Fragment.
		Activity act = null;
		if(object instanceof Fragment)
		{
			act = ((Fragment) object).getActivity();
		}
		else if(object instanceof Activity)
		{
			act = (Activity) object;
		}
		else
		{
			return;
		}

		Intent i = new Intent(act, PhotoWallActivity.class);
		// The limit and the current selection travel as extras named "max" and "select".
		i.putExtra("max", max);
		i.putExtra("select", select);

		if(object instanceof Fragment)
		{
			((Fragment) object).startActivityForResult(i, REQUEST_PHOTO);
		}
		else if(object instanceof Activity)
		{
			((Activity) object).startActivityForResult(i, REQUEST_PHOTO);
		}
	}

	/**
	 * The caller supplies the Intent with its action and crop extras; this only adds data, type,
	 * JPEG output format and noFaceDetection. For any other object type the intent is changed but
	 * nothing is started.
	 */
	public static void crop(Object object, Uri uri, Intent intent)
	{
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		
		if(object instanceof Fragment)
		{
			((Fragment) object).startActivityForResult(intent, REQUEST_CROP);
		}
		else if(object instanceof Activity)
		{
			((Activity) object).startActivityForResult(intent, REQUEST_CROP);
		}
	}

	/**
	 * @Description: 随机生成文件名
	 * @return 返回生成的文件名称
	 */
	private static String getRandomFileName()
	{

		// Millisecond timestamp plus a random int, Base64-encoded URL-safe without wrapping so the
		// name has no slash or newline, then ".jpg" is appended.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date date = new Date();
		Random r = new Random(System.currentTimeMillis());
		return android.util.Base64.encodeToString((dateFormat.format(date) + r.nextInt()).getBytes(), Base64.NO_WRAP | Base64.URL_SAFE) + ".jpg";
	}

	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		// Size comes from the intrinsic dimensions, so a drawable reporting -1 makes createBitmap
		// throw. Opaque drawables get RGB_565, which has no alpha; others get ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// A drawable paints only inside its bounds, so they must cover the whole bitmap before
		// draw.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public static void compressImages(final List<String> filePaths, final CompressHandler handler)
	{
		// Work runs on a new thread, and the Message is handled on the handler's Looper thread.
		// Paths that fail are skipped, so the list may be shorter than filePaths or empty; only
		// SUCCESS is sent from here.
		new Thread()
		{
			public void run()
			{
				List<File> ret = new ArrayList<File>();
				for(int i = 0; i < filePaths.size(); ++i)
				{
					File f = compressFile(filePaths.get(i));
					if(f != null)
					{
						ret.add(f);
					}
				}
				Message msg = Message.obtain();
				msg.what = CompressHandler.SUCCESS;
				msg.obj = ret;
				handler.sendMessage(msg);
			}
		}.start();
	}

	public static File compressFile(String filePath)
	{
		final float MAX_WIDTH = 640;
		File myCaptureFile = null;
		try
		{
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			if(bitmap == null)
			{
				return null;
			}
			// Rotation happens before measuring, so a sideways-stored portrait photo is scaled by
			// its upright width.
			bitmap = ratateBitmap(filePath, bitmap);

			int bmpWidth = bitmap.getWidth();
			int bmpHeight = bitmap.getHeight();

			// Example: a 1920x1080 image gives 640/1920 ≈ 0.333 and becomes 640x360; images 640 px
			// wide or narrower keep scale 1 and are only re-encoded.
			float scale = MAX_WIDTH / bmpWidth;
			if(scale > 1.f)
			{
				scale = 1.f;
			}

			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			// 得到新的图片
			Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, matrix, false);

			// The output is a new randomly named file; the source file is left untouched.
			myCaptureFile = generateTempFile(getRandomFileName());
			FileOutputStream bos = new FileOutputStream(myCaptureFile);
			try
			{
				// 压缩图片
				if(resizeBmp.compress(Bitmap.CompressFormat.JPEG, 80, bos))
				{
					bos.flush();
				}
			}
			finally
			{
				bos.close();
			}

			if(!bitmap.isRecycled())
			{
				bitmap.recycle();
			}
			if(!resizeBmp.isRecycled())
			{
				resizeBmp.recycle();
			}

		}
		catch(FileNotFoundException e)
		{
			myCaptureFile = null;
			e.printStackTrace();
		}
		catch(IOException e)
		{
			myCaptureFile = null;
			e.printStackTrace();
		}

		return myCaptureFile;
	}

	public static void takeImage(Object object)
	{
		Activity act = null;
		if(object instanceof Fragment)
		{
			act = ((Fragment) object).getActivity();
		}
		else if(object instanceof Activity)
		{
			act = (Activity) object;
		}
		else
		{
			Log.i("ImagePicker", "no vialiable context");
			return;
		}
		// Clearing first means that if the capture cannot start, the stored name is "" rather than
		// the name from an earlier capture.
		setLastImage(act, "");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if(ImageUtil.hasSdcard())
		{
			// The name is kept in preferences rather than a field, so it is still there if the
			// activity is recreated while the camera runs. The camera writes its photo to this
			// file, handed over as a content:// URI (a file:// one throws FileUriExposedException
			// from API 24 on).
			setLastImage(act, getRandomFileName());
			// The authority is the package name plus ".fileprovider". getUriForFile throws
			// IllegalArgumentException if no provider with that authority covers the file's
			// directory.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(act, act.getPackageName() + ".fileprovider",
					generateTempFile(getLastImage(act))));
			// The camera result comes back under request code 0x102, not REQUEST_PHOTO or
			// REQUEST_CROP.
			if(object instanceof Fragment)
			{
				((Fragment) object).startActivityForResult(intent, 0x102);
			}
			else if(object instanceof Activity)
			{
				((Activity) object).startActivityForResult(intent, 0x102);
			}
		}
		else
		{
			Toast.makeText(act, "没有SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @param filename
	 *            文件名称
	 * @return 返回file文件
	 */
	public static File generateTempFile(String filename)
	{
		// Creates the directory and its parents when missing; the returned File is only named, not
		// created.
		File temp = new File(Environment.getExternalStorageDirectory() + "/SollaRix/Image");
		if(!temp.isDirectory())
		{
			temp.mkdirs();
		}
		return new File(Environment.getExternalStorageDirectory() + "/SollaRix/Image", filename);
	}

	public static void setLastImage(Context act, String name)
	{
		// Mode 0 is MODE_PRIVATE; commit writes synchronously, so the name is stored before the
		// camera starts.
		SharedPreferences settings = act.getSharedPreferences(SP_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(SP_KEY_LAST_PHOTO, name);
		editor.commit();
	}

	public static String getLastImage(Context act)
	{
		SharedPreferences settings = act.getSharedPreferences(SP_NAME, 0);
		// Returns "" when no name has been stored.
		return settings.getString(SP_KEY_LAST_PHOTO, "");
	}

	/**
	 * @return 返回字符串
	 * @Description 把Bitmap转成Base64字符串
	 */
	public static String bitmaptoString(Bitmap bitmap)
	{
		/*
		 * 将Bitmap转换成字符串
		 */
		String string = null;
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument is ignored. Base64.DEFAULT inserts line breaks
		// into the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		string = Base64.encodeToString(bytes, Base64.DEFAULT);
		return string;
	}

	public static void initImageLoader(Context c, ImageLoader im)
	{
		File cacheDir = getCacheDirectory(c);
		// Disk cache files are named by the MD5 of the image URI and kept in the directory from
		// getCacheDirectory; im must be initialised this way before it loads images.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c).discCacheFileNameGenerator(new Md5FileNameGenerator()).discCacheFileCount(3000).discCache(new UnlimitedDiskCache(cacheDir)).build();
		im.init(config);
	}

	/**
	 * 获得缓存路径
	 */
	public static File getCacheDirectory(Context context)
	{
		File appCacheDir = null;
		// Without mounted external storage, a toast is shown and StorageUtils' own
		// "imageloader/Cache" directory is used.
		if(hasSdcard())
		{
			appCacheDir = new File(Environment.getExternalStorageDirectory() + ImageUtil.CACHE_PATH);
		}
		else
		{
			Toast.makeText(context, "无sd卡", Toast.LENGTH_SHORT).show();
			appCacheDir = StorageUtils.getOwnCacheDirectory(context, "imageloader/Cache");
		}

		return appCacheDir;
	}

	public static DisplayImageOptions initImageOptions(int loadingId, int failId, int durationInMilis)
	{
		// An empty URI and a failed load both show failId. EXACTLY scaling fits the target view,
		// RGB_565 uses half the memory of ARGB_8888, and EXIF orientation is applied before the
		// fade-in of the given length.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(loadingId) // resource or drawable
		.showImageForEmptyUri(failId) // resource or drawable
		.showImageOnFail(failId) // resource or drawable
		.resetViewBeforeLoading(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.considerExifParams(true)
		.displayer(new FadeInBitmapDisplayer(durationInMilis))
		.build();

		return options;
	}

	public static DisplayImageOptions initDisplayImageOptions()
	{
		// A 200 ms fade-in for the default loading and failure placeholders.
		int durationInMilis = 200;
		return initImageOptions(
		cn.sollarix.widget.R.drawable.img_loading_bg, 
		cn.sollarix.widget.R.drawable.img_loading_fail, 
		durationInMilis);
	}

	public static DisplayImageOptions initLocalThumbDisplayOptions(String filePath)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth without allocating pixels.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opt);

		// Example: a 3000 px wide image with getScreenW returning 1080 gives 15000 / 1080 = 13
		// with integer division, so it decodes at 1/13 of the size in each dimension.
		opt.inSampleSize = (5 * opt.outWidth) / ScreenUtils.getScreenW();

		return new DisplayImageOptions.Builder().decodingOptions(opt).build();
	}

	public static String getImageUrl(Context c, String token, String type)
	{
		// The token and type are appended as given, without URL encoding.
		String url = IMAGE_URL + "&token=" + token + "&name=" + type;
		return url;
	}

	public static String getImageThumbUrl(Context c, String token, String type)
	{
		// The same URL as getImageUrl with isThumb=1 appended.
		return (getImageUrl(c, token, type) + "&isThumb=1");
	}

	/**
	 * 根据Exif方向信息旋转图片
	 */
	public static Bitmap ratateBitmap(String filePath, Bitmap bitmap)
	{
		ExifInterface exif = null;
		try
		{
			// If EXIF cannot be read, exif stays null, getDegree returns 0 and the bitmap is
			// returned unchanged.
			exif = new ExifInterface(filePath);
		}
		catch(IOException e)
		{
			exif = null;
			e.printStackTrace();
		}
		int digree = getDegree(exif);
		if(digree != 0)
		{
			// 旋转图片
			Matrix m = new Matrix();
			m.postRotate(digree);
			// Creates a new filtered bitmap; the unrotated one passed in is not recycled here.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		}
		return bitmap;
	}

	/**
	 * 读取图片属性：旋转的角度
	 */
	private static int getDegree(ExifInterface exif)
	{
		int digree = 0;
		if(exif != null)
		{
			// 读取图片中相机方向信息
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch(ori)
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					digree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					digree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					digree = 270;
					break;
				default:
					digree = 0;
					break;
			}
		}
		return digree;
	}

	/**
	 * @param context
	 * @Description: 保存bitmap到手机相册
	 */
	public static String saveImageToGallery(Context context, Bitmap bmp)
	{
		// Returns the inserted image's content URI as a string, or null if the insert fails; the
		// title is the current time in milliseconds plus ".jpg".
		return MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, System.currentTimeMillis() + ".jpg", null);
	}
}
