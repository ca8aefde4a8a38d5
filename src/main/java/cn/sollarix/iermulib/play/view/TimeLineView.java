/*
 * Shows a list of recordings on a scrollable time scale and converts scroll positions to times and
 * back. setRecs rebuilds a TimeScaleView wide enough that four hours fill the view's width, then
 * scrolls to the last recording's start. After the user lets go, the handler polls the scroll
 * position until it settles, and changeTime snaps to a recording by binary search and reports it
 * through OnTimeChangedListener. A timer can also advance the shared timeCalendar by one second
 * per tick and scroll along. Its scrolling pauses while a drag is pending, and isAutoChanged keeps
 * those programmatic scrolls from being reported as user changes.
 */
package cn.sollarix.iermulib.play.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import cn.sollarix.iermulib.R;
import cn.sollarix.iermulib.bean.cmsRecStruct;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimeLineView extends HorizontalScrollView {
    private OnTimeChangedListener listener;

    public OnTimeChangedListener getOnTimeChangedListener() {
        return listener;
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Hours that fit in one view width; all pixel and time conversions here derive from it.
     */
    public static final int HOURS_SCREEN = 4;

    final boolean debug = false;


    private Timer autoScrollTimer;
    private TimerTask autoScrollTask;

    public void scrollToTime(long timestamp) {
        int x = getScrollXByTime(timestamp);
        scrollTo(x, 0);
    }

    private boolean isAutoChanged = false;

    /**
     * Stops first so a fresh Timer and task are always created; a cancelled java.util.Timer cannot
     * be scheduled again.
     */
    public void startAutoScroll() {
        stopAutoScroll();
        if (autoScrollTimer == null) {
            autoScrollTimer = new Timer();
        }
        if (autoScrollTask == null) {
            autoScrollTask = new TimerTask() {

                @Override
                public void run() {
                    // The timer thread only posts; the calendar and scroll are touched on the
                    // handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            isAutoChanged = true;
                            timeCalendar.add(Calendar.SECOND, 1);
                            // While a drag is pending the calendar keeps advancing, but the view
                            // neither scrolls nor calls autoTime.
                            if (!isMoved) {
                                if (listener != null)
                                    listener.autoTime(timeCalendar == null ? null : timeCalendar.getTime());
                                scrollToTime(timeCalendar.getTimeInMillis() / 1000);
                            }
                        }
                    });
                }
            };
            autoScrollTimer.schedule(autoScrollTask, 0, 1000);
        }
    }

    public void stopAutoScroll() {
        if (autoScrollTask != null) {
            autoScrollTask.cancel();
        }
        autoScrollTask = null;
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
        autoScrollTimer = null;
    }

    private Timer scrollChangedTimer;
    private TimerTask scrollChangedTask;

    /**
     * One-shot: changeTime(x) runs 500 ms later on the handler's thread; while the task field is
     * set, further calls schedule nothing.
     */
    private void startScrollChangedTimer(final int x) {
        if (scrollChangedTimer == null) {
            scrollChangedTimer = new Timer();
        }

        if (scrollChangedTask == null) {
            scrollChangedTask = new TimerTask() {

                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            changeTime(x);
                        }
                    });
                }
            };
            scrollChangedTimer.schedule(scrollChangedTask, 500);
        }
    }

    public void changeTime(int x) {
        if (mTimeScaleView.st > 0) {
            changeTime(getTimeFromPositon(x));
        }
    }

    /**
     * Expects recs sorted by start time. With [100,200), [200,300) and [400,500), 250 lands inside
     * the second recording and is selected at 250. 350 is past the second's end and before the
     * third's start, so it snaps to 200. A time before the first start leaves the loop without any
     * callback.
     */
    public void changeTime(long timestamp) {
        if (listener != null) {
            int l = 0;
            int h = recs.size() - 1;
            int pos = 0;
            while (l <= h) {
                int m = (l + h) / 2;
                pos = m;
                cmsRecStruct rec = recs.get(m);
                if (timestamp < rec.rec_start_time) {
                    if (m > 0) {
                        h = m - 1;
                    } else {
                        h = -1;
                    }
                } else if (timestamp >= rec.rec_end_time) { // a file's end is the next file's start
                    if (m < h && timestamp >= recs.get(m + 1).rec_start_time) {
                        l = m + 1;
                    } else {
                        // between two recordings: jump to the start of this one
                        cmsRecStruct recStart = new cmsRecStruct(recs.get(pos).rec_start_time+28800L, recs.get(pos).rec_end_time+28800L);
                        listener.onSelectedTimeChanged(pos, recStart);
                        timeCalendar.setTimeInMillis(recs.get(pos).rec_start_time * 1000L);
                        scrollToTime(recs.get(pos).rec_start_time);
                        return;
                    }
                } else {
                    cmsRecStruct recTimeLine = new cmsRecStruct(timestamp+28800L, recs.get(pos).rec_end_time+28800L);
                    listener.onSelectedTimeChanged(pos, recTimeLine);
                    timeCalendar.setTimeInMillis(timestamp * 1000);
                    scrollToTime(timestamp);
                    return;
                }
            }
        }
    }

    private void stopScrollChangedTimer() {
        if (scrollChangedTask != null) {
            scrollChangedTask.cancel();
        }
        scrollChangedTask = null;
        scrollChangedTimer = null;
    }

    private FrameLayout mContainer;
    private TimeScaleView mTimeScaleView;
    private int width;
    private boolean isMoved = false;
    /**
     * Current playback time in milliseconds, set by setRecs and changeTime and advanced by
     * auto-scroll.
     */
    private Calendar timeCalendar = Calendar.getInstance();

    private int lastX = 0;
    private int touchEventId = -9983761;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            View scroller = (View) msg.obj;
            // Polls until two reads of scrollX match, so a fling has stopped; only then, and only
            // after a drag, is the settled position turned into a selected time.
            if (msg.what == touchEventId) {
                if (lastX == scroller.getScrollX()) {
                    if (isMoved) {
                        isMoved = false;
                        changeTime(getScrollX());
                    }
                } else {
                    lastX = scroller.getScrollX();
                    handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 5);
                }
            }
        }
    };

    public double getSecondPerPixel() {
        // For a width of 1080 pixels: 4 * 3600 / 1080 ≈ 13.33 seconds per pixel.
        return HOURS_SCREEN * 60 * 60.0 / getMeasuredWidth();
    }

    private long getTimeFromPositon(int position) {

        long result = (long) (position * getSecondPerPixel());
        // Adds two hours, half of HOURS_SCREEN; at 1080 pixels wide, position 540 gives
        // mTimeScaleView.st + 7200 + 7200.
        return mTimeScaleView.st + result+2*60*60;
    }

    private int getScrollXByTime(long time) {
        // Inverse of getTimeFromPositon, truncated to whole pixels.
        return (int) ((time - mTimeScaleView.st-2*60*60) / getSecondPerPixel());
    }

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimeLineView(Context context) {
        super(context);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.time_control, this);
        mContainer = (FrameLayout) findViewById(R.id.container);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (isAutoChanged) {
            isAutoChanged = false;
        } else if (listener != null && mTimeScaleView.st > 0) {
            // Reports the time for the previous scroll position, oldl, not the new one.
            listener.onTimeChanged(getTimeFromPositon(oldl));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (recs == null || recs.size() == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                lastX = getScrollX();
                // First settle check after 50 ms; the handler then repeats every 5 ms until the
                // position stops changing.
                handler.sendMessageDelayed(handler.obtainMessage(touchEventId, this), 50);
                break;
            case MotionEvent.ACTION_MOVE:
                isAutoChanged = false;
                isMoved = true;
                break;
        }
        return super.onTouchEvent(ev);
    }

    ArrayList<cmsRecStruct> recs;

    /**
     * arrayList must be non-empty; the scale width and conversions use the measured width, so the
     * view should already be laid out.
     */
    public void setRecs(ArrayList<cmsRecStruct> arrayList) {

        recs = arrayList;
        initTimeScaleView();
        timeCalendar.setTimeInMillis(arrayList.get(arrayList.size() - 1).rec_start_time*1000L);
        scrollToTime(arrayList.get(arrayList.size() - 1).rec_start_time);
    }

    private void initTimeScaleView() {
        if (mTimeScaleView != null) {
            mContainer.removeView(mTimeScaleView);
        }
        mTimeScaleView = new TimeScaleView(getContext());
        mTimeScaleView.setController(this);
        mTimeScaleView.setData(recs);
        // (et - st) / 3600 times a quarter of the measured width, with the quarter taken by
        // integer division; a difference of 86400 at width 1080 gives 24 * 270 = 6480 pixels.
        width = (int) ((mTimeScaleView.et - mTimeScaleView.st) / 60. / 60 * (getMeasuredWidth() / HOURS_SCREEN));
        mTimeScaleView.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
        mContainer.addView(mTimeScaleView);
    }


    /**
     * onTimeChanged comes from scroll changes, onSelectedTimeChanged from changeTime and goLast,
     * and autoTime from auto-scroll ticks.
     */
    public interface OnTimeChangedListener {
        void onTimeChanged(long timestamp);

        void onSelectedTimeChanged(int pos, cmsRecStruct recStruct);

        void autoTime(Date date);
    }

    /**
     * Returns null instead of throwing when recs is null or pos is out of range.
     */
    public cmsRecStruct getRec(int pos) {
        cmsRecStruct rs = null;
        try {
            rs = recs.get(pos);
        } catch (Exception e) {
        }
        return rs;
    }

    public void goLast() {
        if (recs != null) {
            if (listener != null) {
                // Passes the stored last recording as is, without the 28800 shift that changeTime
                // applies.
                listener.onSelectedTimeChanged(recs.size() - 1, recs.get(recs.size() - 1));

            }
        }
    }

    public int getPositionByTime(long time) {
        // Unlike getScrollXByTime, leaves out the two-hour offset.
        return (int) ((time - mTimeScaleView.st) / getSecondPerPixel());
    }

}
