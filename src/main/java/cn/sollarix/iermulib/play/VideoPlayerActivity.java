/*
 * Plays one camera's video full-screen or in a 16:9 box, either as a live stream or as recorded
 * segments chosen on a time line. Every playback start goes through StartPlay: live mode asks the
 * server for a stream URL, while record mode first loads the segment list into both time lines,
 * and a picked segment then builds a VOD URL and plays it. playType, recState, recIndex, lastPlay
 * and bitType are shared by the click handlers, the player listeners and the network callbacks.
 * Each network callback reads the body on its own thread and then changes views only inside
 * runOnUiThread. setDisplay swaps the portrait and landscape control sets whenever the orientation
 * or the play mode changes.
 */
package cn.sollarix.iermulib.play;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sollarix.http.util.ToastUtil;
import cn.sollarix.iermulib.R;
import cn.sollarix.iermulib.bean.InitParam;
import cn.sollarix.iermulib.bean.cmsRecStruct;
import cn.sollarix.iermulib.play.view.AudioRecordButton;
import cn.sollarix.iermulib.play.view.StatusView;
import cn.sollarix.iermulib.play.view.TimeLineView;
import cn.sollarix.iermulib.request.FenvavelRequest;
import cn.sollarix.iermulib.util.FenvavelUtil;
import cn.sollarix.permission.PermissionUtil;
import cn.sollarix.ui.BaseActivity;
import cn.sollarix.widget.NavigationBar;

import com.cms.media.widget.ScreenResolution;
import com.cms.media.widget.VideoView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayerActivity extends BaseActivity implements
        StatusView.OnStatusChangedListener, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Intent extra and saved-state key for the play mode. Its value is TYPE_LIVE or TYPE_RECORD,
     * and live is the default when it is absent.
     */
    public final static String PLAY_TYPE = "type";
    public final static int TYPE_LIVE = 1;
    public final static int TYPE_RECORD = 2;

    /**
     * Intent extra holding encoded image bytes. onCreate decodes them into mCoverBitmap, which is
     * shown as the player cover until the first onPause recycles it.
     */
    public static final String COVER = "bitmap";

    private final static String TAG = VideoPlayerActivity.class.getName();
    private FrameLayout mPlayerLayout;
    private LinearLayout mCenterCtrlLayout;
    private VideoView mVideoView;

    private TimeLineView mTimeLineView;
    TimeLineView mLandTimeLineView;
    private StatusView mStatusView;

    private NavigationBar mNav;
    private String mVideoPath;
    Bitmap mCoverBitmap = null;
    Bitmap.Config mBmpConfig = Bitmap.Config.ARGB_8888;

    private boolean mBuffering = false;
    private PowerManager.WakeLock mWakeLock;
    RelativeLayout mLandLayout;

    LinearLayout mLandTopLayout, mLandRightLayout, mLandBottomLayout;
    ImageButton mLandBtnLevel, mLandBtnSound, mLandBtnFullScreen;
    ImageView mLandStrengthImg;
    ImageButton mLandBtnRecord, mLandBtnShot, mLandExitRecord;
    private ImageButton mLandBtnPlay;
    TextView mLandTitle, mLandTimeTv;
    /**
     * Display width in pixels, refreshed by each setDisplay call and used there to derive the 16:9
     * portrait height.
     */
    protected int m_DispW;
    AudioRecordButton mLandBtnSpeak;

    private LinearLayout mBottomCtrlLayout;
    private ImageButton mBottomBtnRecord, mBottomBtnShot, mCenterBtnPlay, mExitRecord;
    private AudioRecordButton mBottomBtnSpeak;
    private ImageView mBottomAudioStrength;
    private ImageButton mCenterBtnShot, mCenterBtnLevel, mCenterBtnSound, mCenterBtnFullScreen;

    private InitParam initParam;
    private int playType;
    private TextView speedText;
    RadioGroup radioGroup;
    private int recIndex;
    /**
     * Current bit-rate level, 0 to 2. It starts at 2, is replaced by the server value in
     * getBitInfo, and changes in setBitLevel only after the server confirms, so a failed update
     * can roll the icons back to it.
     */
    private int bitType = 2;
    /**
     * Formats time-line seconds for both time labels. Every call to it here happens on the UI
     * thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");

    /**
     * Start time in seconds of the last selected segment, or -1 when none has been chosen. getRecs
     * uses it to go back to that segment instead of the newest one, and it survives recreation
     * only in record mode.
     */
    private long lastPlay = -1;
    private LinearLayout mRecordCtrlLayout;
    private TextView mTimeTv;




    /**
     * Maps the three radio ids to levels 0, 1 and 2. The listener then hides the group and
     * detaches itself, so later programmatic setChecked calls from setLevel (server reply or
     * rollback) cannot send another update.
     */
    private RadioGroup.OnCheckedChangeListener bitChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.radioButtonLevel1) {
                setBitLevel(0);
            } else if (checkedId == R.id.radioButtonLevel2) {
                setBitLevel(1);
            } else if (checkedId == R.id.radioButtonLevel3) {
                setBitLevel(2);
            }
            group.setVisibility(View.GONE);
            group.setOnCheckedChangeListener(null);
        }
    };

    private TimeLineView.OnTimeChangedListener timeChangedListener = new TimeLineView.OnTimeChangedListener() {
        @Override
        public void onSelectedTimeChanged(int index, cmsRecStruct rec) {//选择录像时间
            // recIndex is stored so that onCompletion can move on to recIndex + 1 when this
            // segment ends.
            recIndex = index;
            lastPlay = rec.rec_start_time;
            // The VOD URL covers exactly the chosen segment, from rec_start_time to rec_end_time,
            // both in seconds.
            mVideoPath = FenvavelRequest.getVodUrl(initParam.getFenvavelHost(), initParam.getFenvavelToken(), initParam.cam.deviceid, rec.rec_start_time, rec.rec_end_time);
            // This plays only when the segment list is loaded (recState == 1). In any other state
            // it fetches the list or shows a toast.
            StartPlay();
        }

        @Override
        public void onTimeChanged(long seconds) {//时间改变
            Date date = new Date();
            // Seconds become milliseconds for Date, e.g. 1500000000 becomes 1500000000000. Both
            // labels are written so the text is right in either orientation.
            date.setTime(seconds * 1000);
            String time = dateFormat.format(date);
            mTimeTv.setText(time);
            mLandTimeTv.setText(time);
        }

        @Override
        public void autoTime(Date date) {//秒秒的改变时间
            String time = dateFormat.format(date);
            mTimeTv.setText(time);
            mLandTimeTv.setText(time);
        }
    };

    /**
     * -1 默认，代表未获取
     * 0代表获取中
     * 1代表以获取
     */
    private int recState = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state is read after the intent, so after recreation the mode the user had
        // switched to (for example record via the record button) wins over the launch extra.
        setContentView(R.layout.fragment_baidu_mine_live);
        initParam = (InitParam) getIntent().getSerializableExtra("init_param");
        playType = getIntent().getIntExtra(PLAY_TYPE, TYPE_LIVE);
        if (savedInstanceState != null) {
            playType = savedInstanceState.getInt(PLAY_TYPE, TYPE_LIVE);
            lastPlay = savedInstanceState.getLong("lastPlay", -1);
        }
        byte[] bmpData = getIntent().getByteArrayExtra(COVER);
        if (bmpData != null)
            mCoverBitmap = BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length);
        // initView must run before getBitInfo and setLevel, because both touch radioGroup and the
        // level buttons that initView looks up. playType must already be known because
        // initCenterCtrl hides buttons based on it.
        initView();
        getBitInfo();
        setLevel(bitType);
        initSpeak();

    }

    /**
     * Looks up the shared portrait views, registers this activity for StatusView refresh events,
     * and then builds each control group.
     */
    void initView() {
        mNav = (NavigationBar) findViewById(R.id.nav_bar);
        mNav.setTitle(initParam.cam.description);
        mPlayerLayout = (FrameLayout) findViewById(R.id.player_layout);
        mCenterCtrlLayout = (LinearLayout) findViewById(R.id.center_ctrl_layout);
        mBottomCtrlLayout = (LinearLayout) findViewById(R.id.bottom_ctrl_layout);
        mRecordCtrlLayout = (LinearLayout) findViewById(R.id.record_ctrl_layout);

        mVideoView = (VideoView) findViewById(R.id.video_view);
        mStatusView = (StatusView) findViewById(R.id.viewStatus);
        mStatusView.setOnStatusChangedListener(this);

        initVideoView();
        initStatusView();
        initCenterCtrl();
        initBottomCtrl();
        initLandscapeCtrl();
    }

    private void initStatusView() {
        speedText = (TextView) findViewById(R.id.speed_text);
        // radioGroup holds the level choices. setLevel relies on its radio buttons sitting at the
        // even child positions.
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

    }

    private void initCenterCtrl() {
        mCenterBtnPlay = (ImageButton) mCenterCtrlLayout.findViewById(R.id.buttonPlay);
        mCenterBtnShot = (ImageButton) mCenterCtrlLayout.findViewById(R.id.buttonShot);
        mCenterBtnLevel = (ImageButton) mCenterCtrlLayout.findViewById(R.id.buttonLevel);
        mCenterBtnSound = (ImageButton) mCenterCtrlLayout.findViewById(R.id.buttonSound);
        mCenterBtnFullScreen = (ImageButton) mCenterCtrlLayout.findViewById(R.id.buttonFullScreen);

        mCenterBtnPlay.setOnClickListener(this);
        mCenterBtnLevel.setOnClickListener(this);
        mCenterBtnSound.setOnClickListener(this);
        mCenterBtnFullScreen.setOnClickListener(this);
        mCenterBtnShot.setOnClickListener(this);


        // The sound button's selected state mirrors the stored mute preference, so selected means
        // muted.
        mCenterBtnSound.setSelected(FenvavelUtil.isVideoViewMute(this));
        if (playType == TYPE_LIVE) {
            mCenterBtnPlay.setVisibility(View.GONE);
            mCenterBtnShot.setVisibility(View.GONE);
            // Children are hidden by position, so this depends on the child order in the layout:
            // positions 1 and 3 in live mode, only 3 in record mode.
            mCenterCtrlLayout.getChildAt(1).setVisibility(View.GONE);
            mCenterCtrlLayout.getChildAt(3).setVisibility(View.GONE);
        } else {
            mCenterBtnLevel.setVisibility(View.GONE);
            mCenterCtrlLayout.getChildAt(3).setVisibility(View.GONE);

        }
    }

    private void initBottomCtrl() {
        mBottomBtnRecord = (ImageButton) mBottomCtrlLayout.findViewById(R.id.imageButtonRecord);
        mBottomBtnSpeak = (AudioRecordButton) mBottomCtrlLayout.findViewById(R.id.imageButtonSpeak);
        mBottomBtnShot = (ImageButton) mBottomCtrlLayout.findViewById(R.id.imageButtonPrintScreen);
        mBottomAudioStrength = (ImageView) mBottomCtrlLayout.findViewById(R.id.audio_strength);


        // Recording playback is offered only when cvr_day is a non-empty number greater than zero.
        // Here it has to parse as a decimal integer, because Integer.valueOf throws on other text.
        if (!InitParam.isEmpty(initParam.cam.cvr_day) && Integer.valueOf(initParam.cam.cvr_day) > 0) {
            mBottomBtnRecord.setOnClickListener(this);
        } else {
            mBottomBtnRecord.setEnabled(false);
        }
        mBottomBtnShot.setOnClickListener(this);
        mTimeLineView = ((TimeLineView) findViewById(R.id.time_line_view));
        mTimeTv = (TextView) findViewById(R.id.time_tv);
        mExitRecord = (ImageButton) findViewById(R.id.exit_record);
        mExitRecord.setOnClickListener(this);
        // The portrait time line shares timeChangedListener with the landscape one, so a pick on
        // either sets the same recIndex and mVideoPath.
        mTimeLineView.setOnTimeChangedListener(timeChangedListener);
    }

    /**
     * Binds the overlay controls shown in landscape. They are inside mPlayerLayout, so they cover
     * the video rather than sitting below it.
     */
    private void initLandscapeCtrl() {
        mLandLayout = (RelativeLayout) mPlayerLayout.findViewById(R.id.viewLanscapeControl);

        mLandTopLayout = (LinearLayout) mPlayerLayout.findViewById(R.id.linearLayoutTop);

        mLandTitle = (TextView) mPlayerLayout.findViewById(R.id.textViewControllerTitle);
        mLandExitRecord = (ImageButton) mPlayerLayout.findViewById(R.id.exit_record_land);
        mLandBtnLevel = (ImageButton) mPlayerLayout.findViewById(R.id.buttonLevelCtrl);
        mLandBtnSound = (ImageButton) mPlayerLayout.findViewById(R.id.buttonVoice);
        mLandBtnFullScreen = (ImageButton) mPlayerLayout.findViewById(R.id.buttonOutFullScreen);
        mLandRightLayout = (LinearLayout) mPlayerLayout.findViewById(R.id.linearLayoutRight);
        mLandStrengthImg = (ImageView) mPlayerLayout.findViewById(R.id.imageviewStrengthCtrl);
        mLandBtnRecord = (ImageButton) mPlayerLayout.findViewById(R.id.imageButtonRecordCtrl);
        mLandBtnSpeak = (AudioRecordButton) mPlayerLayout.findViewById(R.id.imageButtonSpeakCtrl);

        mLandBtnShot = (ImageButton) mPlayerLayout.findViewById(R.id.imageButtonPrintScreenCtrl);

        mLandBottomLayout = (LinearLayout) mPlayerLayout.findViewById(R.id.linearLayoutBottom);
        mLandBtnPlay = (ImageButton) mPlayerLayout.findViewById(R.id.buttonPlay_land);
        mLandTimeTv = (TextView) mPlayerLayout.findViewById(R.id.time_tv_land);
        mLandTimeLineView = (TimeLineView) mPlayerLayout.findViewById(R.id.time_line_view_land);

        mLandBtnLevel.setOnClickListener(this);
        mLandBtnSound.setOnClickListener(this);
        mLandBtnFullScreen.setOnClickListener(this);
        mLandBtnShot.setOnClickListener(this);
        // Only the landscape speak button is laid out vertically, to fit the right-hand column.
        mLandBtnSpeak.setVertical(true);
        mLandBtnRecord.setOnClickListener(this);
        mLandExitRecord.setOnClickListener(this);
        mLandBtnPlay.setOnClickListener(this);
        // Both time lines drive the same listener, and getRecs gives both the same segment list,
        // so switching orientation keeps the selection logic consistent.
        mLandTimeLineView.setOnTimeChangedListener(timeChangedListener);

        mLandBtnSound.setSelected(FenvavelUtil.isVideoViewMute(this));
    }

    private void initVideoView() {
        // The video view's own start delay, in milliseconds.
        mVideoView.setDelayMS(500);
        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == 3) { // video rendering start
                    Log.d(TAG, "video rendering start!");
                    // Playback is started once the first frame renders, and the info code is
                    // passed on unhandled by returning false.
                    mVideoView.start();

                } else if (what == 701) { // buffering start
                    // mBuffering tracks the span between the buffering-start and buffering-end
                    // codes, and the status view shows the loading state in the meantime.
                    mStatusView.showState(1);
                    mBuffering = true;

                } else if (what == 702) { // buffering end
                    mStatusView.showState(0);
                    mBuffering = false;
                }
                return false;
            }
        });
        mVideoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            }
        });
        mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Buttons stay disabled from StartPlay until this point. The mute preference is
                // applied here because each new playback starts with the player's own audio state.
                mStatusView.showState(0);
                enableButtons(true);
                mVideoView.mute(FenvavelUtil.isVideoViewMute(getBaseContext()) ? 1 : 0);
                if (playType == TYPE_RECORD) {
                    // The time line scrolls along with record playback only. The one picked by
                    // getTimeLineView follows the current orientation.
                    getTimeLineView().startAutoScroll();
                }
            }
        });
        mVideoView.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            }
        });

        mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // When a segment ends, the next one in the list is taken if it exists. When getRec
                // returns null past the end, playback stays stopped and the buttons stay disabled.
                enableButtons(false);
                if (playType == TYPE_RECORD) {
                    getTimeLineView().stopAutoScroll();

                    // continue with the next recording segment
                    cmsRecStruct rec = getTimeLineView().getRec(recIndex + 1);
                    if (rec != null) {
                        recIndex++;
                        Log.i("time", recIndex + ": " + new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date(rec.rec_start_time * 1000L)));
                        // Only the time line is moved to the next segment's start. recIndex has
                        // already been advanced so that the following completion looks one
                        // further.
                        getTimeLineView().changeTime(rec.rec_start_time);
                    }
                }
            }
        });
        mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                // Any player error shows the same status error for the camera. The status view's
                // refresh then goes back through onRefresh and StartPlay.
                mStatusView.showError(100, initParam.cam);
                enableButtons(false);
                if (playType == TYPE_RECORD) {
                    getTimeLineView().stopAutoScroll();
                }
                return false;
            }
        });
        findViewById(R.id.video_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the video only toggle the landscape overlay. In portrait the controls
                // are always shown, so the tap does nothing there.
                boolean isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? false : true;
                if (isLand) {
                    mLandLayout.setVisibility(mLandLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });
        // Focus lets the video view receive key events.
        mVideoView.requestFocus();
    }



    /**
     * Sets both level icons for levels 0 to 2 and checks the matching radio button. The radio for
     * level n is child n*2, e.g. level 1 checks child 2, because odd positions hold other views.
     */
    private void setLevel(int level) {
        if (level == 0) {
            mCenterBtnLevel.setImageResource(R.drawable.main_live_level1);
            mLandBtnLevel.setImageResource(R.drawable.main_live_level1);
        } else if (level == 1) {
            mCenterBtnLevel.setImageResource(R.drawable.main_live_level2);
            mLandBtnLevel.setImageResource(R.drawable.main_live_level2);
        } else if (level == 2) {
            mCenterBtnLevel.setImageResource(R.drawable.main_live_level3);
            mLandBtnLevel.setImageResource(R.drawable.main_live_level3);
        }
        ((RadioButton) radioGroup.getChildAt(level * 2)).setChecked(true);
    }

    /**
     * Both speak buttons get the camera parameters and their own strength indicator, so either
     * orientation can send audio.
     */
    private void initSpeak() {
        mBottomBtnSpeak.setAudioStrengthImg(mBottomAudioStrength);
        mBottomBtnSpeak.setParam(initParam);
        mLandBtnSpeak.setAudioStrengthImg(mLandStrengthImg);
        mLandBtnSpeak.setParam(initParam);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh screen-bright wake lock is taken on every resume and released in onPause, so the
        // screen stays on only while the player is in the foreground.
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "WAKE");
        mWakeLock.acquire();
        if (mVideoView != null && mCoverBitmap != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = mBmpConfig;
            // The cover shows only while mCoverBitmap is still set. onPause recycles it, so later
            // resumes play without a cover.
            mVideoView.setVideoCover(mCoverBitmap);
        }

        setDisplay();
        // Every resume restarts playback from the beginning in the current mode, because onPause
        // stops it fully.
        StartPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWakeLock != null) {
            mWakeLock.release();
        }

        // Playback is stopped rather than paused, so onResume always has to start a new stream.
        mVideoView.stopPlayback(true);
        if (mCoverBitmap != null) {
            mCoverBitmap.recycle();
            mCoverBitmap = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs when the activity handles the orientation change itself, and rearranges the layout
        // without restarting playback.
        setDisplay();
    }


    /**
     * Single entry point for (re)starting playback in the current mode. It stops any running
     * stream, shows the loading state, and disables the buttons until onPrepared turns them back
     * on.
     */
    private void StartPlay() {
        if (mVideoView.isPlaying()) {
            mVideoView.stopPlayback(true);
        }
        mStatusView.showState(1);
        enableButtons(false);
        if (playType == TYPE_RECORD) {
            // recState gates record playback: -1 fetches the segment list, 1 plays mVideoPath,
            // and 0 means a fetch is still running.
            if (recState == -1) {
                getRecs();
            } else if (recState == 1) {
                // Buffering is enabled only for recorded playback. In live mode the same call
                // passes false.
                mVideoView.bufferON(playType == TYPE_RECORD);
                mVideoView.playVideo(mVideoPath, true);
            } else {
                ToastUtil.toast(this, "正在获取录像记录");
            }
        } else if (playType == TYPE_LIVE) {
            // Live mode always fetches a new stream URL instead of reusing mVideoPath.
            getLiveUrl();
        }

    }

    /**
     * Asks the server for the camera's live address and plays the url field of the JSON reply. A
     * network failure gives error 101, while an empty url or unreadable JSON gives error 100.
     */
    private void getLiveUrl() {
        FenvavelRequest.getLivePlayAddr(initParam.getFenvavelHost(), initParam.getFenvavelToken(), initParam.cam.deviceid, null, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mStatusView.showError(101, initParam.cam);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read on the callback thread, because the view work below has to run
                // on the UI thread.
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(body);
                            if (json.optString("url").length() > 0) {
                                mVideoPath = json.optString("url");
                                mVideoView.bufferON(playType == TYPE_RECORD);
                                mVideoView.playVideo(mVideoPath, true);
                            } else {
                                mStatusView.showError(100, initParam.cam);
                            }
                        } catch (JSONException e) {
                            mStatusView.showError(100, initParam.cam);
                        }

                    }
                });
            }
        });

    }

    /**
     * Toggles only the portrait center and bottom buttons. The landscape buttons keep their own
     * state.
     */
    private void enableButtons(boolean enable) {
        mCenterBtnPlay.setEnabled(enable);
        mCenterBtnShot.setEnabled(enable);
        mCenterBtnLevel.setEnabled(enable);
        mCenterBtnSound.setEnabled(enable);
        mBottomBtnSpeak.setEnabled(enable);
        mBottomBtnShot.setEnabled(enable);
    }

    /**
     * show/hide navigationbar and statusbar
     */
    void setUiStatusBar(boolean visible) {
        View decorView = getWindow().getDecorView();
        // When hidden, the flags drop the status bar and let the layout extend under it. The
        // navigation bar is hidden only where the hide-navigation flag exists (API 14 and up).
        int uiOptions = visible ? View.SYSTEM_UI_FLAG_VISIBLE : View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        if (!visible && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            decorView.setSystemUiVisibility(uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * Rebuilds the layout from the current orientation and playType. The player is full height in
     * landscape and 16:9 in portrait, e.g. width 1080 gives (1080 * 9) / 16 = 607.
     */
    private void setDisplay() {
        boolean isLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? false : true;

        // 设置播放界面
        Pair<Integer, Integer> res = ScreenResolution.getResolution(this);

        m_DispW = res.first;
        // MATCH_PARENT in landscape makes the player fill the screen.
        int dispH = isLand ? ViewGroup.LayoutParams.MATCH_PARENT : (m_DispW * 9) / 16;

        ViewGroup.LayoutParams lp1 = mPlayerLayout.getLayoutParams();
        lp1.height = dispH;
        mPlayerLayout.requestLayout();

        mNav.setVisibility(isLand ? View.GONE : View.VISIBLE);
        mCenterCtrlLayout.setVisibility(isLand ? View.GONE : View.VISIBLE);
        mBottomCtrlLayout.setVisibility(isLand ? View.GONE : View.VISIBLE);
        mRecordCtrlLayout.setVisibility(isLand ? View.GONE : View.VISIBLE);
        mLandLayout.setVisibility(isLand ? View.VISIBLE : View.GONE);
        mLandTopLayout.setVisibility(isLand ? View.VISIBLE : View.GONE);
        // The mode-specific settings below come after the orientation-based ones and override them
        // for the views they touch, such as mRecordCtrlLayout and the center play, shot and level
        // buttons.
        if (playType == TYPE_LIVE) {
            mLandRightLayout.setVisibility(isLand ? View.VISIBLE : View.GONE);
            mLandBottomLayout.setVisibility(View.GONE);
            mLandBtnPlay.setVisibility(View.GONE);
            mLandBtnLevel.setVisibility(View.VISIBLE);
            mLandExitRecord.setVisibility(View.GONE);
            mCenterBtnLevel.setVisibility(View.VISIBLE);
            mCenterBtnShot.setVisibility(View.GONE);
            mCenterBtnPlay.setVisibility(View.GONE);
            mRecordCtrlLayout.setVisibility(View.GONE);
        } else if (playType == TYPE_RECORD) {
            mLandBottomLayout.setVisibility(isLand ? View.VISIBLE : View.GONE);
            mLandRightLayout.setVisibility(View.GONE);
            mLandBtnPlay.setVisibility(View.VISIBLE);
            mLandBtnLevel.setVisibility(View.GONE);
            mLandExitRecord.setVisibility(View.VISIBLE);
            mCenterBtnLevel.setVisibility(View.GONE);
            mCenterBtnShot.setVisibility(View.VISIBLE);
            mCenterBtnPlay.setVisibility(View.VISIBLE);
            mRecordCtrlLayout.setVisibility(View.VISIBLE);
        }
        // The system bars and window full-screen flags follow the orientation: hidden and
        // unlimited layout in landscape, restored in portrait.
        setUiStatusBar(!isLand);
        Window myWindow = getWindow();
        WindowManager.LayoutParams params = myWindow.getAttributes();
        if (isLand) {
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            myWindow.setAttributes(params);
            myWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            myWindow.setAttributes(params);
            myWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }


    /**
     * Grabs the current frame and writes it as a JPEG at quality 100 into SollaRix/ScreenShot on
     * external storage. The name is the camera description plus a timestamp to the millisecond, so
     * quick repeated shots get different files.
     */
    private void saveCurrentBitmap() {
        Bitmap bmp = mVideoView.takePicture();
        File appDir = new File(Environment.getExternalStorageDirectory(), "SollaRix/ScreenShot");
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        String fileName = initParam.cam.description + "-" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Feedback (toast, media scan, flash and sound) happens only after the file is fully
            // written and closed. Any failure to open or write ends in the failure toast instead.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            ToastUtil.toast(this, "已保存至我的截图");
            // 最后通知图库更新
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
            startAnim();
            playSound();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.toast(this, "未能保存截图");
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.toast(this, "未能保存截图");
        }
    }

    /**
     * Created on the first screenshot and released in onDestroy. mShotSoundId holds the loaded
     * shutter sound for later calls.
     */
    private SoundPool mSoundPool;
    private int mShotSoundId;

    /**
     * The first call has to wait for the sound to load, so it plays from the load listener. Later
     * calls play the cached id right away.
     */
    private void playSound() {
        if (mSoundPool != null) {
            mSoundPool.play(mShotSoundId, 5.0f, 5.0f, 0, 0, 1);
            return;
        }
        // A single stream is enough, because only one shutter sound plays at a time.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                soundPool.play(sampleId, 5.0f, 5.0f, 0, 0, 1);
            }
        });
        mShotSoundId = mSoundPool.load(this, R.raw.video_shot, 0);
    }

    @Override
    public void onDestroy() {
        // Releases the sound pool if a screenshot ever created it, and nulls it so playSound would
        // create a new one.
        super.onDestroy();
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    /**
     * Flash effect for a screenshot: the flash view is shown, faded from fully opaque to
     * transparent over 200 ms, and hidden again when the fade ends.
     */
    private void startAnim() {

        AlphaAnimation anim = new AlphaAnimation(1, 0);
        anim.setDuration(200);

        final View flash = mPlayerLayout.findViewById(R.id.flash);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                flash.setVisibility(View.GONE);
            }
        });
        flash.setVisibility(View.VISIBLE);
        flash.startAnimation(anim);
    }

    @Override
    public void onRefresh() {
        // The status view's refresh request simply retries playback in the current mode.
        StartPlay();
    }

    @Override
    public void onClick(View v) {
        // Each action is matched from either its portrait or its landscape button, so both layouts
        // share one handler.
        int id = v.getId();
        if (id == mCenterBtnFullScreen.getId() || id == mLandBtnFullScreen.getId()) {
            // The button flips the requested orientation. From then on the activity stays in the
            // requested orientation and no longer follows the sensor.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (id == mCenterBtnShot.getId() || id == mBottomBtnShot.getId() || id == mLandBtnShot.getId()) {
            saveCurrentBitmap();
        } else if (id == mBottomBtnRecord.getId() || id == mLandBtnRecord.getId())   //录像
        {
            // Live playback stops and playType changes before setDisplay, so the layout switches
            // to the record controls. The segment list is fetched again on every press, whatever
            // recState holds.
            mVideoView.stopPlayback(true);
            playType = TYPE_RECORD;
            mStatusView.showState(1);
            setDisplay();
            getRecs();
        } else if (id == mCenterBtnLevel.getId() || id == mLandBtnLevel.getId())   //分辨率
        {
            // The level choice opens; a pick sends the new level (bitChangeListener).
            radioGroup.setVisibility(View.VISIBLE);
            radioGroup.setOnCheckedChangeListener(bitChangeListener);
        } else if (id == mCenterBtnSound.getId() || id == mLandBtnSound.getId())  //声音
        {
            // The stored preference is flipped first and then read back to set the player and both
            // button states, so all three stay consistent with the preference.
            FenvavelUtil.setVideoViewMute(this, !FenvavelUtil.isVideoViewMute(this));
            mVideoView.mute(FenvavelUtil.isVideoViewMute(this) ? 1 : 0);
            mCenterBtnSound.setSelected(FenvavelUtil.isVideoViewMute(this));
            mLandBtnSound.setSelected(FenvavelUtil.isVideoViewMute(this));
        } else if (id == mCenterBtnPlay.getId() || id == mLandBtnPlay.getId())  //播放互动
        {
            // Pause and resume also stop and start the time line scroll. Selected play buttons
            // mean paused.
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                mCenterBtnPlay.setSelected(true);
                mLandBtnPlay.setSelected(true);
                getTimeLineView().stopAutoScroll();
            } else {
                mVideoView.start();
                mCenterBtnPlay.setSelected(false);
                mLandBtnPlay.setSelected(false);
                getTimeLineView().startAutoScroll();
            }
        } else if (id == mExitRecord.getId() || id == mLandExitRecord.getId())   //录像退出
        {
            // Leaving record mode stops the segment, switches the layout back to the live
            // controls, and fetches a new live stream.
            mVideoView.stopPlayback(true);
            playType = TYPE_LIVE;
            setDisplay();
            StartPlay();
        }
    }

    /**
     * Reads the camera's bit setting and shows its bitlevel (default 2). A reply counts as valid
     * only with an empty error_code and a non-empty request_id; otherwise onFailure is called,
     * whose UI runnable does nothing, so the current level stays.
     */
    public void getBitInfo() {
        FenvavelRequest.getSetting(initParam.getFenvavelHost(), initParam.getFenvavelToken(), initParam.cam.deviceid, "bit", new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(body);
                            if (json.optString("error_code").equals("") && !json.optString("request_id").equals("")) {
                                bitType = json.optInt("bitlevel", 2);
                                setLevel(bitType);
                            } else {
                                onFailure(null, null);
                            }

                        } catch (JSONException e) {
                            onFailure(null, null);
                        }
                    }
                });
            }
        });
    }


    /**
     * Updates the icons right away but keeps bitType until the server confirms. The level is sent
     * as a string in a bitlevel JSON object.
     */
    private void setBitLevel(final int level) {
        setLevel(level);
        JSONObject json = new JSONObject();
        try {
            json.put("bitlevel", level + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FenvavelRequest.updateSetting(initParam.getFenvavelHost(), initParam.getFenvavelToken(), initParam.cam.deviceid, json.toString(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the icons and radio selection go back to the last confirmed
                        // level in bitType.
                        setLevel(bitType);
                        ToastUtil.toast(getBaseContext(), "设置失败");
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(body);
                            // The same success test as getBitInfo. Only then does bitType take the
                            // new level, and a toast names the mode for levels 0 to 2.
                            if (json.optString("error_code").equals("") && !json.optString("request_id").equals("")) {
                                String mode = "";
                                if (level == 0) {
                                    mode = "流畅模式";
                                } else if (level == 1) {
                                    mode = "高清模式";
                                } else if (level == 2) {
                                    mode = "超清模式";
                                }
                                bitType = level;
                                ToastUtil.toast(getBaseContext(), mode);
                            } else {
                                onFailure(null, null);
                            }

                        } catch (JSONException e) {
                            onFailure(null, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * 获取录像列表
     */
    public void getRecs() {
        // Marks a fetch as running, so a StartPlay in the meantime only shows a toast instead of
        // sending a second request.
        recState = 0;

        // Current time in seconds, the end of the requested window.
        long et = System.currentTimeMillis() / 1000;
        // The window covers the last cvr_day days in seconds. For example, cvr_day "7" gives st =
        // et - 604800; an empty cvr_day gives an empty window.
        long st = et - (InitParam.isEmpty(initParam.cam.cvr_day) ? 0 : Integer.valueOf(initParam.cam.cvr_day)) * 24 * 60 * 60;
        FenvavelRequest.getPlayList(initParam.getFenvavelHost(), initParam.getFenvavelToken(), initParam.cam.deviceid, st, et, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure allows a later StartPlay to try again.
                        mStatusView.showError(101, initParam.cam);
                        recState = -1;
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(body);
                            // A missing error_code reads as 0 and counts as success when there is
                            // at least one result. Each result item is a [start, end] pair in
                            // seconds.
                            if (json.optInt("error_code") <= 0 && json.getJSONArray("results").length() > 0) {
                                // A missing results array throws JSONException here and is
                                // reported as error 101.
                                JSONArray array = json.getJSONArray("results");
                                ArrayList<cmsRecStruct> recs = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONArray item = array.getJSONArray(i);
                                    recs.add(new cmsRecStruct(item.optLong(0), item.optLong(1)));
                                }
                                // Both time lines get the same list, so either orientation can
                                // pick segments.
                                mTimeLineView.setRecs(recs);
                                mLandTimeLineView.setRecs(recs);
                                recState = 1;

                                if (lastPlay == -1) {
                                    // Selecting on the time line picks where playback starts: the
                                    // newest segment on a first load, or the segment at lastPlay
                                    // after recreation.
                                    getTimeLineView().goLast();
                                } else {
                                    getTimeLineView().changeTime(lastPlay);
                                }

                                // Only the success path returns early; every failure falls through
                                // to reset recState to -1, so the next StartPlay fetches the list
                                // again instead of waiting forever.
                                return;
                            } else {
                                mStatusView.showError(100, initParam.cam);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mStatusView.showError(101, initParam.cam);
                        }
                        recState = -1;
                    }
                });
            }
        });
    }

    /**
     * Returns the portrait or landscape time line, matching the current orientation. Both hold the
     * same segment list, so callers only need the visible one.
     */
    public TimeLineView getTimeLineView() {
        return  (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? mTimeLineView : mLandTimeLineView;
    }

    /**
     * Returns the speak button visible in the current orientation. It is used to route the
     * permission result to the button that asked for it.
     */
    public AudioRecordButton getSpeakButton(){
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? mBottomBtnSpeak : mLandBtnSpeak;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // lastPlay is saved only in record mode. After recreating in live mode it therefore starts
        // at -1, and a later record switch opens the newest segment.
        outState.putInt(PLAY_TYPE, playType);
        if (playType == TYPE_RECORD) {
            outState.putLong("lastPlay",lastPlay);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // This request code is handled only by forwarding it to the current speak button's
            // permission listener, and only when that listener is set.
            case 12291: {
                if (getSpeakButton().permissionListener != null) {
                    PermissionUtil.onRequestPermissionsResult(VideoPlayerActivity.this, getSpeakButton().permissionListener, requestCode, permissions,
                            grantResults);
                }
                break;
            }
        }
    }
}
