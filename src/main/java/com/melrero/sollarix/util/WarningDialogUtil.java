/*
 * Builds and shows a full-window popup dialog from the activity_dialog layout, with optional
 * title, text, image and up to two buttons. The popup lives in the static field pop, so only one
 * dialog is open at a time: show() closes any open one before creating its own, and the static
 * dismiss() closes whichever is current and also calls MediaUtil.stopRing. The Context passed in
 * must be an Activity, because show() casts it to reach the window's decor view.
 */
package com.melrero.sollarix.util;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melrero.sollarix.R;

public class WarningDialogUtil {
	private Context context;
	private LinearLayout l_men;
	private TextView title;
	private TextView tv_jiange;
	private ImageView img;
	private EditText et_content;
	private Button btn_left;
	private Button btn_right;
	private String btnLeftTitle;
	private String btnRightTitle;
	private View.OnClickListener leftL;
	private View.OnClickListener rightL;
	/**
	 * -1 means no image, and show() hides the ImageView for it.
	 */
	private int imgId = -1;
	private String dtitle;
	private String content;

	/**
	 * When true, a tap on l_men closes the dialog; the eight-argument constructor keeps it true.
	 */
	private boolean isDismissMen = true;

	private View contentView;
	/**
	 * Shared by all instances and by the static dismiss(), so a button listener can close the
	 * dialog without a reference to the instance.
	 */
	public static PopupWindow pop;

	public WarningDialogUtil(Context context, String dtitle, int imgId,
			String content, String btnleftTitle,
			View.OnClickListener leftL,
			String btnRightTitle, View.OnClickListener rightL) {
		this.context = context;
		this.imgId = imgId;
		this.content = content;
		this.btnRightTitle = btnRightTitle;
		this.rightL = rightL;
		this.btnLeftTitle = btnleftTitle;
		this.leftL = leftL;
		this.dtitle = dtitle;
	}

	public WarningDialogUtil(Context context, String dtitle, int imgId,
			String content, String btnleftTitle,
			View.OnClickListener leftL,
			String btnRightTitle, View.OnClickListener rightL, boolean isDismissMen) {
		this.context = context;
		this.imgId = imgId;
		this.content = content;
		this.btnRightTitle = btnRightTitle;
		this.rightL = rightL;
		this.btnLeftTitle = btnleftTitle;
		this.leftL = leftL;
		this.dtitle = dtitle;
		this.isDismissMen = isDismissMen;
	}
	
	
	
	
	DownloadManager manager;
	

	public static void dismiss() {
		// Does nothing unless a popup is showing; clearing pop afterwards lets a later show()
		// start fresh.
		if (pop != null && pop.isShowing()) {
			MediaUtil.stopRing();
			pop.dismiss();
			pop = null;
		}
	}
	
	
	public void show() {
		try {
			// Replacing an open popup here skips MediaUtil.stopRing, unlike dismiss().
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
				pop = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		contentView = View.inflate(context, R.layout.activity_dialog, null);

		l_men = (LinearLayout) contentView.findViewById(R.id.l_men);
		title = (TextView) contentView.findViewById(R.id.title);
		tv_jiange = (TextView) contentView.findViewById(R.id.tv_jiange);
		et_content = (EditText) contentView.findViewById(R.id.et_content);
		btn_left = (Button) contentView.findViewById(R.id.btn_left);
		btn_right = (Button) contentView.findViewById(R.id.btn_right);
		img = (ImageView) contentView.findViewById(R.id.img);

		// A null text or a -1 image hides its view instead of showing an empty one.
		if (dtitle == null) {
			title.setVisibility(View.GONE);
		} else {
			title.setText(dtitle);
		}

		if (content == null) {
			et_content.setVisibility(View.GONE);
		} else {
			et_content.setText(content);
		}

		if (imgId == -1) {
			img.setVisibility(View.GONE);

		} else {
			img.setImageResource(imgId);
		}

		// Hiding either button also hides tv_jiange, so it stays visible only when both buttons
		// are shown.
		if (btnLeftTitle == null) {
			btn_left.setVisibility(View.GONE);
			tv_jiange.setVisibility(View.GONE);
		} else {
			btn_left.setText(btnLeftTitle);
			// Without a listener, the button only closes the dialog through the static dismiss().
			if (leftL != null) {
				btn_left.setOnClickListener(leftL);
			} else {
				btn_left.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WarningDialogUtil.dismiss();
					}
				});
			}
		}

		if (btnRightTitle == null) {
			btn_right.setVisibility(View.GONE);
			tv_jiange.setVisibility(View.GONE);
		} else {
			btn_right.setText(btnRightTitle);

			if (rightL != null) {
				btn_right.setOnClickListener(rightL);
			} else {
				btn_right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WarningDialogUtil.dismiss();
					}
				});
			}
		}

		l_men.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDismissMen) {
					WarningDialogUtil.dismiss();

				}

			}
		});

		// MATCH_PARENT in both directions makes the popup cover the whole window.
		pop = new PopupWindow(contentView,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT);
		pop.setAnimationStyle(R.style.AnimationFade);
		// anchored on the activity's window: the new content view has no window token yet
		pop.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);

	}

}
