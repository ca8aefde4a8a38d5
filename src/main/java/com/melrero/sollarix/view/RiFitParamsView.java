/*
 * Draws a three-row scale from a RyfitParam: numeric values on top, a bar of equal colored
 * segments, then labels, each row spread across the full width. setInitData stores the param and
 * requests a redraw; nothing is drawn while it is null.
 */
package com.melrero.sollarix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melrero.sollarix.bean.ParamColor;
import com.melrero.sollarix.bean.RyfitParam;

public class RiFitParamsView extends View {

	private static final float TEXT_SIZE = 12;
	private Paint paint;
	private RyfitParam param = null;
	float density;
	private int textColor = 0xffBBBBBB;

	public RiFitParamsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = getResources().getDisplayMetrics().density;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(textColor);
		// Sizes are in dp multiplied by density, so 12 becomes 24 pixels at density 2; center
		// alignment makes each x below the middle of its text.
		paint.setTextSize(TEXT_SIZE * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public RiFitParamsView(Context context) {
		this(context, null);
	}

	public RiFitParamsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void setInitData(RyfitParam param) {
		this.param = param;
		invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		super.onDraw(canvas);
		if (param != null) {
			float[] values = param.getValues();
			if (values != null && values.length > 0) {
				for (int i = 0; i < values.length; i++) {
					// Values sit on n+1 equal gaps, so width 400 and 3 values give x = 100, 200,
					// 300, with the baseline at 12 dp.
					canvas.drawText(String.valueOf(values[i]), width
							/ (values.length + 1) * (1 + i), TEXT_SIZE
							* density, paint);
				}
			}
			canvas.save();
			canvas.translate(0, 17 * density);
			ParamColor[] colors = param.getColors();
			float lineHeight = 5 * density;
			Paint linePaint = new Paint();
			// Each color gets width / count pixels; 4 colors over 400 pixels give strips 0-100,
			// 100-200 and so on, 5 dp tall and 17 dp down.
			for (int i = 0; i < colors.length; i++) {
				linePaint.setColor(colors[i].getColor());
				canvas.drawRect(i * (width / colors.length), 0, (i + 1)
						* (width / colors.length), lineHeight, linePaint);
			}
			canvas.save();
			// Labels are centered in equal slots, (0.5 + i) slot widths from the left; 3 labels
			// over 300 pixels give x = 50, 150, 250.
			canvas.translate(0, lineHeight + 5 * density);
			String[] labels = param.getLabels();
			if (labels != null && labels.length > 0) {
				int labelCount = labels.length;
				for (int i = 0; i < labels.length; i++) {
					canvas.drawText(labels[i], width / labelCount
							* (float) (0.5 + i), TEXT_SIZE * density, paint);
				}
			}
			// The two restores undo both translations, matching the two saves.
			canvas.restore();
			canvas.restore();
		}
	}

}
