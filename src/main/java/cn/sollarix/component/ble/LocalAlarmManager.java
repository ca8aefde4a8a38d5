/*
 * Drives the phone's own alarm outputs: a looping sound on the DTMF stream, a vibration pattern,
 * and a blinking camera torch, plus a one-shot notification variant of each. onDisconnectAlarm and
 * openAlarm start the looping outputs and record in mLocalAlarmFlag whether any of them started.
 * onNotiAlarm plays single bursts instead, and closeLocalAlarm stops every output and clears all
 * flags. The blink is a loop between MainHandler and the two no-argument torch methods: each
 * on-step posts an off message, and each off-step posts an on message while mLocalLedFlag is set.
 * The constructor must run on a thread with a Looper, because the handler binds to it.
 */
package cn.sollarix.component.ble;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

public class LocalAlarmManager {
    private static final String TAG = "AlarmManager";

    /**
     * Codes for setRemoteAlarm: 0 clears the remote-find flag, 1 toggles it and 2 sets it.
     */
    public static int CLEAR_SETFLAG = 0;
    public static int CONVERT_SETFLAG = 1;
    public static int FIND_SETFLAG = 2;
    public static int DISCONNECT_ALARM = 1;
    public static int FIND_ALARM = 0;

    /**
     * Static, so every instance shares one vibrator reference, and opening or closing in any
     * instance cancels whatever pattern it holds.
     */
    private static Vibrator mVibrator;
    /**
     * Message codes for MainHandler: 1 turns the torch off, and 0 or any other code turns it on.
     */
    private static final int LED_TORCH_OFF = 1;
    private static final int LED_TORCH_ON = 0;

    /**
     * The torch stays lit 500 ms and then dark 500 ms, so one blink cycle takes about a second.
     */
    private static final int LED_TORCH_ON_DELAY = 500;
    private static final int LED_TORCH_ON_INTERVAL = 500;

    private boolean mZoonAlarmFlag;
    private boolean mLocalAlarmFlag;
    /**
     * Keeps the blink loop alive, because the off-step only schedules the next on-step while this
     * is true.
     */
    private boolean mLocalLedFlag;
    private boolean mFindRemoteFlag;

    /**
     * Pattern read as off/on pairs: wait 100 ms, buzz 10, pause 100, buzz 1000; openAlarmVibrator
     * repeats it from index 0 until cancelled.
     */
    private long[] onAlarmVibrator = new long[] { 100, 10, 100, 1000 };
    /**
     * Played once (repeat -1): wait 10 ms, buzz 100, pause 20, buzz 200.
     */
    private long[] onNotiVibrator = new long[] { 10, 100, 20, 200 };
    private Camera mCamera;
    private Camera.Parameters mParam;
    private MediaPlayer mMediaPlayer;
    private Ringtone mRingtoneNotification;

    private final Handler mHandler = new MainHandler();

    Context mContext;

    public LocalAlarmManager(Context context) {
        mContext = context;
        mLocalAlarmFlag = false;
        mFindRemoteFlag = false;
        mZoonAlarmFlag = false;
    }

    /**
     * Replaces any earlier player and starts the URI looping at full DTMF volume; mMediaPlayer is
     * null afterwards only if both prepare attempts failed, which openPlayRingtone reads as
     * failure.
     */
    private void ReadyAlarm(String string) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }

        mMediaPlayer = new MediaPlayer();
        Uri uri = Uri.parse(string);

        try {
            // Setup failures are only logged, so prepare() below may still be reached with a partly
            // configured player.
            mMediaPlayer.setDataSource(mContext, uri);
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_DTMF);

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_DTMF);
            mMediaPlayer.setLooping(true);

            // The volume is pushed to the stream maximum before playback, and FLAG_PLAY_SOUND
            // plays the system volume-change sound.
            audioManager.setStreamVolume(AudioManager.STREAM_DTMF, maxVolume, AudioManager.FLAG_PLAY_SOUND);
            audioManager.adjustStreamVolume(AudioManager.STREAM_DTMF,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Retry the prepare once before giving up on playback
        try {
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception prepareError) {
            prepareError.printStackTrace();
            // Second and last attempt; if it throws too, the player is released and dropped.
            try {
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (Exception retryError) {
                prepareError.printStackTrace();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    /**
     * Off half-step of the blink: turns the torch off and releases the camera, so the next on-step
     * reopens it, then schedules that on-step 500 ms later while mLocalLedFlag holds.
     */
    private boolean closeFlashLight() {
        DebugLogger.d(TAG, "closeFlashLight");

        if (mParam != null) {
            mParam.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        if (mCamera != null) {
            mCamera.setParameters(mParam);
        }

        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }

        if (mParam != null) {
            mParam = null;
        }

        if (mLocalLedFlag) {
            mHandler.sendEmptyMessageDelayed(LED_TORCH_ON,
                    LED_TORCH_ON_INTERVAL);
        }

        return true;
    }

    /**
     * Stop path: stores the argument in mLocalLedFlag and cancels both pending blink messages
     * before releasing the camera, so no queued on-step reopens it afterwards.
     */
    private boolean closeFlashLight(boolean on) {
        DebugLogger.d(TAG, "closeFlashLight");

        mLocalLedFlag = on;

        mHandler.removeMessages(LED_TORCH_OFF);
        mHandler.removeMessages(LED_TORCH_ON);

        if (mParam != null) {
            mParam.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        if (mCamera != null) {
            mCamera.setParameters(mParam);
        }

        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }

        if (mParam != null) {
            mParam = null;
        }

        return true;
    }

    /**
     * Ends the looping alarm sound by releasing the player.
     */
    private boolean closeRingtone() {
        DebugLogger.d(TAG, "closeRingtone");

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }

        return true;
    }

    private boolean closeVibrator() {
        DebugLogger.d(TAG, "closeVibrator");

        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }

        return true;
    }

    /**
     * Looks up the default notification sound again on each call.
     */
    private void initializeNotic(Context context) {
        mRingtoneNotification = RingtoneManager.getRingtone(context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
    }

    /**
     * Always cancels the current pattern first, so patterns never stack; with false it returns
     * false after cancelling.
     */
    private boolean openAlarmVibrator(boolean on) {
        DebugLogger.d(TAG, "openAlarmVibrator");

        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }

        if (!on) {
            return false;
        } else {
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            // Repeat index 0 loops the pattern until cancel() is called.
            mVibrator.vibrate(onAlarmVibrator, 0);
        }

        return true;
    }

    /**
     * On half-step called from the handler: reopens the camera if the off-step released it, lights
     * the torch and posts the off-step 500 ms later, leaving mLocalLedFlag and other pending
     * messages untouched.
     */
    private boolean openFlashLight() {
        DebugLogger.d(TAG, "openFlashLight");

        if (mCamera == null) {
            mCamera = Camera.open();
        }

        if (mParam == null) {
            mParam = mCamera.getParameters();
        }

        mParam.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(mParam);

        mHandler.sendEmptyMessageDelayed(LED_TORCH_OFF, LED_TORCH_ON_DELAY);

        return true;
    }

    /**
     * Starts the blink loop; with false it returns at once without touching the torch. Pending
     * messages are cleared before the first off-step is posted, so only one blink chain runs.
     */
    private boolean openFlashLight(boolean on) {
        if (!on) {
            return false;
        }

        DebugLogger.d(TAG, "openFlashLight");

        if (mCamera == null) {
            mCamera = Camera.open();
        }

        if (mParam == null) {
            mParam = mCamera.getParameters();
        }

        mParam.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        mCamera.setParameters(mParam);

        mLocalLedFlag = on;

        mHandler.removeMessages(LED_TORCH_OFF);
        mHandler.removeMessages(LED_TORCH_ON);
        mHandler.sendEmptyMessageDelayed(LED_TORCH_OFF, LED_TORCH_ON_DELAY);

        return true;
    }

    /**
     * Lights the torch once for about 500 ms; the off-step continues blinking only if
     * mLocalLedFlag is still set.
     */
    private boolean openNotiLight(boolean on) {
        boolean ret = false;

        if (on) {
            DebugLogger.d(TAG, "openNotiLight");

            openFlashLight();
            ret = true;
        }

        return ret;
    }

    private boolean openNotiRingtone(boolean on) {
        boolean ret = false;

        if (on) {
            DebugLogger.d(TAG, "playNotification");

            initializeNotic(mContext);
            // getRingtone gives null when the phone has no notification sound.
            if (mRingtoneNotification != null) {
                mRingtoneNotification.play();
            }
            // Reports true whenever on is true, even when there was no sound to play.
            ret = true;
        }

        return ret;
    }

    /**
     * Cancels any running pattern, then with on true plays onNotiVibrator once.
     */
    private boolean openNotiVibrator(boolean on) {
        boolean ret = false;

        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }

        if (on) {
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            mVibrator.vibrate(onNotiVibrator, -1);

            ret = true;
        }

        return ret;
    }

    private boolean openPlayRingtone(String ringtoneUri, boolean on) {
        boolean ret = false;

        if (on) {
            DebugLogger.d(TAG, "openPlayRingtone");

            ReadyAlarm(ringtoneUri);
            // Success is judged by whether ReadyAlarm left a player in place.
            ret = mMediaPlayer != null;
        }

        return ret;
    }

    /**
     * Clears all three flags and stops sound, vibration and torch; passing false to
     * closeFlashLight ends the blink loop.
     */
    public void closeLocalAlarm() {
        DebugLogger.i(TAG, "closeLocalAlarm");

        mFindRemoteFlag = false;
        mLocalAlarmFlag = false;
        mZoonAlarmFlag = false;

        closeRingtone();
        closeVibrator();
        closeFlashLight(false);
    }

    public boolean getLocalAlarm() {
        DebugLogger.i("dododebug", "getLocalAlarm: " + mLocalAlarmFlag);
        return mLocalAlarmFlag;
    }

    public boolean getRemoteAlarm() {
        DebugLogger.i("dododebug", "getRemoteAlarm: " + mFindRemoteFlag);
        return mFindRemoteFlag;
    }

    public boolean getZoonAlarmFlag() {
        return mZoonAlarmFlag;
    }

    /**
     * Clears the remote-find flag, then starts each chosen output and ORs the results. For
     * example, ringtone off, vibrator on and light off gives false | true | false = true.
     */
    public boolean onDisconnectAlarm(String string, boolean playRingtone,
            boolean vibrator, boolean findlight) {
        DebugLogger.i(TAG, "onDisconnectAlarm");

        mFindRemoteFlag = false;

        mLocalAlarmFlag = openPlayRingtone(string, playRingtone);
        mLocalAlarmFlag = mLocalAlarmFlag | openAlarmVibrator(vibrator);
        mLocalAlarmFlag = mLocalAlarmFlag | openFlashLight(findlight);

        DebugLogger.i("dododebug", "onDisconnectAlarm: " + mLocalAlarmFlag);

        return mLocalAlarmFlag;
    }

    /**
     * Notification bursts do not count as a running alarm, so both flags are cleared and the
     * openers' results are ignored.
     */
    public void onNotiAlarm(boolean playRingtone, boolean vibrator, boolean findlight) {
        DebugLogger.i(TAG, "onNotiAlarm");

        mLocalAlarmFlag = false;
        mFindRemoteFlag = false;

        openNotiRingtone(playRingtone);
        openNotiVibrator(vibrator);
        openNotiLight(findlight);
    }

    /**
     * Sound and vibration are forced on and only the torch is optional; mFindRemoteFlag is left as
     * it was.
     */
    public boolean openAlarm(String string, boolean findlight) {
        DebugLogger.i(TAG, "openAlarm");

        mLocalAlarmFlag = openPlayRingtone(string, true);
        mLocalAlarmFlag = mLocalAlarmFlag | openAlarmVibrator(true);
        mLocalAlarmFlag = mLocalAlarmFlag | openFlashLight(findlight);

        return mLocalAlarmFlag;
    }

    /**
     * Any other value leaves the flag unchanged. For example, CONVERT_SETFLAG with the flag true
     * stores and returns false.
     */
    public boolean setRemoteAlarm(int flag) {
        if (flag == CLEAR_SETFLAG) {
            mFindRemoteFlag = false;
            DebugLogger.i("dododebug", "setRemoteAlarm: " + mFindRemoteFlag);
        } else if (flag == CONVERT_SETFLAG) {
            if (mFindRemoteFlag) {
                mFindRemoteFlag = false;
            } else
                mFindRemoteFlag = true;
            DebugLogger.i("dododebug", "setRemoteAlarm: " + mFindRemoteFlag);
        } else if (flag == FIND_SETFLAG) {
            mFindRemoteFlag = true;
            DebugLogger.i("dododebug", "setRemoteAlarm: " + mFindRemoteFlag);
        }

        return mFindRemoteFlag;
    }

    public void setZoonAlarmFlag(boolean on) {
        mZoonAlarmFlag = on;
    }

    // Blinks the torch by alternating on/off messages
    private class MainHandler extends Handler {
        /**
         * This override and the other pass-through overrides only delegate to Handler.
         */
        @Override
        public void dispatchMessage(Message message) {
            super.dispatchMessage(message);
        }

        @Override
        public String getMessageName(Message message) {
            return super.getMessageName(message);
        }

        /**
         * Any code other than LED_TORCH_OFF lights the torch. Each step posts the opposite
         * message, so on and off alternate until closeFlashLight(false) removes them.
         */
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {

                default:
                    openFlashLight();
                    break;
                case LED_TORCH_OFF:
                    closeFlashLight();
                    break;
            }
        }

        @Override
        public boolean sendMessageAtTime(Message message, long uptimeMillis) {
            return super.sendMessageAtTime(message, uptimeMillis);
        }
    }
}
