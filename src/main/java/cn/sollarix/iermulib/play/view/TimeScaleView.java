/*
 * Draws a horizontal time ruler: a tick every ten minutes, a taller labelled tick each hour, and a
 * translucent band over each recording's time span. setData sets the time window from the
 * recordings and requests a redraw. onDraw lays out the ticks from st and the controller's seconds
 * per pixel, and places the bands with the controller's getPositionByTime. setController must be
 * called before any draw that follows setData, because onDraw then uses ctrlView.
 */
package cn.sollarix.iermulib.play.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import cn.sollarix.iermulib.bean.cmsRecStruct;

import com.cms.media.widget.ScreenResolution;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TimeScaleView extends View {
    private int mScreenWidth = 0;
    private float density;
    private int backgroundColor = -10066330;

    /**
     * Window bounds in Unix seconds: setData divides currentTimeMillis by 1000, and onDraw
     * multiplies st by 1000 for Calendar. Both stay -1 until setData runs, so onDraw draws only
     * the background until then.
     */
    public long st = -1, et = -1;

    SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");

    private Paint mTextPaint;

    private Paint mLinePaint;
    private Paint mPiecePaint;

    /**
     * Holds the canvas only while onDraw runs; it is set on entry and nulled on every exit.
     */
    private Canvas mCanvas;
    ArrayList<cmsRecStruct> recs;

    private TimeLineView ctrlView;

    public TimeScaleView(Context context) {
        super(context);
        init();
    }

    public TimeScaleView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    public void setController(TimeLineView timeLineView) {
        this.ctrlView = timeLineView;
    }

    /**
     * recs must be non-empty, because get(0) throws on an empty list. st is the first record's
     * start minus two hours and et is the current time plus two hours; a start of 1,000,000 gives
     * st 992,800.
     */
    public void setData(ArrayList<cmsRecStruct> recs) {

        this.recs = recs;
        long st = recs.get(0).rec_start_time,
                et = System.currentTimeMillis() / 1000;
        st -= 3600 * 2;
        et += 3600 * 2;

        this.st = st;
        this.et = et;
        clear();

    }

    private void init() {

        density = getResources().getDisplayMetrics().density;
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(0xfff0f0f0);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * density);

        mLinePaint = new Paint();
        mLinePaint.setColor(0xfff0f0f0);
        mPiecePaint = new Paint();
        mPiecePaint.setColor(0x80FFFFFF);

        Pair<Integer, Integer> res = ScreenResolution.getResolution(getContext());
        mScreenWidth = res.first;
    }

    public void clear() {
        Paint p = new Paint();
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (mCanvas != null) {
            mCanvas.drawPaint(p);
        }
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mCanvas = canvas;
        canvas.drawColor(backgroundColor);
        // When st is not set (0 or below), only the background is drawn.
        if (st <= 0) {
            mCanvas = null;
            return;
        }

        // Truncates st to the start of its hour, so the first major tick falls on a whole hour at
        // or before st.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(st * 1000);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        long zeroSt = calendar.getTimeInMillis();
        // Shifts that hour's tick left by the time st lies past it, at a quarter of the screen
        // width per hour, minus half a density-scaled pixel. With width 1080, density 3 and st at
        // 10:30, 270*1800/3600 = 135; minus 1.5 gives -136.5, which is cast to -136.
        int startPosition = (int) ((0
                - 1 * density / 2
                - (mScreenWidth / 4) * ((st - zeroSt / 1000))
                / (3600)));
        float lineHeight;
        float lineWidth;

        float height = getMeasuredHeight();

        // Ten minutes in pixels is an hour in pixels divided by six; at 10 seconds per pixel that
        // is 360 / 6 = 60 px.
        float tenMinLength = (float) (3600.0 / ctrlView.getSecondPerPixel()) / 6;

        float startX = 0;
        float startY;

        int i = 0;

        // Starts one hour early because the loop increments the hour before labelling the tick at
        // i = 0, so the first label shows the truncated hour. Hour 0 wraps to 23 so that it
        // becomes 0 again.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour == 0) {
            hour = 23;
        } else {
            hour--;
        }

        // The test uses the previous tick's x, so one tick at or past the right edge is still
        // drawn.
        while (startX < getMeasuredWidth()) {
            startX = startPosition + (i) * tenMinLength;

            if (i % 6 == 0) {
                lineHeight = 20 * density;
                lineWidth = 1 * density;
            } else {
                lineHeight = 10 * density;
                lineWidth = 1;
            }

            // Centres each tick vertically. The hour label sits 20 dp below the tick's bottom and
            // is centred on it by the text paint's CENTER alignment.
            startY = (height - lineHeight) / 2;
            canvas.drawRect(startX,
                    startY,
                    startX + lineWidth,
                    lineHeight + startY,
                    mLinePaint);
            if (i % 6 == 0) {
                ++hour;
                hour %= 24;
                String text = hour + ":00";
                canvas.drawText(text, startX + lineWidth / 2, (startY + lineHeight +
                        20 * density), mTextPaint);
            }
            canvas.save();
            ++i;
        }

        if (recs != null) {
            int count = recs.size();
            for (i = 0; i < count; ++i) {
                cmsRecStruct rec = recs.get(i);
                // Each band spans the full height between the controller's positions for the
                // record's start and end seconds.
                int left = ctrlView.getPositionByTime(rec.rec_start_time);
                int right = ctrlView.getPositionByTime(rec.rec_end_time);
                Log.i("time", i + ": " + format.format(new Date(rec.rec_end_time * 1000L)));
                canvas.drawRect(left, 0, right, height, mPiecePaint);
                canvas.save();
            }
        }
        mCanvas = null;
    }

}
