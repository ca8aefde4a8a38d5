/*
 * Implements a press-and-hold talk button. Pressing asks for the record-audio permission, and once
 * it is granted the button enters the recording state. That state opens a bdchannel on a
 * background thread and streams microphone audio into it through a cmsAudioRecorder. Releasing or
 * cancelling the touch stops the recorder, closes the channel and hides the strength image. A
 * sequence counter, shared by bd_talk and closeTalk under the object's lock, discards any
 * connection that finishes after the finger was lifted. setParam and setAudioStrengthImg must be
 * called before a talk starts.
 */
package cn.sollarix.iermulib.play.view;

import android.Manifest;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.sollarix.iermulib.bean.InitParam;
import cn.sollarix.permission.PermissionListener;
import cn.sollarix.permission.PermissionUtil;

import com.cms.iermu.cmsUtils;
import com.cms.media.record.cmsAudioRecorder;
import com.fenvavel.bdchannel;

public class AudioRecordButton extends ImageButton {
    private static final int MSG_SHOW_STRENGTH = 0x112;
    private static final int MSG_VOICE_CHANGE = 0x111;

    private final static int STATE_NORMAL=1;
    private final static int STATE_RECORDING=2;

    public static final int PERMISSION_AUDIO_REQUEST = 0x3003;
    private int mCurrentState=STATE_NORMAL;

    private boolean isVertical = false;
    /**
     * Channel of the live talk; bd_talk sets it only under the lock, and closeTalk takes and
     * clears it.
     */
    bdchannel m_RtmpCmdCH;
    /**
     * Generation counter: closeTalk bumps it, and a bd_talk thread keeps its channel only if the
     * value it captured still matches.
     */
    private int mTalkSeq;
    private InitParam initParam;
    /**
     * Runs on its own thread for one talk and exits once the recorder stops, which closeTalk
     * triggers through stopRecord. Each pass sleeps a second before asking for an update, so the
     * first level shows about a second after recording starts.
     */
    private Runnable mGetVoiceLevelRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("AudioStrength", "mGetVoiceLevelRunnable start");
            while (myrec!=null  && myrec.isRecording()) {
                try {
                    Thread.sleep(1000);

                    mhandler.sendEmptyMessage(MSG_VOICE_CHANGE);
                } catch (InterruptedException e) {
                  e.printStackTrace();

                }
            }

            Log.i("AudioStrength", "mGetVoiceLevelRunnable stop");

        }
    };

    private ImageView mAudioStrengthImg;

    public void setAudioStrengthImg(ImageView imgView) {
        mAudioStrengthImg = imgView;
    }
    public void setParam(InitParam initParam){
        this.initParam = initParam;
    }

    public void setVertical(boolean vertical){
        isVertical = vertical;
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the view, and the image updates run there rather than on the polling thread.
     */
    private Handler mhandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_SHOW_STRENGTH:
                    mAudioStrengthImg.setVisibility(View.VISIBLE);
                    break;
                case MSG_VOICE_CHANGE:
                    // Re-checks the recorder because the message may arrive after closeTalk has
                    // stopped it.
                    if (myrec!=null && myrec.isRecording())
                    {
                        // Scales the strength by 8/40 and truncates to pick a numbered drawable; a
                        // strength of 25 gives 5 and loads audio_strength_5, or
                        // audio_strength_ctrl_5 when vertical.
                        int audiostrength = (int)(myrec.getAudioStrength()*8.0/40);
                        Log.i("AudioStrength", "AudioStrength:" + myrec.getAudioStrength());
                        int resId = getResources().getIdentifier("audio_strength_"+(isVertical?"ctrl_":"")+audiostrength, "drawable", getContext().getPackageName());
                        mAudioStrengthImg.setImageResource(resId);
                    }
                    break;
            }
        }
    };

    public AudioRecordButton(Context context)
    {
        this(context,null);
        init();
    }

    public AudioRecordButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {

    }


    private void reset()
    {
        changeState(STATE_NORMAL);
    }

    /**
     * Acts only on a real change, so asking for the current state does nothing; the normal branch
     * dereferences mAudioStrengthImg.
     */
    private void changeState(int state)
    {
        if(mCurrentState!=state){
            mCurrentState=state;
            switch (mCurrentState) {
                case STATE_NORMAL:
                    mAudioStrengthImg.setVisibility(View.GONE);
                    break;
                case STATE_RECORDING:
                    bd_talk();
                    break;
            }
        }
    }

    cmsAudioRecorder myrec = null;
    private void bd_talk()
    {
        Log.i("AudioStrength", "bd_talk start");
        // Captured before the thread starts; if closeTalk runs while Connect or Start is pending,
        // the counter moves on and the new channel is closed instead of kept.
        final int seq = mTalkSeq;
        // Connect and Start run off the calling thread, so bd_talk returns before the talk is
        // live.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final bdchannel ch = new bdchannel();
                ch.SetOption("devid", initParam.cam.deviceid);
                ch.SetOption("accesstoken", initParam.getFenvavelToken());
                ch.SetOption("user", "true");
                ch.SetOption("devtype", "2");
                // The stream address is the sollarix.talk.rtmp system property, or its built-in
                // default, followed by the device id and cmsUtils.getDevIMEI().
                String strServer = System.getProperty("sollarix.talk.rtmp", "rtmp://203.0.113.10:1935/live/")+initParam.cam.deviceid+ cmsUtils.getDevIMEI();
                int ret = ch.Connect(strServer);

                if (ret == 0) {
                    ret = ch.Start();
                    Log.d("AudioTalk", "bd start ret = "+ret);
                    // Same lock as closeTalk, so storing the channel and starting the recorder
                    // cannot interleave with a stop.
                    synchronized (AudioRecordButton.this) {
                        if (ret == 0 && seq == mTalkSeq) {
                            m_RtmpCmdCH = ch;
                            // voice intercom: record from the microphone into the channel
                            myrec = new cmsAudioRecorder(ch);
                            myrec.startRecord();
                            mhandler.sendEmptyMessage(MSG_SHOW_STRENGTH);
                            new Thread(mGetVoiceLevelRunnable).start();
                            return;
                        }
                    }
                }
                // Reached when Connect or Start returns nonzero or the press has already ended;
                // the unused channel is closed here.
                ch.Close();
            }
            }).start();
            Log.i("AudioStrength", "bd_talk start already");
    }
    public PermissionListener permissionListener;

    /**
     * Stops the recorder at once. A background thread then waits in 100 ms steps until the
     * recorder reports it has stopped, and only then closes the channel the recorder writes into.
     * The channel field is nulled at once, so the next press builds a new one.
     */
    void closeTalk() {
        final bdchannel ch;
        final cmsAudioRecorder rec;
        synchronized (this) {
            // Invalidates any bd_talk still connecting before the current recorder and channel are
            // taken.
            mTalkSeq++;
            rec = myrec;
            if (rec != null) {
                rec.stopRecord();
            }
            ch = m_RtmpCmdCH;
            m_RtmpCmdCH = null;
        }
        // With no live channel there is nothing to close; the recorder, if any, was already
        // stopped above.
        if (ch != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(rec!=null)
                        while (rec.isRecording()) {
                            SystemClock.sleep(100);
                        }
                    ch.Close();
                }
            }).start();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action=event.getAction();
        switch (action){
            case MotionEvent.ACTION_DOWN:
                // Built once and reused on later presses.
                if(permissionListener==null){
                    permissionListener=new StoragePermissionListener(getContext(),"麦克风","对讲");
                }
                // Every press goes through the permission request; the recording state is entered
                // only from the listener's execute.
                PermissionUtil.requestPermission(getContext(),permissionListener, PERMISSION_AUDIO_REQUEST,Manifest.permission.RECORD_AUDIO);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // closeTalk runs only if recording was reached; reset then returns to the normal
                // state, hiding the strength image if it was recording.
                if (mCurrentState == STATE_RECORDING) {
                    closeTalk();
                }
                reset();
                break;
            default:
                break;
        }

        // Every path defers to ImageButton, so pressed-state drawing and click handling still
        // work.
        return super.onTouchEvent(event);
    }
    //如果没有权限，在弹出框点击后申请权限
    public class StoragePermissionListener extends PermissionListener {
        /**
         * Passes the context and the two label strings through to PermissionListener.
         */
        public StoragePermissionListener(Context ctx, String permission, String option) {
            super(ctx, permission, option);
        }
        @Override
        public void execute() {
            // Called once the permission is available; entering the recording state starts
            // bd_talk.
            changeState(STATE_RECORDING);
        }

        @Override
        public void showRationale(PermissionUtil.PermissionRequest request) {
            // Continues the request at once without showing any explanation.
            request.proceed();
        }
    }
}
