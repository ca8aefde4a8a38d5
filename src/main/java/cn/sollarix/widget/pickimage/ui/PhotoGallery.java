/*
 * Shows images full screen in a single reusable PopupWindow that holds a ViewPager, a page counter
 * and a selection checkbox. Local mode lets the user mark or unmark each path; it is built with an
 * OnCompleteListener, which receives the selection on dismiss. Net mode only browses remote
 * images. Each show call builds a fresh adapter, swaps the page listener, and calls init to size
 * scaleViews and attach the adapter. It then jumps to the index, opens the popup and makes the
 * activity window full screen. Dismissal clears full screen and reports the selection.
 */
package cn.sollarix.widget.pickimage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sollarix.widget.R;
import cn.sollarix.widget.pickimage.adapter.LocalImagePagerAdapter;
import cn.sollarix.widget.pickimage.adapter.NetImagePagerAdapter;
import cn.sollarix.widget.pickimage.view.GalleryPager;
import cn.sollarix.widget.pickimage.view.ScaleImageView;

import java.util.ArrayList;

/**
 * 自定义相册及全屏
 * 选中加到指定的大小
 *
 */
@SuppressWarnings("deprecation")
public class PhotoGallery {

	private View parent;
	public Context mContext;
	public PopupWindow popupWindow;
	private GalleryPager mPager;
	private TextView mPageNum;
	private CheckBox mCheckBox;
	
	private OnCompleteListener l;
	private PagerAdapter adapter;
	private ViewPager.OnPageChangeListener pageListener;
	/**
	 * Shared with both adapters, which store each page's image view here at its position; init
	 * resizes it to the current adapter's count.
	 */
	public static ScaleImageView[] scaleViews;
	
	
	public PhotoGallery(View parent, OnCompleteListener l) {
		this.parent = parent;
		mContext = parent.getContext();
		// Empty placeholder adapter so init can size scaleViews to zero and attach something
		// before the first show call.
		adapter = new LocalImagePagerAdapter(this, new ArrayList<String>());
		this.l = l;
		init();
	}

	public PhotoGallery(View parent) {
		this.parent = parent;
		mContext = parent.getContext();
		adapter = new NetImagePagerAdapter(this, new String[0], null);
		init();
	}
	
	private void init() {
		// The popup and its views are built only on the first call; later calls just resize
		// scaleViews and attach the new adapter.
		if (popupWindow == null) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.photo_gallery, null);
			mPager = (GalleryPager) v.findViewById(R.id.gallery);
			mCheckBox = (CheckBox) v.findViewById(R.id.checkbox);
			mPageNum = (TextView) v.findViewById(R.id.page);
			mPager.setPageMargin(mContext.getResources().getDimensionPixelOffset(R.dimen.gallery_pager_margin));

			popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setBackgroundDrawable(new ColorDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.update();
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					fullScreen(false);
					if (l != null) {
						l.onComplete(selectedPaths);
					}
				}
			});
			// Checkbox visibility is decided here once, so a gallery built without a listener
			// never shows the checkbox.
			if (l != null) {
				mCheckBox.setVisibility(View.VISIBLE);
			}
			else {
				mCheckBox.setVisibility(View.GONE);
			}
		}
		// The array is sized before setAdapter so pages created for the new adapter write into an
		// array of matching length.
		scaleViews = new ScaleImageView[adapter.getCount()];
		mPager.setAdapter(adapter);
	}
	
	ArrayList<String> allPaths = new ArrayList<String>();
	ArrayList<String> selectedPaths = new ArrayList<String>();
	/**
	 * The caller's lists are copied into internal lists, and a null sPaths starts with an empty
	 * selection; onComplete later receives the internal selectedPaths list.
	 */
	public void show(final ArrayList<String> paths,final ArrayList<String> sPaths, int index) {
		allPaths.clear();
		selectedPaths.clear();
		allPaths.addAll(paths);
		if (sPaths != null) {
			selectedPaths.addAll(sPaths);
		}
		// replacePageListener runs before the add, so the previous show's listener is removed and
		// only one updates the counter and checkbox; for index 2 of 10 paths the counter reads "3
		// / 10".
		mPager.addOnPageChangeListener(replacePageListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int index) {
				mPageNum.setText((index + 1) + " / " + allPaths.size());
				
				//选中状态
				if(selectedPaths.contains(allPaths.get(index))){
					mCheckBox.setChecked(true);
				} else {
					mCheckBox.setChecked(false);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		}));
		adapter = new LocalImagePagerAdapter(this, allPaths);
		init();
		// setCurrentItem does not report a page that is already current, so the counter and
		// checkbox are also set directly below.
		mPager.setCurrentItem(index);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A check is kept only when a listener exists and either the current path is
				// already selected or isMax returns false for the current count; otherwise the
				// path is removed and a check is reverted.
				if (isChecked && l != null && (selectedPaths.contains(allPaths.get(mPager.getCurrentItem())) || !l.isMax(selectedPaths.size()))) {
					// Programmatic setChecked(true) calls from page changes also reach this
					// listener, so this test prevents adding the same path twice.
					if(!selectedPaths.contains(allPaths.get(mPager.getCurrentItem()))){
						selectedPaths.add(allPaths.get(mPager.getCurrentItem()));
					}
				} else {
					selectedPaths.remove(allPaths.get(mPager.getCurrentItem()));
					if (isChecked) {
						buttonView.setChecked(false);
					}
				}
			}
		});
		//设置当前选中状态
		if(selectedPaths.contains(paths.get(index))){
			mCheckBox.setChecked(true);
		} else {
			mCheckBox.setChecked(false);
		}
		fullScreen(true);
		mPageNum.setText((index + 1)+" / " + allPaths.size());
	}

	public void show(final String[] paths, String token, int index) {
		// Each net show gets a new adapter, and the adapter must be assigned before init so
		// scaleViews matches the new array's length.
		adapter = new NetImagePagerAdapter(this, paths, token);
		mPager.addOnPageChangeListener(replacePageListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int index) {
				mPageNum.setText((index + 1) + " / " + paths.length);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		}));
		init();
		mPager.setCurrentItem(index);
		popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		fullScreen(true);
		mPageNum.setText((index + 1)+" / " + paths.length);
	}

	
	private ViewPager.OnPageChangeListener replacePageListener(ViewPager.OnPageChangeListener listener) {
		// addOnPageChangeListener accumulates listeners, so without removing the old one every
		// past show would keep updating the counter.
		if (pageListener != null) {
			mPager.removeOnPageChangeListener(pageListener);
		}
		pageListener = listener;
		return listener;
	}

	/**
	 * 全屏
	 * @param full
	 */
	private void fullScreen(boolean full) {
		// The cast requires the parent view's context to be an Activity; the window's
		// FLAG_FULLSCREEN bit is set on show and cleared on dismiss.
		Window window = ((Activity) mContext).getWindow();
		WindowManager.LayoutParams attrs = window.getAttributes();
		if (full) {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(attrs);
		} else {
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.setAttributes(attrs);
		}
	}
	
	/**
	 * The adapters attach this to every page image, so a tap dismisses the popup, which triggers
	 * the dismiss handler and onComplete.
	 */
	public View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popupWindow.dismiss();
		}
	};
	
	/**
	 * 选择发送回调
	 *
	 */
	public interface OnCompleteListener {
		/**
		 * Consulted with the current selection count before a new path is added; returning true
		 * rejects the check.
		 */
		public boolean isMax(int selectedSize);
		/**
		 * Called on every dismiss with the internal selected-path list.
		 */
		public void onComplete(ArrayList<String> selectedPaths);
	}
}
