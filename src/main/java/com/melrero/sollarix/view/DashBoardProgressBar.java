/*
 * Draws a dial bitmap with a rotating pointer bitmap and a text label, and animates the pointer
 * toward an angle chosen by a result string. setResult maps the string to an index into resultDes
 * and resultDegrees, resets the angle to MIN_DEGREES and starts a worker thread. The worker's run
 * loop raises dialDegrees through calcuProgress and requests redraws with postInvalidate, while
 * onDraw reads dialDegrees and index on the UI thread. clean stops the worker and hides the label
 * by setting index to -1.
 */
package com.melrero.sollarix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melrero.sollarix.R;
import com.melrero.sollarix.util.ViewUtil;

public class DashBoardProgressBar extends View implements Runnable {
	private static String[] resultDes;
	/**
	 * Target pointer angles in degrees, matched by position to resultDes; each differs from
	 * MIN_DEGREES by a multiple of 3, so the 3-degree steps land exactly on it, e.g. -90 + 3*25 =
	 * -15 for index 2.
	 */
	private static final int[] resultDegrees = {-75, -45, -15, 15, 45 ,75};
	private static final int MIN_DEGREES = -90;

	private String result;
	private Bitmap dialBmp;
	private Bitmap pointerBmp;
	private Paint paint;
	private int dialX;
	private int pointerX;
	private int dialY;
	private int pointerY;
	private int dialWidth;
	private int dialHeight;
	private int pointerWidth;
	private int pointerHeight;
	
	private float scale;
	private int dialDegrees;

	/**
	 * Read by the worker thread while setResult and clean write them; a worker keeps looping only
	 * while flag is true and thread still refers to that worker.
	 */
	private volatile boolean flag;
	private volatile Thread thread;
	/**
	 * Index into resultDes and resultDegrees; -1 means no label is drawn.
	 */
	private int index = 1;
	
    public DashBoardProgressBar(Context context) {
        this(context, null);
    }

    public DashBoardProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashBoardProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray mTypedArray =
                context.obtainStyledAttributes(attrs, R.styleable.DashBoardProgressBar);
        // Attribute at index 0 of the styleable, default 0.5, scales both bitmaps in width and
        // height.
        scale = mTypedArray.getFloat(0, 0.5f);
        mTypedArray.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.blood_circle_text_color));
        paint.setTextSize(36);
        dialBmp = ViewUtil.small(
                BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_rate_map), scale, scale);
        pointerBmp = ViewUtil.small(BitmapFactory.decodeResource(
                getResources(), R.drawable.icon_rate_map_arrow), scale,
                scale);
        dialWidth = dialBmp.getWidth();
        dialHeight = dialBmp.getHeight();
        pointerWidth = pointerBmp.getWidth();
        pointerHeight = pointerBmp.getHeight();
        dialDegrees = MIN_DEGREES;
        
        // resultDes is static, so each constructed view refills the shared array from its own
        // resources.
        resultDes = new String[6];
		resultDes[0] = getResources().getString(R.string.low);
		resultDes[1] = getResources().getString(R.string.nice);
		resultDes[2] = getResources().getString(R.string.normal);
		resultDes[3] = getResources().getString(R.string.light);
		resultDes[4] = getResources().getString(R.string.moderate);
		resultDes[5] = getResources().getString(R.string.severe); 
    }

    @SuppressLint("DrawAllocation")
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();  	
    	// distance works out to (dialHeight/2 - foot_height)/2 and shifts dial and pointer down
    	// together; e.g. dialHeight 200 and foot_height 40 give (100 - 40)/2 = 30 pixels.
    	int max = (int)(height/2 - getResources().getDimension(R.dimen.foot_height));
    	int min = height/2 - dialHeight/2;
    	int distance = (max-min)/2;
        
		dialX = (width - dialWidth) / 2;
		dialY = (height - dialHeight) / 2 + distance;
		pointerX = (width - pointerWidth) / 2;
		pointerY = (height - pointerHeight) / 2 + distance;

		canvas.drawBitmap(dialBmp, dialX, dialY, paint);
        
		// Rotation is kept between save and restore so the label drawn afterwards is not rotated.
		canvas.save();
		// 以指针中心为圆心旋转
		canvas.rotate(dialDegrees, pointerX + pointerBmp.getWidth() / 2,
				pointerY + pointerBmp.getHeight() / 2);
		// draw pointer
		canvas.drawBitmap(pointerBmp, pointerX, pointerY, paint);
		canvas.restore();
		
		// The label is centered by subtracting its measured width from the view width, with its
		// baseline 20 pixels below the vertical middle.
		if (-1 != index) {
			float realWidth = paint.measureText(resultDes[index]); // 字体实际宽度
			canvas.drawText(resultDes[index], (width - realWidth) / 2,
					(height + 40) / 2, paint);
		}
   }
	
    public String getResult() {
        return result;
    }
    
    /**
     * Clearing flag and thread ends the worker loop; resetting the angle and setting index to -1
     * leave a bare dial at the start angle after the redraw.
     */
    public synchronized void clean() {
		flag = false;
		thread = null;
		dialDegrees = MIN_DEGREES;
		index = -1;
		this.postInvalidate();
	}

    /**
     * An unmatched string falls back to index 0. Replacing thread makes any earlier worker fail
     * its identity check and stop, so only the newest run moves the pointer.
     */
    public synchronized void setResult(String result) {
    	dialDegrees = MIN_DEGREES;
        this.result = result;
        if (result.equals(resultDes[0])){
        	index = 0;
        } else if (result.equals(resultDes[1])){
        	index = 1;
        } else if (result.equals(resultDes[2])){
        	index = 2;
        } else if (result.equals(resultDes[3])){
        	index = 3;
        } else if (result.equals(resultDes[4])){
        	index = 4;
        } else if (result.equals(resultDes[5])){
        	index = 5;
        } else {
        	index = 0; 
        }     
		flag = true;
		thread = new Thread(this);
		thread.start(); 
    }

	@Override
	public void run() {
		try {
			// Waits 300 ms before the first step; at 3 degrees per 40 ms tick, going from -90 to
			// 75 takes 55 ticks, about 2.2 s.
			Thread.sleep(300);
		} catch (Exception e) {
			e.printStackTrace();
		}

		while (flag && thread == Thread.currentThread()) {
			calcuProgress();
			this.postInvalidate();
			try {
				Thread.sleep(40);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void calcuProgress() {
		// Checked again under the lock because setResult or clean may have swapped thread after
		// the loop condition was read.
		if (thread != Thread.currentThread()) {
			return;
		}
		dialDegrees += 3;
		// flag is cleared once the target is reached; the loop still posts the redraw for this
		// step before it exits.
		if (dialDegrees >= resultDegrees[index]) {
			flag = false;
		}
	}
}
