package com.melrero.sollarix.view.wave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波纹：两条半透明的正弦波从右向左流动，startWave 开始，stopWave 停止
 */
public class WaveView extends View {
    private static final long FRAME_MS = 40;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mPhase;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mPhase += 0.12f;
            invalidate();
            if (mRunning) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xffffffff);
    }

    /** Called on every layout pass by its owner: only the first call of a run starts the frames. */
    public void startWave() {
        if (!mRunning) {
            mRunning = true;
            postDelayed(mTick, FRAME_MS);
        }
    }

    public void stopWave() {
        mRunning = false;
        removeCallbacks(mTick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        drawWave(canvas, w, h, mPhase, 0x66);
        drawWave(canvas, w, h, mPhase * 1.5f + 1.6f, 0x99);
    }

    private void drawWave(Canvas canvas, int w, int h, float phase, int alpha) {
        float amplitude = h / 8f;
        float base = h / 2f;
        mPath.reset();
        mPath.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            mPath.lineTo(x, base + amplitude * (float) Math.sin(2 * Math.PI * x / w + phase));
        }
        mPath.lineTo(w, h);
        mPath.close();
        mPaint.setAlpha(alpha);
        canvas.drawPath(mPath, mPaint);
    }
}
