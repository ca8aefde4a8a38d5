package com.melrero.sollarix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date bar of the history charts: "<", the shown period, ">". Mode 0 pages by day, 1 by week
 * (the seven days from the reported date) and 2 by month; it never pages past today. setMode
 * reports the initial period (today, the week ending today, this month) to the listener.
 */
public class DatePagerView extends LinearLayout implements View.OnClickListener {

	public interface OnDateChangedListener {
		void onDateChanged(Date date);
	}

	private TextView prevTv, dateTv, nextTv;
	private OnDateChangedListener listener;
	private int mode = 0;
	private Calendar date = Calendar.getInstance();

	public DatePagerView(Context context) {
		this(context, null);
	}

	public DatePagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		prevTv = addText("<");
		dateTv = addText("");
		nextTv = addText(">");
		((LayoutParams) dateTv.getLayoutParams()).weight = 1;
		prevTv.setOnClickListener(this);
		nextTv.setOnClickListener(this);
	}

	private TextView addText(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return tv;
	}

	public void setOnDateChangedListener(OnDateChangedListener listener) {
		this.listener = listener;
	}

	public void setMode(int mode) {
		this.mode = mode;
		date = Calendar.getInstance();
		if (mode == 1) {
			date.add(Calendar.DATE, -6);
		}
		changed();
	}

	@Override
	public void onClick(View v) {
		int sign = v == prevTv ? -1 : 1;
		Calendar next = (Calendar) date.clone();
		switch (mode) {
			case 1:
				next.add(Calendar.DATE, 7 * sign);
				break;
			case 2:
				next.add(Calendar.MONTH, sign);
				break;
			default:
				next.add(Calendar.DATE, sign);
				break;
		}
		if (next.getTime().after(new Date())) {
			return;
		}
		date = next;
		changed();
	}

	private void changed() {
		Date d = date.getTime();
		switch (mode) {
			case 1: {
				Calendar end = (Calendar) date.clone();
				end.add(Calendar.DATE, 6);
				SimpleDateFormat f = new SimpleDateFormat("MM-dd");
				dateTv.setText(f.format(d) + " ~ " + f.format(end.getTime()));
				break;
			}
			case 2:
				dateTv.setText(new SimpleDateFormat("yyyy-MM").format(d));
				break;
			default:
				dateTv.setText(new SimpleDateFormat("yyyy-MM-dd").format(d));
				break;
		}
		if (listener != null) {
			listener.onDateChanged(d);
		}
	}
}
