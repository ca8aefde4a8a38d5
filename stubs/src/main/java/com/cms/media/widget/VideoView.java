// Stand-in for the camera vendor SDK's player view com.cms.media.widget.VideoView (an ijkplayer
// based native player, not served by any registry). A plain view: it opens the stream's http(s)
// URL on a thread and reads it without decoding; the first bytes make it prepared (onPrepared,
// then onInfo 3 = rendering start), the end of the stream completes it (onCompletion), a failure
// gives onError. Callbacks come on the main thread. It draws the cover, or black.
package com.cms.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoView extends View implements IMediaPlayer {

    private final Handler main = new Handler(Looper.getMainLooper());
    private IMediaPlayer.OnInfoListener onInfo;
    private IMediaPlayer.OnBufferingUpdateListener onBuffering;
    private IMediaPlayer.OnPreparedListener onPrepared;
    private IMediaPlayer.OnVideoSizeChangedListener onSizeChanged;
    private IMediaPlayer.OnCompletionListener onCompletion;
    private IMediaPlayer.OnErrorListener onError;
    private int delayMs;
    private boolean buffer;
    private Bitmap cover;
    private int muted;
    private volatile boolean playing;
    /** The stream being read; a new playVideo or stopPlayback ends the older one. */
    private volatile Thread reader;
    private String path;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelayMS(int ms) {
        delayMs = ms;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        onInfo = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        onBuffering = l;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        onPrepared = l;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener l) {
        onSizeChanged = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        onCompletion = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        onError = l;
    }

    /** Whether the stream is buffered before playing (recorded segments). */
    public void bufferON(boolean on) {
        buffer = on;
    }

    /** 1 mutes the sound, 0 turns it on. */
    public void mute(int mute) {
        muted = mute;
    }

    public boolean isMuted() {
        return muted == 1;
    }

    public String getVideoPath() {
        return path;
    }

    public void setVideoCover(Bitmap bitmap) {
        cover = bitmap;
        invalidate();
    }

    /** Opens url and starts playing it when autoStart is set. */
    public void playVideo(final String url, final boolean autoStart) {
        stopPlayback(false);
        path = url;
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                read(url, autoStart);
            }
        }, "VideoView");
        reader = t;
        t.start();
    }

    private void read(String url, boolean autoStart) {
        Thread self = Thread.currentThread();
        HttpURLConnection c = null;
        try {
            if (delayMs > 0) {
                Thread.sleep(delayMs);
            }
            c = (HttpURLConnection) new URL(url).openConnection();
            c.setConnectTimeout(5000);
            InputStream in = c.getInputStream();
            byte[] buf = new byte[4096];
            int n = in.read(buf);
            if (reader != self) {
                return;
            }
            if (n < 0) {
                throw new IOException("empty stream");
            }
            post(self, new Runnable() {
                @Override
                public void run() {
                    playing = autoStart;
                    if (onPrepared != null) onPrepared.onPrepared(VideoView.this);
                    if (onSizeChanged != null) onSizeChanged.onVideoSizeChanged(VideoView.this, getWidth(), getHeight(), 1, 1);
                    if (onInfo != null) onInfo.onInfo(VideoView.this, 3, 0);
                }
            });
            while (reader == self && n >= 0) {
                if (!playing) {
                    Thread.sleep(50);
                    continue;
                }
                n = in.read(buf);
            }
            post(self, new Runnable() {
                @Override
                public void run() {
                    playing = false;
                    if (onCompletion != null) onCompletion.onCompletion(VideoView.this);
                }
            });
        } catch (IOException | RuntimeException e) {
            post(self, new Runnable() {
                @Override
                public void run() {
                    playing = false;
                    if (onError != null) onError.onError(VideoView.this, 1, 0);
                }
            });
        } catch (InterruptedException ignored) {
        } finally {
            if (c != null) c.disconnect();
        }
    }

    /** Runs r on the main thread if the stream is still the current one. */
    private void post(final Thread owner, final Runnable r) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (reader == owner) r.run();
            }
        });
    }

    public void start() {
        if (reader != null) playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Stops reading the stream; clearCover also drops the cover. */
    public void stopPlayback(boolean clearCover) {
        Thread t = reader;
        reader = null;
        playing = false;
        if (t != null) t.interrupt();
        if (clearCover) setVideoCover(null);
    }

    /** The current picture at the view's size. */
    public Bitmap takePicture() {
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bmp));
        return bmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (cover != null && !cover.isRecycled()) {
            canvas.drawBitmap(cover, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }
}
