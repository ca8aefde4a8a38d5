/*
 * Shows a grid of images to pick from and returns the chosen file paths to the caller. The images
 * are either the most recent device images from MediaStore or the image files of one folder chosen
 * in PhotoAlbumActivity. onCreate reads the "max", "select" and "nav_color" extras, builds the
 * adapter and loads recent images. updateView then refills the shared `list` whenever the mode or
 * folder changes. Grid position 0 is a camera cell guarded by a runtime permission, and other
 * cells open PhotoGallery. Camera and album results arrive in onActivityResult, and selectComplete
 * ends the screen with the selection.
 */
package cn.sollarix.widget.pickimage.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sollarix.permission.PermissionListener;
import cn.sollarix.permission.PermissionUtil;
import cn.sollarix.ui.BaseActivity;
import cn.sollarix.widget.NavigationBar;
import cn.sollarix.widget.R;
import cn.sollarix.widget.pickimage.adapter.PhotoWallAdapter;
import cn.sollarix.widget.pickimage.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;

public class PhotoWallActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback{
	public static final int PERMISSION_CAMERA_REQUEST = 12290;//权限检查请求
	public static final int RESULT_ALBUM_LAST = 101;
	public static final int RESULT_ALBUM_OTHER = 102;
	public static final int REQUEST_CAMERA = 258;
	public static final int REQUEST_ALBUM = 256;
	public static final String KEY_RESULT = "PATHS";

	private NavigationBar mNav;
	private GridView mPhotoWall;
	private TextView mBtnDone,mBtnPreview;
	/**
	 * Images currently shown in the grid. updateView clears and refills it in place rather than
	 * replacing it, so the reference handed to the adapter in onCreate stays the one being
	 * updated.
	 */
	private ArrayList<String> list = new ArrayList<>();
	private ArrayList<String> selectedPaths;
	private PhotoWallAdapter adapter;
	private PermissionListener listener;
	/**
	 * Set only when the recent-image view loads. backAction sends it to the album screen even
	 * while a folder is shown.
	 */
	private int lastPhotoCount;
	private String lastestPhotoPath;

	private PhotoGallery photoGallery;

	/**
	 * 允许选择的最大数量，默认为1，即单选
	 */
	private int allowMax = 1;

	/**
	 * Remembered so that the gallery callback and the camera refresh can redraw whichever view is
	 * active.
	 */
	private String currentFolder = null;
	private int currentMode = RESULT_ALBUM_LAST;

	/**
	 * True while recent images are shown. It lets album results skip a reload when the requested
	 * view is already on screen.
	 */
	private boolean isLatest = true;

	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomEnterAnim();
		setContentView(R.layout.photo_wall);

		// Defaults to 1, which means single choice: picking one image finishes the screen at once.
		allowMax = getIntent().getIntExtra("max",1);
		selectedPaths = (ArrayList<String>)getIntent().getSerializableExtra("select");
		// A missing "select" extra becomes an empty list, so later clear, addAll and size calls
		// never meet null.
		if (selectedPaths == null){
			selectedPaths=new ArrayList<>();
		}
		
		mNav = (NavigationBar)this.findViewById(R.id.nav_bar);
		NavigationBar.initNavi(this, mNav);
		mNav.setTitle(getString(R.string.latest_image));
    	int color = getIntent().getIntExtra("nav_color",-1);
		// -1 means no colour was passed; any other value is applied.
		if(color!=-1){
			mNav.setBackgroundColor(color);
		}

		mBtnDone = (TextView)this.findViewById(R.id.btn_done);
		mBtnPreview = (TextView)this.findViewById(R.id.btn_preview);
		// The gallery reports its final selection as a separate list. It is copied into
		// selectedPaths, and then the current view and the done counter are redrawn.
		photoGallery = new PhotoGallery(mBtnPreview, new PhotoGallery.OnCompleteListener() {
			@Override
			public void onComplete(ArrayList<String> list) {
				selectedPaths.clear();
				selectedPaths.addAll(list);
				updateView(currentMode,currentFolder);
				setPicCount(selectedPaths.size());
			}

			/**
			 * 检查是否已达上限
			 *
			 * @param size 已选择的图片数量
			 * @return 是否已达上限
			 */
			@Override
			public boolean isMax(int size) {
				// For example, with allowMax 3 and size 3, the toast shows and true is returned.
				// With size 2, false is returned.
				if (size >= allowMax) {
					Toast.makeText(PhotoWallActivity.this,"最大允许" + allowMax + "张",Toast.LENGTH_SHORT).show();
					return true;
				}
				return false;
			}
		});
		// Starts with the preview and done buttons disabled until something is selected.
		setPicCount(0);

		// In single-choice mode the done bar's parent is hidden, because a selection change
		// completes the screen by itself.
		if(allowMax==1){
			((View)mBtnDone.getParent()).setVisibility(View.GONE);
		}
		
		mPhotoWall = (GridView)this.findViewById(R.id.photo_wall_grid);
		adapter = new PhotoWallAdapter(this,list,selectedPaths,allowMax);
		mPhotoWall.setAdapter(adapter);
		updateView(RESULT_ALBUM_LAST, null);
		initListener();
	}
	private void initListener(){
		mNav.setRightTextListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mBtnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectComplete();
			}
		});
		mBtnPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				photoGallery.show(selectedPaths,selectedPaths,0);

			}
		});
		
		mNav.setBackBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backAction();
			}
		});
		
		adapter.setOnDataSelectedChangedListener(new PhotoWallAdapter.OnDataSelectedChangedListener() {
			@Override
			public void onChanged() {
				// In single-choice mode any selection change returns the result immediately.
				// Otherwise only the counter is updated.
				ArrayList<String> currentSelected = getSelectImagePaths();
				int count = currentSelected == null ? 0 : currentSelected.size();
				if(allowMax==1){
					selectComplete();
				}else{
					setPicCount(count);
				}
			}
		});
		mPhotoWall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cell 0 is the camera. It is allowed only while below the limit: with allowMax 3,
				// two selections allow a photo and three show the snackbar.
				if(position == 0){
					if(selectedPaths.size() < allowMax) {
						// Created once and reused, because onRequestPermissionsResult forwards
						// results only when this field is non-null.
						if (listener == null)
							listener = new CameraPermissionListener(PhotoWallActivity.this, "相机", "拍照");
						PermissionUtil.requestPermission(PhotoWallActivity.this, listener, PERMISSION_CAMERA_REQUEST, Manifest.permission.CAMERA);
					}else{
						Snackbar.make(mPhotoWall,"最多选择" + allowMax + "张",Snackbar.LENGTH_SHORT).show();
					}
				}else {
				    // Subtracts 1 to skip the camera cell, so grid position 5 opens list index 4.
				    photoGallery.show(list,selectedPaths,position - 1);
				}
			}
		});
	}
	
	@Override  
    protected void setCustomEnterAnim() {
        overridePendingTransition(R.anim.bottom_in, R.anim.stay_out);  
    }

	@Override  
    protected void setCustomExitAnim() {
        overridePendingTransition(R.anim.stay_in, R.anim.bottom_out);  
    }

	@Override
	protected void onPause() {
		super.onPause();
		setCustomExitAnim();
	}

	/**
	 * For example, 2 gives "完成(2)" with both buttons enabled. Zero or less resets the text and
	 * disables both.
	 */
	public void setPicCount(int picCount){
		if(picCount > 0){
			mBtnPreview.setEnabled(true);
			mBtnDone.setText("完成(" + picCount + ")");
			mBtnDone.setEnabled(true);
		}else{
			mBtnPreview.setEnabled(false);
			mBtnDone.setText("完成");
			mBtnDone.setEnabled(false);
		}
	}
	
	public void selectComplete(){
		ArrayList<String> paths = getSelectImagePaths();
		Intent intent = new Intent();
		// A null or empty selection yields RESULT_CANCELED with no data.
		if(paths!=null&&paths.size()>0){

			// A single choice is stored under KEY_RESULT as a String, otherwise as an ArrayList,
			// so callers must read the matching type.
			if(allowMax==1){
				intent.putExtra(KEY_RESULT, paths.get(0));
			}else{
				intent.putStringArrayListExtra(KEY_RESULT, paths);
			}
			setResult(RESULT_OK, intent);
		}else{
			setResult(RESULT_CANCELED);
		}
		finish();
	}
	
	private void backAction(){
		Intent intent = new Intent(PhotoWallActivity.this,PhotoAlbumActivity.class);
		// Recent-image statistics are sent only when the grid has images. Their values come from
		// the last recent-image load.
		if(list != null && list.size() > 0){
			intent.putExtra("latest_count", lastPhotoCount);
			intent.putExtra("latest_first_img", lastestPhotoPath);
		}
		// Forwards the caller's navigation colour as "titleColor", with -1 when none was given.
		intent.putExtra("titleColor", getIntent().getIntExtra("nav_color",-1));
		startActivityForResult(intent,REQUEST_ALBUM);
	}
	
	/**
	 * Codes other than the two album constants leave the grid empty. RESULT_ALBUM_OTHER needs a
	 * folder path, and its last segment becomes the title: "/sdcard/DCIM/Camera" shows "Camera".
	 */
	private void updateView(int code,String data){
		list.clear();
		if(code == RESULT_ALBUM_OTHER){
			int lastline = data.lastIndexOf(File.separator);
			String folderName = data.substring(lastline + 1);
			mNav.setTitle(folderName);
			list.addAll(getAllImagePathsByFolder(data));
		}else if(code == RESULT_ALBUM_LAST){
			mNav.setTitle(getString(R.string.latest_image));
			// Recent mode shows at most 100 images.
			list.addAll(getLatestImagePaths(100));
			lastPhotoCount = list.size();
			lastestPhotoPath = list.isEmpty() ? null : list.get(0);
		}
		adapter.notifyDataSetChanged();
		if(list.size()>0)
			mPhotoWall.smoothScrollToPosition(0);
	}
	
	private ArrayList<String> getAllImagePathsByFolder(String path){
		File folder = new File(path);
		// Stays empty when the folder cannot be listed or has no entries.
		ArrayList<String> imageFilePaths = new ArrayList<String>();
		// Names are walked from last to first, so the order is reversed relative to folder.list(),
		// and only names ImageUtil.isImage accepts are kept.
		String[] allFileNames = folder.list();
		if(allFileNames != null && allFileNames.length != 0){
			imageFilePaths = new ArrayList<String>();
			for(int i = allFileNames.length - 1; i>=0 ; i--){
				if(ImageUtil.isImage(allFileNames[i])){
					imageFilePaths.add(path + File.separator + allFileNames[i]);
				}
			}
		}
		return imageFilePaths;
	}
	
    private ArrayList<String> getLatestImagePaths(int max){
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String key_MIME_TYPE = MediaStore.Images.Media.MIME_TYPE;  
        String key_DATA = MediaStore.Images.Media.DATA;  
        ContentResolver mContentResolver = this.getContentResolver();
        // Only the file path column of jpg, jpeg and png rows is fetched, sorted ascending by
        // modification time.
        Cursor cursor = mContentResolver.query(mImageUri,
                new String[] { key_DATA },  
                key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=? or " + key_MIME_TYPE + "=?",
                new String[] { "image/jpg", "image/jpeg", "image/png" },
                MediaStore.Images.Media.DATE_MODIFIED);
        ArrayList<String> latestImagePaths = new ArrayList<String>();
        if(cursor != null){
        	// Starting from the last row yields newest first. Rows whose file no longer exists are
        	// skipped, and the loop stops once max paths are collected.
        	if(cursor.moveToLast()){
     	       do{
     	    	  String path = cursor.getString(0);
     	    	  if(new File(path).exists()){
     	    		latestImagePaths.add(path); 
     	    	  }
     	    	  if(latestImagePaths.size() >= max){
     	    		 break; 
     	    	  }
     	       }while(cursor.moveToPrevious());
            }
	       cursor.close();
        }
        return latestImagePaths;
    }
    
    private ArrayList<String> getSelectImagePaths(){
    	// Returns the adapter's own selection list, which the camera branch also appends to
    	// directly.
    	return adapter.selectedPathList;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case REQUEST_CAMERA:
				if(resultCode == RESULT_OK){
					// The new photo's file is announced to the media scanner so that it can appear
					// in MediaStore queries, and it is added to the selection straight away.
					File tempFile = ImageUtil.generateTempFile(ImageUtil.getLastImage(PhotoWallActivity.this));
					String path =  tempFile.getAbsolutePath();
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+path)));
					adapter.selectedPathList.add(path);

					// The grid refresh runs 200 ms later instead of at once, after the scan
					// broadcast has been sent.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							updateView(currentMode, currentFolder);
						}
					}, 200);
					ArrayList<String> currentSelected = getSelectImagePaths();
					int count =  currentSelected == null ? 0 : currentSelected.size();
					setPicCount(count);
					// In single-choice mode a taken photo is returned immediately as the result.
					if(allowMax==1){
						selectComplete();
					}
				}
				break;
			case REQUEST_ALBUM:
				// Reloads recent images only if a folder was being shown.
				if(resultCode == RESULT_ALBUM_LAST){
					currentMode = RESULT_ALBUM_LAST;
					if(!isLatest){
						updateView(RESULT_ALBUM_LAST, null);
						isLatest = true;
					}	
				}else if(resultCode == RESULT_ALBUM_OTHER){
					currentMode = RESULT_ALBUM_OTHER;
					String folderPath = data.getStringExtra("folderPath");
					// Skips the reload when a folder view is already shown and the returned path
					// is null or the same folder. Otherwise it switches to the returned folder.
					if(!isLatest 
							&& (folderPath == null || folderPath.equals(currentFolder))){
						break;	
					}else{
						currentFolder = folderPath;
						updateView(RESULT_ALBUM_OTHER, currentFolder);
						isLatest = false;
					}
				}else if(resultCode == 100){
					finish();
				}
				break;
		}
	}



	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch(requestCode){
			case PERMISSION_CAMERA_REQUEST:
				// Results are forwarded only when a camera listener has been created by a tap on
				// the camera cell.
				if(listener!=null)
					PermissionUtil.onRequestPermissionsResult(this,listener,requestCode,permissions,grantResults);
				break;

		}
	}
	/**
	 * Once permission is granted, execute launches the camera through ImageUtil.takeImage.
	 * showRationale continues the request straight away without showing any explanation.
	 */
	public class CameraPermissionListener extends PermissionListener {

		public CameraPermissionListener(Context mContext, String permissionName, String feature) {
			super(mContext, permissionName, feature);
		}
		@Override
		public void execute() {
			ImageUtil.takeImage(PhotoWallActivity.this);
		}
		@Override
		public void showRationale(PermissionUtil.PermissionRequest request) {
			request.proceed();
		}
	}
}
