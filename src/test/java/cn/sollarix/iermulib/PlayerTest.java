/*
 * Tests VideoPlayerActivity against the shared CameraServer: live view, recorded playback and the
 * player's controls. play starts the activity from an InitParam and a play type, 1 for live and 2
 * for recordings in these tests, and live waits until the video view reports playing. Playback is
 * checked through the path given to the video view: stream paths for live, and method=vod URLs
 * whose st and et values follow the chosen record times. Effects on the server are read from its
 * camera records and talk counters.
 */
package cn.sollarix.iermulib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.sollarix.iermulib.bean.InitParam;
import cn.sollarix.iermulib.bean.cmsRecStruct;
import cn.sollarix.iermulib.host.CameraServer;
import cn.sollarix.iermulib.play.VideoPlayerActivity;
import cn.sollarix.iermulib.play.view.TimeLineView;
import cn.sollarix.iermulib.util.FenvavelUtil;

import com.cms.iermu.cmsUtils;
import com.cms.media.widget.VideoView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Cams.start idles in bounded steps before and after setup, so the activity is built with no
     * animation still running.
     */
    private static VideoPlayerActivity play(InitParam p, int type) {
        Intent i = Cams.intent(VideoPlayerActivity.class, p).putExtra(VideoPlayerActivity.PLAY_TYPE, type);
        return Cams.start(VideoPlayerActivity.class, i);
    }

    private static VideoPlayerActivity live(String deviceid) throws Exception {
        VideoPlayerActivity a = play(Cams.param(InitParam.ACT_PLAY_LIVE, "play-" + deviceid, deviceid), 1);
        VideoView v = a.findViewById(R.id.video_view);
        // Waiting for isPlaying also covers the server reply that supplies the stream.
        Cams.waitFor(v::isPlaying);
        return a;
    }

    @Test
    public void liveViewPlaysTheCloudsLiveStream() throws Exception {
        VideoPlayerActivity a = live("camera31");
        VideoView v = a.findViewById(R.id.video_view);
        assertTrue(v.getVideoPath(), v.getVideoPath().contains("/live/camera31"));
        assertEquals(View.GONE, a.findViewById(R.id.viewStatusCenter).getVisibility());
        // Live view must hold a wake lock while it plays.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aSwitchedOffCameraShowsThePowerOffText() throws Exception {
        InitParam p = Cams.param(InitParam.ACT_PLAY_LIVE, "play-off", "camera30");
        // The server's camera is switched off and the passed camera status set to 1, so the screen
        // must end on the start button and the switched-off text.
        Cams.server().cam("camera30").power = false;
        p.cam.status = 1;
        VideoPlayerActivity a = play(p, 1);
        Cams.waitFor(() -> a.findViewById(R.id.buttonStart).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.cam_turn_off), ((TextView) a.findViewById(R.id.textViewStatus)).getText().toString());
    }

    @Test
    public void recordButtonPlaysTheNewestRecordingThenExitReturnsToLive() throws Exception {
        VideoPlayerActivity a = live("camera32");
        VideoView v = a.findViewById(R.id.video_view);
        Cams.click(a, R.id.imageButtonRecord);
        // The record button switches the view to a vod URL and shows the record controls.
        Cams.waitFor(() -> v.isPlaying() && v.getVideoPath().contains("method=vod"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.record_ctrl_layout).getVisibility());
        View play = a.findViewById(R.id.buttonPlay);     // no idling: the file may end meanwhile
        play.performClick();                             // pause
        assertTrue(!v.isPlaying() && play.isSelected());
        play.performClick();                             // resume
        assertTrue(v.isPlaying() && !play.isSelected());
        Cams.click(a, R.id.exit_record);
        // Leaving record mode must return to a live stream path.
        Cams.waitFor(() -> v.isPlaying() && v.getVideoPath().contains("/live/"));
    }

    @Test
    public void aTimePickedInsideAFilePlaysFromThatTime() throws Exception {
        VideoPlayerActivity a = play(Cams.param(InitParam.ACT_PLAY_RECORD, "rec38", "camera38"), 2);
        TimeLineView line = a.getTimeLineView();
        Cams.waitFor(() -> line.getRec(0) != null);
        // Sixty seconds into the first file. The expected st is that time plus 28800, so a file
        // starting at S gives st=S+60+28800.
        long picked = line.getRec(0).rec_start_time + 60;
        line.changeTime(picked);
        VideoView v = a.findViewById(R.id.video_view);
        Cams.waitFor(() -> v.isPlaying() && v.getVideoPath().contains("&st=" + (picked + 28800) + "&"));
    }

    @Test
    public void aFilesEndPlaysTheNextFileWhenFilesAreBackToBack() throws Exception {
        VideoPlayerActivity a = play(Cams.param(InitParam.ACT_PLAY_RECORD, "rec39", "camera39"), 2);
        TimeLineView line = a.getTimeLineView();
        Cams.waitFor(() -> line.getRec(0) != null);
        VideoView v = a.findViewById(R.id.video_view);
        // For every file that has a successor, asking for the end time of file i must load file
        // i+1 with its full start and end, each plus 28800; the loop ends at the last file.
        for (int i = 0; line.getRec(i + 1) != null; i++) {
            line.changeTime(line.getRec(i).rec_end_time); // what the player asks for at the end of file i
            cmsRecStruct next = line.getRec(i + 1);
            assertTrue(i + ": " + v.getVideoPath(), v.getVideoPath()
                    .endsWith("&st=" + (next.rec_start_time + 28800) + "&et=" + (next.rec_end_time + 28800)));
        }
    }

    @Test
    public void aTimeBeforeTheFirstFileReturnsInsteadOfSpinning() throws Exception {
        VideoPlayerActivity a = play(Cams.param(InitParam.ACT_PLAY_RECORD, "rec40", "camera40"), 2);
        TimeLineView line = a.getTimeLineView();
        Cams.waitFor(() -> line.getRec(0) != null);
        long before = line.getRec(0).rec_start_time - 1000; // dragged to the left end of the time line
        // The pick runs on its own thread and gets 5 s, so a search that never returns fails the
        // assertion instead of hanging the test.
        Thread pick = new Thread(() -> line.changeTime(before));
        pick.setDaemon(true); // a spinning search must not keep the build alive
        pick.start();
        pick.join(5000);
        assertFalse("changeTime(" + before + ") still running after 5 s", pick.isAlive());
    }

    @Test
    public void nothingRecordedShowsTheLoadErrorInsteadOfSpinning() throws Exception {
        InitParam p = Cams.param(InitParam.ACT_PLAY_RECORD, "rec33", "camera33");
        // With cvr_day cleared on the camera passed in, the player must stop loading and show the
        // repeat-load error.
        p.cam.cvr_day = "";
        VideoPlayerActivity a = play(p, 2);
        TextView status = a.findViewById(R.id.textViewStatus);
        Cams.waitFor(() -> a.getString(R.string.load_error_repeat).equals(status.getText().toString()));
        assertEquals(View.GONE, a.findViewById(R.id.viewLoading).getVisibility());
    }

    @Test
    public void levelButtonsChangeTheStreamQuality() throws Exception {
        VideoPlayerActivity a = live("camera34");
        Cams.click(a, R.id.buttonLevel);
        assertEquals(View.VISIBLE, a.findViewById(R.id.radioGroup).getVisibility());
        // Choosing level 1 must show on the server as bitlevel 0, and the level group must close.
        Cams.click(a, R.id.radioButtonLevel1);
        CameraServer.Cam cam = Cams.server().cam("camera34");
        Cams.waitFor(() -> cam.bitlevel == 0);
        assertEquals(View.GONE, a.findViewById(R.id.radioGroup).getVisibility());
    }

    @Test
    public void soundButtonMutesAndFullScreenTurnsToLandscape() throws Exception {
        VideoPlayerActivity a = live("camera35");
        // Mute is compared with the state before the click, so the test holds whichever way the
        // player starts; the utility, the view and the button must all agree.
        boolean before = FenvavelUtil.isVideoViewMute(a);
        Cams.click(a, R.id.buttonSound);
        assertEquals(!before, FenvavelUtil.isVideoViewMute(a));
        assertEquals(!before, ((VideoView) a.findViewById(R.id.video_view)).isMuted());
        assertEquals(!before, a.findViewById(R.id.buttonSound).isSelected());
        Cams.click(a, R.id.buttonFullScreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
    }

    @Test
    public void screenshotIsSavedAndScanned() throws Exception {
        VideoPlayerActivity a = live("camera36");
        Cams.click(a, R.id.imageButtonPrintScreen);
        // Screenshots land under SollaRix/ScreenShot in external storage, named after the camera
        // description, and the first broadcast asks the media scanner to scan the file.
        File[] shots = new File(Environment.getExternalStorageDirectory(), "SollaRix/ScreenShot").listFiles();
        assertNotNull(shots);
        assertTrue(shots[0].getName().startsWith("客厅camera36-") && shots[0].length() > 0);
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }

    @Test
    public void pushToTalkStreamsTheMicrophoneToTheCamera() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
                // In each byte pair the first byte is 0 and the second is 0x40 or 0xc0, switching
                // every 16 bytes, so eight pairs of one value are followed by eight of the other.
                for (int i = 0; i + 1 < size; i += 2) { // a loud square wave
                    data[off + i] = 0;
                    data[off + i + 1] = (byte) ((i / 16) % 2 == 0 ? 0x40 : 0xc0);
                }
                // Each read takes 20 ms of real time, which paces the recorder loop.
                SystemClock.sleep(20);
                return size;
            }
        });
        // RECORD_AUDIO is granted so the talk button may open the microphone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VideoPlayerActivity a = live("camera37");
        View speak = a.findViewById(R.id.imageButtonSpeak);
        // Holding the button down starts the talk stream; the server keys it by the live path
        // followed by cmsUtils.getDevIMEI().
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        String stream = "/live/camera37" + cmsUtils.getDevIMEI();
        CameraServer s = Cams.server();
        Cams.waitFor(() -> s.talkBytes.getOrDefault(stream, 0L) > 0);
        assertTrue(s.talkHeaders.get(stream).contains("devid=camera37"));
        Cams.waitFor(() -> a.findViewById(R.id.audio_strength).getVisibility() == View.VISIBLE);
        // Releasing the button must hide the audio strength view after one idle step.
        speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        Cams.idle();
        assertEquals(View.GONE, a.findViewById(R.id.audio_strength).getVisibility());
    }
}
