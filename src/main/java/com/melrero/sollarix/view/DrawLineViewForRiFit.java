package com.melrero.sollarix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Base line under the scale's scan animation: a line across the bottom of its parent.
 */
public class DrawLineViewForRiFit extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawLineViewForRiFit(Context context) {
		super(context);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(0xff0079ff);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float y = getHeight() - paint.getStrokeWidth();
		canvas.drawLine(0, y, getWidth(), y, paint);
	}
}
