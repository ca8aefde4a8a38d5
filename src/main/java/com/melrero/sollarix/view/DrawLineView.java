package com.melrero.sollarix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Heartbeat trace behind the blood-pressure monitor's pulse images: a base line with one beat
 * spike in each quarter of the width.
 */
public class DrawLineView extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DrawLineView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(0xffff6a6a);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth(), mid = getHeight() / 2f, amp = getHeight() / 3f;
		Path path = new Path();
		path.moveTo(0, mid);
		for (int i = 0; i < 4; i++) {
			float x = w * i / 4;
			path.lineTo(x + w * 0.10f, mid);
			path.lineTo(x + w * 0.13f, mid - amp);
			path.lineTo(x + w * 0.16f, mid + amp / 2);
			path.lineTo(x + w * 0.18f, mid);
		}
		path.lineTo(w, mid);
		canvas.drawPath(path, paint);
	}
}
