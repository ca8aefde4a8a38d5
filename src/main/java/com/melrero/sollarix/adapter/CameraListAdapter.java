/*
 * Binds FenvavelCam entries to RecyclerView cards showing name, network thumbnail, platform badge
 * and online status. Holders are sized from the screen width when created, and all thumbnail loads
 * go through one Volley RequestQueue. Both click handlers fill the single shared InitParam with
 * the tapped camera and the fragment's fenvavel token and uid before starting an activity, so that
 * object reflects only the latest click. The play path also snapshots the shown thumbnail into
 * JPEG bytes for the player.
 */
package com.melrero.sollarix.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sollarix.iermulib.FenvavelActivity;
import cn.sollarix.iermulib.bean.FenvavelCam;
import cn.sollarix.iermulib.bean.InitParam;
import cn.sollarix.iermulib.list.CameraListFragment;
import cn.sollarix.iermulib.play.VideoPlayerActivity;
import cn.sollarix.widget.pickimage.util.ScreenUtils;

import com.android.volley.BitmapCache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.melrero.sollarix.R;
import com.melrero.sollarix.bean.Account;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * RecyclerView adapter over FenvavelCam entries; a row click opens the player (action 9), the setting
 * icon opens FenvavelActivity (action 3).
 */
public class CameraListAdapter extends RecyclerView.Adapter<CameraListAdapter.CameraViewHolder> {

	class CameraViewHolder extends RecyclerView.ViewHolder {

		public CameraViewHolder(View view) {
			super(view);
			mineCamImg = (ImageView) view.findViewById(R.id.mine_cam_img);
			camName = (TextView) view.findViewById(R.id.cam_name);
			authCamImg = (NetworkImageView) view.findViewById(R.id.auth_cam_img);
			lyyLogo = (ImageView) view.findViewById(R.id.lyy_logo);
			camSetting = (ImageView) view.findViewById(R.id.cam_setting);
			camStatus = (TextView) view.findViewById(R.id.cam_status);
			camAuthText = (TextView) view.findViewById(R.id.cam_auth_text);
			camHomer = (LinearLayout) view.findViewById(R.id.cam_homer);
			shareTxt = (TextView) view.findViewById(R.id.share_txt);
		}

		ImageView mineCamImg;
		TextView camName, camStatus, camAuthText, shareTxt;
		NetworkImageView authCamImg;
		ImageView lyyLogo, camSetting;
		LinearLayout camHomer;
	}

	/**
	 * Held by reference; getItemCount reads its size directly, so the list must not be null.
	 */
	private List<FenvavelCam> mDatas;
	/**
	 * One instance reused by every click; its action, token, uid and cam fields are overwritten
	 * before each launch.
	 */
	private InitParam initParam;
	private CameraListFragment mContext;
	private Account account;
	private RequestQueue mQueue;

	public CameraListAdapter(CameraListFragment context, InitParam initParam, List<FenvavelCam> datas) {
		this.mContext = context;
		this.initParam = initParam;
		mDatas = datas;
		account = Account.getInstance(context.getActivity());
	}

	/**
	 * Recomputed on each onCreateViewHolder and applied to the thumbnail in every bind.
	 */
	private int HEIGHT;

	@Override
	public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CameraViewHolder holder = new CameraViewHolder(LayoutInflater.from(mContext.getActivity()).inflate(R.layout.item_camera_custom,
				parent, false));
		ScreenUtils.initScreen(mContext.getActivity());
		// Converts 8 dp to pixels. With a 1080 px wide screen at density 3 the margin is 24 px,
		// and the thumbnail height becomes (1080 - 48) * 9 / 16 = 580 after integer division.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, mContext.getActivity().getResources()
				.getDisplayMetrics());
		// 16:9 thumbnail across the screen width minus side margins
		HEIGHT = (ScreenUtils.getScreenW() - 2 * margin) * 9 / 16;
		// One RequestQueue is made with the first holder and shared by all binds.
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(mContext.getActivity());
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(final CameraViewHolder holder, int position) {
		// Set before any image loads, so the card keeps its full height even while the thumbnail
		// is empty.
		holder.authCamImg.getLayoutParams().height = HEIGHT;
		final FenvavelCam cam = mDatas.get(position);
		holder.camName.setText(cam.description);
		if (cam.thumbnail != null) {
			// Each bind builds its own ImageLoader; with no thumbnail the image view is cleared.
			holder.authCamImg.setImageUrl(cam.thumbnail, new ImageLoader(mQueue, new BitmapCache()));
		} else {
			holder.authCamImg.setImageUrl(null, null);
		}
		holder.camSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mContext.getActivity(), FenvavelActivity.class);
				// The settings screen is started through the fragment, so its result arrives in
				// the fragment's onActivityResult.
				initParam.action = InitParam.ACT_SETTING;
				initParam.fenvavelToken = mContext.fenvavelToken;
				initParam.fenvavelUid = mContext.fenvavelUid;
				initParam.cam = cam;
				intent.putExtra("init_param", initParam);
				mContext.startActivityForResult(intent, InitParam.ACT_SETTING);

			}
		});
		// A platform_type of 2 shows the lyy_logo badge; any other value hides it, which also
		// resets recycled holders.
		if (cam.platform_type == 2) {
			holder.lyyLogo.setVisibility(View.VISIBLE);
		} else {
			holder.lyyLogo.setVisibility(View.GONE);
		}
		// Offline takes precedence over power state. When the camera is online but reports neither
		// power on nor power off, the status text and background keep the values from this
		// holder's previous bind.
		if (cam.isOffline()) {
			holder.camStatus.setText("离线");
			holder.camStatus.setBackgroundResource(R.drawable.live_state_off);
		} else {
			if (cam.isPowerOn()) {
				holder.camStatus.setText("在线");
				holder.camStatus.setBackgroundResource(R.drawable.live_state_on);
			} else if (cam.isPowerOff()) {
				holder.camStatus.setText("关机");
				holder.camStatus.setBackgroundResource(R.drawable.live_state_off);
			}
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext.getActivity(), VideoPlayerActivity.class);
				initParam.action = InitParam.ACT_PLAY_LIVE;
				initParam.fenvavelToken = mContext.fenvavelToken;
				initParam.fenvavelUid = mContext.fenvavelUid;
				initParam.cam = cam;
				intent.putExtra("init_param", initParam);
				intent.putExtra("type", VideoPlayerActivity.TYPE_LIVE);
				// Hand the current thumbnail to the player as JPEG bytes
				Drawable d = holder.authCamImg.getDrawable();
				if (null != d) {
					// The bitmap takes the drawable's intrinsic size. A non-opaque drawable gets
					// ARGB_8888 to keep its alpha, an opaque one the smaller RGB_565; the result
					// is compressed at JPEG quality 100. No extra is added when nothing is shown
					// yet.
					Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(),
							d.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(bitmap);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					d.draw(canvas);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] bitmapByte = baos.toByteArray();
					intent.putExtra("bitmap", bitmapByte);
				}
				// Unlike settings, play is started from the host activity, so its result reaches
				// the activity's onActivityResult rather than the fragment's.
				mContext.getActivity().startActivityForResult(intent, InitParam.ACT_PLAY_LIVE);
			}
		});
	}

	@Override
	public int getItemCount() {
		return mDatas.size();
	}
}
