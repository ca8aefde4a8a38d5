/*
 * Supplies the gallery's pager with remote images, one page per entry of the given array. Each
 * entry is turned into a URL with the token and loaded with a progress spinner. A successful load
 * enables a long-press dialog that writes the loaded bitmap into the device's media store. A
 * failed load shows the failure drawable with no save option. As with local images, each page's
 * image view is recorded in PhotoGallery.scaleViews and dismisses the gallery when tapped.
 */
package cn.sollarix.widget.pickimage.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.sollarix.widget.R;
import cn.sollarix.widget.pickimage.ui.PhotoGallery;
import cn.sollarix.widget.pickimage.util.ImageUtil;
import cn.sollarix.widget.pickimage.view.ScaleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class NetImagePagerAdapter extends PagerAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;

	private String[] images;
	private String token;
	private LayoutInflater inflater;
	private PhotoGallery gallery;

	public NetImagePagerAdapter(PhotoGallery gallery, String[] images,String token) {
		this.gallery = gallery;
		this.images = images;
		this.token = token;
		inflater = LayoutInflater.from(gallery.mContext);

		ImageUtil.initImageLoader(gallery.mContext, imageLoader);
		options = ImageUtil.initImageOptions(R.drawable.transparent, R.drawable.img_loading_fail, 200);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
		assert imageLayout != null;
		final ScaleImageView imageView = (ScaleImageView) imageLayout.findViewById(R.id.image);
		final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
		// Every "_thumb" substring is removed before the URL is built, so "a_thumb.jpg" becomes
		// "a.jpg" and is passed with the token to ImageUtil.getImageUrl.
		imageLoader.displayImage(ImageUtil.getImageUrl(gallery.mContext, this.token, images[position].replace("_thumb", "")),
				imageView, options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						// Clearing the touch and long-click listeners means the failure drawable
						// gets no save dialog; the click-to-dismiss listener set below still
						// applies.
						imageView.setOnTouchListener(null);
						imageView.setOnLongClickListener(null);
						imageView.setImageResource(R.drawable.img_loading_fail);
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The save option is attached only once a bitmap exists, and it captures
						// that exact bitmap instance.
						imageView.setOnLongClickListener(new SaveLongClickListener(loadedImage));
						progressBar.setVisibility(View.GONE);
					}
				});
		PhotoGallery.scaleViews[position] = imageView;
		imageView.setOnClickListener(gallery.dismissListener);
		view.addView(imageLayout, 0);
		return imageLayout;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated layout itself as the page key, so the page's view
		// equals its key.
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null and ignoring restoreState means no pager state survives recreation; pages
		// are rebuilt and reloaded from the array.
		return null;
	}
	
	//长按弹出保存图片到相册
	private class SaveLongClickListener implements View.OnLongClickListener{
		/**
		 * The bitmap delivered by the completed load, written to the media store if the user picks
		 * the single dialog item.
		 */
		private Bitmap bmp;
		public SaveLongClickListener(Bitmap bmp){
			this.bmp = bmp;
		}
		@Override
		public boolean onLongClick(View v) {
			new AlertDialog.Builder(gallery.mContext)
			.setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener()  {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// insertImage yields null when the insert fails, which selects the failure
					// toast.
					if (NetImagePagerAdapter.insertImageToGallery(gallery.mContext,bmp) != null) {
						Toast.makeText(gallery.mContext, "保存成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(gallery.mContext, "保存失败", Toast.LENGTH_SHORT).show();
					}
				}
			}).show();
			// Returning true consumes the long press, so the click listener does not fire.
			return true;
		}
	}
	public static void saveImageToGallery(Context context, Bitmap bmp) {   
        // Same insert as the dialog uses, but the resulting URI string is discarded, so callers
        // cannot tell whether it failed.
        insertImageToGallery(context, bmp);
    } 
	private static String insertImageToGallery(Context context, Bitmap bmp) {
        // The current time in milliseconds plus ".jpg" is used as the image title, and no
        // description is given.
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bmp, System.currentTimeMillis() + ".jpg", null);
    }
}
