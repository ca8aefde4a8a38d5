/*
 * Loads the user's cameras from a device server into a pull-to-refresh vertical list, and launches
 * the setup, settings, live and record screens from it. onCreate reads an InitParam from the
 * arguments and can build the adapter by reflection. onCreateView attaches the list and calls
 * autoRefresh, which reaches getCamera through onRefresh. getCamera's callbacks refill the shared
 * mDatas list and store four token and uid strings. Every click handler copies those strings onto
 * the same initParam object before it starts an activity, and a RESULT_OK from setup or settings
 * reloads the list.
 */
package cn.sollarix.iermulib.list;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sollarix.fragment.PtrFragment;
import cn.sollarix.iermulib.FenvavelActivity;
import cn.sollarix.iermulib.R;
import cn.sollarix.iermulib.bean.FenvavelCam;
import cn.sollarix.iermulib.bean.InitParam;
import cn.sollarix.iermulib.play.VideoPlayerActivity;
import cn.sollarix.iermulib.request.DeviceRequest;
import cn.sollarix.iermulib.request.JsonResponseHandler;
import cn.sollarix.widget.NavigationBar;
import cn.sollarix.widget.pickimage.util.ScreenUtils;

import com.android.volley.BitmapCache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摄像头管理列表页面
 */
public class CameraListFragment extends PtrFragment {
    private NavigationBar mNav;
    public RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;

    /**
     * The same list object is passed to a reflectively built adapter, so the clear and addAll in
     * getCamera reach whichever adapter is in use; reassigning this field would cut that link.
     */
    private List<FenvavelCam> mDatas = new ArrayList<>();
    /**
     * These stay null until the first server response, then hold the values of the response keys;
     * each launch copies them onto initParam.
     */
    public String fenvavelToken, fenvavelUid;         //爱耳目用户token,uid
    public String lyyToken, lyyUid;             //乐摇摇用户token,uid
    private InitParam initParam;                //初始化信息
    boolean isFirst = true;                     //是不是第一次进来
    private int lastSetting = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must carry a Serializable InitParam under "init_param"; every request and
        // launch later reads or writes fields of this one object.
        initParam = (InitParam) getArguments().getSerializable("init_param");

        if (getActivity() instanceof FenvavelActivity) {
            addSetupButton(((FenvavelActivity) getActivity()).navBar);
        }

        // An optional "adapter" argument names a RecyclerView.Adapter class whose first public
        // constructor receives (this fragment, initParam, mDatas).
        String adapterClass = getArguments().getString("adapter", null);
        if (adapterClass != null) {
            Class<?> demo = null;
            try {
                demo = Class.forName(adapterClass);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Constructor<?>[] constructors = demo.getConstructors();
            try {
                // If the constructor's parameters don't match, the exception is caught, mAdapter
                // stays null, and onCreateView falls back to HomeAdapter.
                mAdapter = (RecyclerView.Adapter) constructors[0].newInstance(this, initParam,
                        mDatas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 标题右侧加号设置
     **/
    public void addSetupButton(NavigationBar nav) {
        // Kept so that onSetupEnable can show or hide this button once the token arrives from the
        // server.
        mNav = nav;
        nav.setRightButtonImage(R.drawable.icon_add_cam);
        nav.setRightImgListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setupCamera();
            }
        });
    }

    /**
     * 启动添加摄像头页面
     **/
    public void setupCamera() {
        // initParam is changed in place (action plus four credentials) before it is serialised
        // into the intent, so later launches overwrite these same fields; the ACT_SETUP request
        // code is what lets onActivityResult reload on success.
        Intent intent = new Intent(getActivity(), FenvavelActivity.class);
        initParam.action = InitParam.ACT_SETUP;
        initParam.fenvavelToken = fenvavelToken;
        initParam.fenvavelUid = fenvavelUid;
        initParam.lyyToken = lyyToken;
        initParam.lyyUid = lyyUid;
        intent.putExtra("init_param", initParam);
        startActivityForResult(intent, InitParam.ACT_SETUP);
    }

     /**
     *  显示或隐藏标题右侧的添加按钮
     **/
    protected void onSetupEnable(boolean enable) {
        // mNav is set only when the host is an FenvavelActivity. Otherwise this does nothing.
        if (mNav != null) {
            if (enable) {
                mNav.showRightImgButton(false);
            } else {
                mNav.hideRightImgButton(false);
            }
        }
    }
    
    @Override
    protected void onCreateView(LayoutInflater inflater, ViewGroup container) {

        // The layout is inflated with container as its root, which attaches it there, so
        // recycler_view is looked up in container.
        inflater.inflate(R.layout.fragment_camera_list, container);
        mRecyclerView = (RecyclerView) container.findViewById(R.id.recycler_view);

        // A non-null adapter here means onCreate already built one from the "adapter" argument.
        if (mAdapter == null) {
            mAdapter = new HomeAdapter();
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        // The first load starts as soon as the view exists, through onRefresh and then getCamera.
        autoRefresh();
    }

    @Override
    protected View canScrollView() {
        return mRecyclerView;
    }

    @Override
    protected void onRefresh() {
        getCamera();
    }

    /**
     * 获取摄像头列表<br>
     **/
    private void getCamera() {

        // The loading tip shows only while isFirst holds or the list is empty, so a refresh over
        // cameras already on screen keeps them visible.
        if (isFirst || mDatas.size() == 0) {
            showTipView(R.drawable.load_view_img, "正在获取摄像头...");
        }
        // Both callbacks end in stopRefresh, so the pull indicator is released whether the request
        // succeeds or fails.
        DeviceRequest.queryFenvavelCameraPaging(initParam.deviceHost, initParam.token,initParam.bindType,initParam.bindId,initParam.extraId,
                0, 0, initParam.single_device,
                new JsonResponseHandler() {

                    @Override
                    public void onSuccess(Object obj) {
                        // The "device" value is a JSON array string that Gson turns into
                        // FenvavelCam objects; a missing key gives "", which Gson parses to null
                        // and so leads to the empty-list tip below.
                        List<FenvavelCam> list = new Gson().fromJson(
                                ((JSONObject) obj).optString("device"),
                                new TypeToken<List<FenvavelCam>>() {
                                }.getType());
                        fenvavelToken = ((JSONObject) obj).optString("fenvavel_token");
                        fenvavelUid = ((JSONObject) obj).optString("fenvavel_uid");
                        lyyToken = ((JSONObject) obj).optString("lyy_token");
                        lyyUid = ((JSONObject) obj).optString("lyy_uid");
                        // The add button is shown only when fenvavelToken is longer than 10
                        // characters. A missing key gives "" and hides it.
                        onSetupEnable(fenvavelToken.length() > 10);
                        // The list is cleared and refilled before notifyDataSetChanged, so the
                        // adapter sees only the finished state; an empty or null result shows the
                        // "no cameras" tip instead.
                        mDatas.clear();
                        if (list != null && list.size() > 0) {
                            mDatas.addAll(list);
                            hideTipView();
                        } else {
                            showTipView(R.drawable.empty_view_img, "没有安装摄像头");
                        }
                        mAdapter.notifyDataSetChanged();
                        stopRefresh();
                    }

                    @Override
                    public void onFailure(String error) {
                        // On failure the list is emptied first. The error string may itself be
                        // JSON carrying the same token keys and a message under "device"; if not,
                        // the raw string is shown and the tokens keep their earlier values.
                        mDatas.clear();
                        mAdapter.notifyDataSetChanged();
                        try {
                            fenvavelToken = new JSONObject(error).optString("fenvavel_token");
                            fenvavelUid = new JSONObject(error).optString("fenvavel_uid");
                            lyyToken = new JSONObject(error).optString("lyy_token");
                            lyyUid = new JSONObject(error).optString("lyy_uid");
                            onSetupEnable(fenvavelToken.length() > 10);
                            String errorDesc = new JSONObject(error).optString("device");
                            showTipView(R.drawable.empty_view_img, errorDesc);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showTipView(R.drawable.empty_view_img, error);
                        }
                        stopRefresh();
                    }
                });
    }

    /**
     * 与IermuActivity交互
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only setup and settings results with RESULT_OK reload the list; cancelled results and
        // the play request codes are ignored.
        if (requestCode == InitParam.ACT_SETTING && resultCode == Activity.RESULT_OK) {
            onRefresh();
        } else if (requestCode == InitParam.ACT_SETUP && resultCode == Activity.RESULT_OK) {
            onRefresh();
        }
    }

    /**
     * The default adapter, used when no adapter class is supplied; it reads mDatas directly and
     * writes the fragment's initParam on each click.
     */
    class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.CameraViewHolder> {
        private RequestQueue mQueue;        //使用volley对大图进行异步加载
        private int HEIGHT;

        @Override
        public CameraViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CameraViewHolder holder = new CameraViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_mycam, parent, false));
            ScreenUtils.initScreen(getActivity());
            int margin =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getActivity().getResources().getDisplayMetrics());
            // The image height is a 16:9 box across the screen minus 8dp on each side, recomputed
            // for every new holder; for example, a 1080 px screen at density 3 gives a 24 px
            // margin and (1080 - 48) * 9 / 16 = 580 px after integer division.
            HEIGHT = (ScreenUtils.getScreenW() - margin * 2 ) * 9 / 16;
            // One queue is made with the first view holder and shared by all binds.
            if (mQueue == null) {
                mQueue = Volley.newRequestQueue(getActivity());
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(CameraViewHolder holder, int position) {
            // Every bound image is forced to the 16:9 height before its thumbnail loads.
            holder.authCamImg.getLayoutParams().height = HEIGHT;
            final FenvavelCam cam = mDatas.get(position);
            holder.camName.setText(cam.description);
            if (cam.thumbnail != null) {
                // Each bind makes a new ImageLoader with its own new BitmapCache over the shared
                // queue. The null-URL branch clears any image a recycled view still shows.
                holder.authCamImg.setImageUrl(cam.thumbnail, new ImageLoader(mQueue, new BitmapCache()));
            } else {
                holder.authCamImg.setImageUrl(null, null);
            }
            final int position1 = position;
            holder.camSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lastSetting=position1;
                    Intent intent = new Intent(getActivity(),FenvavelActivity.class);
                    // Only the fenvavel token and uid are refreshed for settings. The lyy fields keep
                    // whatever an earlier launch put on initParam.
                    initParam.action = InitParam.ACT_SETTING;
                    initParam.fenvavelToken = fenvavelToken;
                    initParam.fenvavelUid = fenvavelUid;
                    //iermu摄像头
                    initParam.cam = cam;
                    intent.putExtra("init_param",initParam);
                    startActivityForResult(intent,InitParam.ACT_SETTING);
                }
            });

            // Platform type 2 shows the lyy logo, and every other value hides it; both branches
            // are needed because holders are recycled.
            if (cam.platform_type == 2) {
                holder.lyyLogo.setVisibility(View.VISIBLE);
            } else {
                holder.lyyLogo.setVisibility(View.GONE);
            }
            // The checks run in order: offline, then powered on, then powered off. If none of them
            // holds, camStatus keeps the text and background left by the row this holder showed
            // before.
            if (cam.isOffline()) {
                holder.camStatus.setText("离线");
                holder.camStatus.setBackgroundResource(R.drawable.live_state_off);
            } else if (cam.isPowerOn()) {
                holder.camStatus.setText("在线");
                holder.camStatus.setBackgroundResource(R.drawable.live_state_on);
            } else if (cam.isPowerOff()) {
                holder.camStatus.setText("关机");
                holder.camStatus.setBackgroundResource(R.drawable.live_state_off);
            }
            /** 点击摄像头*/
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    initParam.action = InitParam.ACT_PLAY_LIVE;          //直播
                    initParam.fenvavelToken = fenvavelToken;
                    initParam.fenvavelUid = fenvavelUid;
                    initParam.cam = cam;
                    intent.putExtra("init_param", initParam);
                    intent.putExtra("type", VideoPlayerActivity.TYPE_LIVE);//type有两个取值 1：直播，2：回放
                    // The thumbnail on screen, if any, is drawn into a bitmap at its intrinsic
                    // size and sent as JPEG bytes under "bitmap". A bitmap that is not opaque uses
                    // ARGB_8888 and an opaque one uses RGB_565, so the player can show the frame
                    // at once.
                    Drawable drawable = holder.authCamImg.getDrawable();
                    if (drawable != null) {
                        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight(),
                                drawable.getOpacity() != PixelFormat.OPAQUE ?
                                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight());
                        drawable.draw(canvas);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Quality 100 keeps the most JPEG detail, but it also makes the intent
                        // extra as large as the encoding allows.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] bitmapByte = baos.toByteArray();
                        intent.putExtra("bitmap", bitmapByte);
                    }
                    startActivityForResult(intent, InitParam.ACT_PLAY_LIVE);
                }
            });

            // Same as the live click except for ACT_PLAY_RECORD and TYPE_RECORD; onActivityResult
            // does not act on this request code.
            holder.camRecord.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    initParam.action = InitParam.ACT_PLAY_RECORD;
                    initParam.fenvavelToken = fenvavelToken;
                    initParam.fenvavelUid = fenvavelUid;
                    initParam.cam = cam;
                    intent.putExtra("init_param", initParam);
                    intent.putExtra("type", VideoPlayerActivity.TYPE_RECORD);//type有两个取值 1：直播，2：回放
                    Drawable drawable = holder.authCamImg.getDrawable();
                    if (drawable != null) {
                        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight(),
                                drawable.getOpacity() != PixelFormat.OPAQUE ?
                                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                        Canvas canvas = new Canvas(bitmap);
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight());
                        drawable.draw(canvas);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] bitmapByte = baos.toByteArray();
                        intent.putExtra("bitmap", bitmapByte);
                    }
                    startActivityForResult(intent, InitParam.ACT_PLAY_RECORD);
                }
            });

        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        /**
         * Binds the views of item_mycam once per holder, so onBindViewHolder only sets their
         * contents.
         */
        class CameraViewHolder extends RecyclerView.ViewHolder {
            ImageView mineCamImg, lyyLogo, camSetting;
            TextView camName, camStatus, camAuthText, shareTxt;
            NetworkImageView authCamImg;
            LinearLayout camHomer, camShare, camRecord;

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
                camShare = (LinearLayout) view.findViewById(R.id.cam_share);
                camRecord = (LinearLayout) view.findViewById(R.id.cam_record);

            }

        }
    }

}
