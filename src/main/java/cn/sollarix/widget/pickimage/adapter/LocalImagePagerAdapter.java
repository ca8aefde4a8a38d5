/*
 * Supplies the gallery's pager with one page per local file path. Each page is inflated from
 * item_local_image and filled asynchronously by the shared image loader. Each created image view
 * is stored in PhotoGallery.scaleViews at its page position, and clicking it dismisses the gallery
 * popup.
 */
package cn.sollarix.widget.pickimage.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.sollarix.widget.R;
import cn.sollarix.widget.pickimage.ui.PhotoGallery;
import cn.sollarix.widget.pickimage.util.ImageUtil;
import cn.sollarix.widget.pickimage.view.ScaleImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class LocalImagePagerAdapter extends PagerAdapter {

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;

	private ArrayList<String> paths;
	private LayoutInflater inflater;
	private PhotoGallery gallery;
	
	/**
	 * 适配器
	 * @param gallery 控件
	 * @param paths 路径
	 */
	public LocalImagePagerAdapter(PhotoGallery gallery,ArrayList<String> paths) {
		this.gallery = gallery;
		this.paths = paths;
		inflater = LayoutInflater.from(gallery.mContext);

		ImageUtil.initImageLoader(gallery.mContext, imageLoader);
		// EXACTLY scales the decoded image to the view's size, and considerExifParams makes the
		// loader apply the file's EXIF orientation.
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)//
				.considerExifParams(true)//
				.build();
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {

		View imageLayout = inflater.inflate(R.layout.item_local_image, view, false);
		assert imageLayout != null;

		ScaleImageView imageView = (ScaleImageView) imageLayout.findViewById(R.id.image);
		imageView.setTag(paths.get(position));
		
		imageLoader.displayImage("file://" + paths.get(position), imageView, options);
		// PhotoGallery.init must have sized scaleViews to getCount() before the pages are built,
		// or this store goes out of bounds.
		PhotoGallery.scaleViews[position] = imageView;
		imageView.setOnClickListener(gallery.dismissListener);
		
		view.addView(imageLayout, 0);
		return imageLayout;
	}

	//解决页面删除或者新增数据之后刷新不及时的问题
	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes notifyDataSetChanged destroy and re-instantiate all
		// pages, which reloads each image.
		return POSITION_NONE;
	}
}
