/*
 * Runs a Bluetooth blood-pressure measurement screen: it scans for and connects to the monitor,
 * keeps the link alive with a battery heartbeat, starts and stops a measurement, polls for
 * results, and hands the final reading back as this activity's result. The BLE manager is created
 * with this activity, and the public get… and check… methods are its entry points; most of them
 * hop onto the UI thread before touching views or flags. Connection state codes are posted to
 * myHandler and change isConnet, measureStart and measureIng, which every other step reads. The
 * two Timers, the handler's delayed posts and the receivers are all torn down by close(), which
 * finish() or onDestroy runs only once thanks to isAppStart.
 */
package com.melrero.sollarix.activity.zhen;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sollarix.http.util.ToastUtil;
import cn.sollarix.ui.BaseActivity;

import com.dooland.health.ble.BatteryInfo;
import com.dooland.health.ble.DeviceInfo;
import com.dooland.health.ble.ProxyBleManager;
import com.dooland.health.ble.ResultInfo;
import com.melrero.sollarix.R;
import com.melrero.sollarix.bean.BloodHeard;
import com.melrero.sollarix.util.LogUtil;
import com.melrero.sollarix.util.Utils;
import com.melrero.sollarix.view.DrawLineView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 血压仪测试
 */
public class MumuMeasureActivity extends BaseActivity {

    private static final String SYSTEM_REASON = "reason";
    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MSG_HEARTBEAT_LOST = 5;
    /**
     * Static, so it is shared by every instance: initProxyBleManager sets it true and
     * finish/onDestroy clear it. It gates the handler's connected-view updates and makes sure
     * teardown in onDestroy runs only if finish has not already run it.
     */
    private static boolean isAppStart = false;
    private ImageView mSphyStatusImg;
    private ImageView mSphyBatteryImg;
    private TextView mSphyStatusTv;
    private TextView mSphyBatteryTv;
    private TextView mSphyPressureTv;
    private TextView devicesearch;
    private Button mMeasureBloodBtn;
    private Button mStopBloodBtn;

    // 计数器
    private int count = 0;

    private RelativeLayout ecg_relativelayout;
    private Animation left;
    private Animation right;
    private ImageView mImageview_left;
    private ImageView mImageview_right;

    /**
     * Heartbeat timestamps in wall-clock milliseconds: sendTime is stamped when a battery command
     * goes out and responseTime when getBatteryInfo answers, so a reply makes responseTime >=
     * sendTime.
     */
    private long responseTime = 0;
    private long sendTime = 0;

    /**
     * timer drives result polling during a measurement and checkTimer drives the heartbeat; each
     * is cancelled and nulled by its own stop method, so a null field means nothing is scheduled.
     */
    private Timer timer;
    private Timer checkTimer;

    // 蓝牙管理类
    private ProxyBleManager bleManager;
    private BluetoothAdapter mBtAdapter;

    // 是否已连接
    private boolean isConnet = false;
    /**
     * measureStart is set once the user starts a measurement and blocks a second start; measureIng
     * is set only once pressure values arrive, and getErrorCode acts only while it is true.
     */
    private boolean measureStart = false;
    private boolean measureIng = false;
    /**
     * Taken from getDeviceInfo and passed on with the final result.
     */
    private String deviceId;
    private TimerTask heartbeatTask;

    /**
     * Runs on the main thread; MESSAGE_STATE_CHANGE carries the manager's state code in arg1,
     * which getConnetState posts.
     */
    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
                        // Code 3 counts as connected only while isAppStart is set, so a late
                        // callback after teardown changes neither the flag nor the views.
                        case 3:
                            if (isAppStart) {
                                isConnet = true;
                                connectView();
                            }
                            break;
                        // Code 2 also cancels result polling and resets the views, leaving the
                        // measure button visible but not clickable.
                        case 2:
                            isConnet = false;
                            measureIng = false;
                            measureStart = false;
                            stopTimer();
                            disconnectView();
                            break;
                        // Code 1 drops the link through the manager and resets only the three
                        // texts, leaving the buttons and animation as they were.
                        case 1:
                            isConnet = false;
                            measureIng = false;
                            bleManager.stopConnet();
                            if (isAppStart) {
                                mSphyStatusTv.setText(getResources()
                                        .getString(R.string.disconnect));
                                mSphyBatteryTv.setText(getResources()
                                        .getString(R.string.percentage));
                                mSphyPressureTv.setText(getResources()
                                        .getString(R.string.pressure_number));
                            }
                            measureStart = false;
                            break;
                        // Code 0 resets everything and restarts the scan through
                        // initProxyBleManager.
                        case 0:
                            isConnet = false;
                            measureIng = false;
                            measureStart = false;
                            disconnectView();
                            initProxyBleManager();
                            break;
                        // Code 4 shows the connected view and asks the device for its info;
                        // isConnet is not set here.
                        case 4:
                            connectView();
                            bleManager.sendDeviceCmd();
                            break;
                        default:
                            break;
                    }
                    break;
                // Posted by the heartbeat after repeated missing replies; zeroing both times lets
                // the next heartbeat start cleanly.
                case MSG_HEARTBEAT_LOST:
                    // 断开连接
                    sendTime = responseTime = 0;
                    isConnet = false;
                    bleManager.stopConnet();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sphygmomanometer_new);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // May be null on a device without Bluetooth; onActivityResult checks for that.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

    }

    /**
     * Runs on every onResume, so view fields are looked up again each time; the two heartbeat
     * animations are loaded here for ecgShow.
     */
    private void initView() {
        mMeasureBloodBtn = (Button) findViewById(R.id.measure_blood_btn);
        mStopBloodBtn = (Button) findViewById(R.id.stop_measure_blood_btn);
        mSphyStatusImg = (ImageView) findViewById(R.id.sphygmomanometer_status_img);
        mSphyBatteryImg = (ImageView) findViewById(R.id.sphygmomanometer_battery_img);
        mSphyStatusTv = (TextView) findViewById(R.id.sphygmomanometer_status_tv);
        mSphyBatteryTv = (TextView) findViewById(R.id.sphygmomanometer_battery_tv);
        mSphyPressureTv = (TextView) findViewById(R.id.sphygmomanometer_pressure_tv);
        ecg_relativelayout = (RelativeLayout) findViewById(R.id.ecg_relativelayout);
        mImageview_left = (ImageView) findViewById(R.id.heartbeat_left);
        mImageview_right = (ImageView) findViewById(R.id.heartbeat_right);
        devicesearch = (TextView) findViewById(R.id.devicesearch);
        DrawLineView view = new DrawLineView(getApplicationContext());
        ecg_relativelayout.addView(view);
        left = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_left);
        right = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_right);
    }

    private void initClickListener() {
        mStopBloodBtn.setOnClickListener(clickListener);
        mMeasureBloodBtn.setOnClickListener(clickListener);
    }

    /**
     * Leaves the measure button visible but not clickable, so a tap cannot reach getStartOk until
     * connectView re-enables it.
     */
    private void disconnectView() {
        mSphyStatusTv.setText(getResources().getString(R.string.disconnect));
        mSphyBatteryTv.setText(getResources().getString(R.string.percentage));
        mSphyPressureTv.setText(getResources().getString(R.string.pressure_number));
        mStopBloodBtn.setVisibility(View.GONE);
        ecgDisable();
        mMeasureBloodBtn.setVisibility(View.VISIBLE);
        mMeasureBloodBtn.setClickable(false);
    }

    private void connectView() {
        devicesearch.setVisibility(View.GONE);
        mSphyStatusTv.setText(getResources().getString(R.string.connected));
        mSphyPressureTv.setText(getResources().getString(R.string.pressure_number));
        mMeasureBloodBtn.setClickable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
        initClickListener();
        // Paired with onPause, which unregisters the manager's receiver that this call registers.
        initProxyBleManager();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result for request code 999: with no adapter or Bluetooth still off the screen closes;
        // otherwise the connection flag is reset and scanning starts again.
        if (requestCode == 999) {
            if (mBtAdapter == null || !mBtAdapter.isEnabled()) {
                ToastUtil.toast(this, 17, "打开蓝牙才能使用");
                finish();
            } else {
                isConnet = false;
                initProxyBleManager();
            }
        }
    }

    /**
     * The manager is created once and reused across resumes. The receiver registration and scan
     * are delayed 100 ms, and scanLeDevice adds another 200 ms, so scanning starts about 300 ms
     * after this call.
     */
    private void initProxyBleManager() {
        isAppStart = true;
        myHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                initReceiver();
                scanLeDevice();
            }
        }, 100);
        if (bleManager == null) bleManager = new ProxyBleManager(this);
        bleManager.registerReceiver();
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(mBtChangeReceiver, filter);
    }

    /**
     * Stops the measurement before the heartbeat and then the link, so the device gets the stop
     * command while still connected.
     */
    private void stopConnet() {
        stopError();
        stopCheckTimer();
        bleManager.stopConnet();
    }

    private void stopCheckTimer() {
        if (checkTimer != null) {
            checkTimer.cancel();
            checkTimer = null;
        }
    }

    private void stopError() {
        stopTimer();
        bleManager.sendStopMeasure();
    }


    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Skipped when already connected; the 200 ms delay runs on myHandler, so close() drops it if
     * it is still pending.
     */
    private void scanLeDevice() {
        if (!isConnet) {
            myHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    bleManager.scanLeDevice(true);
                }
            }, 200);
        }
    }

    /**
     * Starts the heartbeat: after 10 ms and then every 2 s it sends a battery command. While
     * replies arrive, responseTime follows each send and count stays 0. With no reply the gap
     * exceeds 2000 ms, and the tick resends and counts. Trace: the first tick sends; the ticks at
     * 2, 4, 6 and 8 s resend with count 0 to 3; the tick at about 10 s sees count 4 > 3, cancels
     * itself and posts MSG_HEARTBEAT_LOST. A reply arriving in between resets count on the next
     * tick.
     */
    private void checkConnet() {
        stopCheckTimer();
        count = 0;
        if (isConnet) {
            if (checkTimer == null) {
                heartbeatTask = new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's thread, so the check and the send move to
                        // the UI thread, where the other flags and bleManager calls also run.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ((sendTime - responseTime) < 2000L) {
                                    count = 0;
                                    bleManager.sendBatteryCmd();
                                    sendTime = System.currentTimeMillis();
                                } else {
                                    if (count > 3) {
                                        if (checkTimer != null) {
                                            checkTimer.cancel();
                                            checkTimer = null;
                                            heartbeatTask = null;
                                            myHandler.sendEmptyMessage(MSG_HEARTBEAT_LOST);
                                        }

                                    } else {
                                        sendTime = System.currentTimeMillis();
                                        bleManager.sendBatteryCmd();
                                    }

                                    count++;
                                }
                            }
                        });
                    }
                };
                checkTimer = new Timer();
            }
            // Runs only while isConnet is true; a heartbeat started before the connected state is
            // set does nothing.
            checkTimer.schedule(heartbeatTask, 10, 1000 * 2);
        }
    }

    /**
     * 启动连接检测
     */
    public void checkCmdOk(boolean ok) {
        if (ok) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    checkConnet();
                }
            });
        }
    }

    // 电量返回
    public void getBatteryInfo(final BatteryInfo info) {
        // Stamped before the UI hop so the heartbeat sees the reply at once.
        responseTime = System.currentTimeMillis();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSphyBatteryTv.setText(info.value + "%");
            }
        });
    }

    // 请求开锁指令
    public void getCmdTime(int key) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bleManager.sendUnlockCmd(key);
            }
        });
    }

    public void getConnetState(int state) {
        myHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1)
                .sendToTarget();
    }

    // 返回设备信息
    public void getDeviceInfo(DeviceInfo info) {
        deviceId = info.getDeviceId();
        if (info.getDeviceId().startsWith("0280")) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    boolean ctl = bleManager.isChinaTelecom();
                    if (ctl) {
                        bleManager.sendSystemTimeCmd();
                    }
                }
            });
        } else {
            checkCmdOk(true);
        }
    }

    // 返回异常码信息
    public void getErrorCode(String errorCode) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (measureIng) {
                    stopError();
                    measureIng = false;
                    measureStart = false;
                }
            }
        });
    }

    // 获取血压值
    public void getPressValue(final int value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isConnet) {
                    stopConnet();
                } else {
                    mSphyPressureTv.setText(Utils.toThreeString(value));
                    measureIng = true;
                }
            }
        });
    }

    // 获取血压结果
    public void getResult(final ResultInfo info) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!isConnet) {
                    stopConnet();
                } else {
                    // The extra keys "intent_name", "deviceId" and "CurrentUser" must match what
                    // MumuResultActivity reads; it uploads the reading for that member. finish()
                    // here also runs close(), which ends polling and the connection.
                    measureStart = false;

                    Intent intent = new Intent(MumuMeasureActivity.this,
                            MumuResultActivity.class);
                    BloodHeard userBlood = new BloodHeard();
                    userBlood.setSbpValue(info.sbpValue);
                    userBlood.setDbpValue(info.dbpValue);
                    userBlood.setHhValue(info.hhValue);
                    intent.putExtra("intent_name", userBlood);
                    intent.putExtra("deviceId", deviceId);
                    intent.putExtra("CurrentUser", getIntent().getSerializableExtra("CurrentUser"));

                    // The intent is not started here; it goes back to the caller as this
                    // activity's result.
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Used both by the measure button and as a callback. It does nothing while a measurement is
     * running or when ok is false. If the link is down it rescans instead of starting.
     */
    public void getStartOk(boolean ok) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!measureStart) {
                    if (ok) {
                        if (isConnet) {
                            measureStart = true;
                            bleManager.sendStartMeasure();
                            // Result polling starts right after the start command, and the stop
                            // button replaces the measure button.
                            doStartMeasure();
                            mStopBloodBtn.setVisibility(View.VISIBLE);
                            mMeasureBloodBtn.setVisibility(View.GONE);
                            ecgShow();
                        } else {
                            initProxyBleManager();
                        }
                    }
                }
            }
        });
    }

    /**
     * The UI only returns to the idle state here, once the device confirms a stop, not when the
     * stop button is tapped.
     */
    public void getStopOk(boolean ok) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    measureStart = false;
                    stopTimer();
                    ecgDisable();
                    mStopBloodBtn.setVisibility(View.GONE);
                    mMeasureBloodBtn.setVisibility(View.VISIBLE);
                    mMeasureBloodBtn.setClickable(true);
                }
            }
        });
    }

    /**
     * The right animation is played first on the left image only, with repeat count 1, so it plays
     * twice. When it ends, and only if the measurement is still running, both images loop forever
     * with the animations swapped. The listener is removed so the loop does not restart itself.
     */
    private void ecgShow() {
        mImageview_left.setVisibility(View.VISIBLE);
        mImageview_right.setVisibility(View.VISIBLE);
        right.setRepeatCount(1);
        right.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mImageview_left.setAlpha(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (measureStart) {
                    mImageview_right.setAlpha(1.0f);
                    left.setRepeatCount(Animation.INFINITE);
                    right.setRepeatCount(Animation.INFINITE);
                    right.setAnimationListener(null);
                    mImageview_left.startAnimation(right);
                    mImageview_right.startAnimation(left);
                }
            }
        });
        mImageview_left.startAnimation(right);
    }

    /**
     * Clearing the animations also stops the infinite loop that ecgShow sets up.
     */
    private void ecgDisable() {
        mImageview_left.clearAnimation();
        mImageview_right.clearAnimation();
        mImageview_left.setVisibility(View.GONE);
        mImageview_right.setVisibility(View.GONE);
    }


    // 定时请求测量结果
    private void doStartMeasure() {
        stopTimer();
        TimerTask resultPollTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        bleManager.sendResultCmd();
                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(resultPollTask, 10, 450);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finish() clears isAppStart before calling close(), so this check stops a second teardown
        // when destruction follows finish.
        if (isAppStart) {
            isAppStart = false;
            close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Assumes onResume has created bleManager, which it does before any pause.
        bleManager.unRegisterReceiver();
    }

    @Override
    public void finish() {
        ecgDisable();
        super.finish();
        isAppStart = false;
        close();
    }

    private void close() {
        // Pending delayed posts are dropped. A receiver that was never registered is only logged;
        // any other exception is logged too, and the teardown steps after it are skipped.
        myHandler.removeCallbacksAndMessages(null);
        try {
            unregisterReceiver(mBtChangeReceiver);
        } catch (Exception e) {
            LogUtil.error("not use this method" + " --> initProxyBleManager");
        }
        try {
            stopTimer();
            stopConnet();
            bleManager.finish();
            bleManager.unBind();
        } catch (Exception e) {
            LogUtil.error("not use this method" + " --> initProxyBleManager");
        }
    }

    /******************************************************
     * 监听 代码块开始
     *****************************************************/

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.measure_blood_btn:
                    getStartOk(true);
                    break;
                case R.id.stop_measure_blood_btn:
                    // The stop command is sent only while connected; the views change only when
                    // getStopOk confirms.
                    if (isConnet) {
                        bleManager.sendStopMeasure();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private BroadcastReceiver mBtChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 系统对话框关闭时断开连接
            if (action != null
                    && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Any non-null reason extra stops the measurement and the link; broadcasts without
                // one are ignored.
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    stopConnet();
                }
            }
        }
    };
}
