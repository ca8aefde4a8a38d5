/*
 * Frame layout that holds an inflated tip card with an icon, a text and a close button, filled in
 * for one Module value. setModule picks the image and string. addUpMissClickEvent wires the close
 * button to slide and fade the card upward together with a content view, hide the card and store
 * true through SettingUtil for the current module. show wraps a new instance in an AlertDialog
 * whose close button only dismisses the dialog.
 */
package com.melrero.sollarix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sollarix.widget.NavigationBar;

import com.melrero.sollarix.R;
import com.melrero.sollarix.util.SettingUtil;

public class ModuleTipView extends FrameLayout{
	private Button mLeftBtn;
	private Button mRightBtn;
	private ImageButton mCloseBtn;
	private ImageView mImage;
	private TextView mTipTv;
	
	public enum Module{
		MEASURE,CONTROL,SEE,HOME
	}
	/**
	 * Set by setModule; the close handler from addUpMissClickEvent switches on it to pick the
	 * SettingUtil flag, so setModule must run before the button is clicked.
	 */
	private Module module;
	
	public ModuleTipView(Context context) {
		super(context);
		init();
	}
	public ModuleTipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
		setBackgroundResource(R.drawable.block_bg);
		// Inflated without a parent and added by hand, so initView can then find the buttons,
		// image and text inside this frame with findViewById.
		View bar = inflate(getContext(), R.layout.module_tip, null);
		bar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(bar);
		initView();
	}
	
	private void initView(){
		mCloseBtn = (ImageButton) findViewById(R.id.tip_btn_close);
		mImage = (ImageView) findViewById(R.id.tip_img);
		mTipTv = (TextView) findViewById(R.id.tip_text);
		mLeftBtn = (Button) findViewById(R.id.tip_btn_left);
		mRightBtn = (Button) findViewById(R.id.tip_btn_right);
	}
	
	public void setIconResource(int resId){
		mImage.setImageResource(resId);
	}
	
	public void setTipText(String text){
		mTipTv.setText(text);
	}
	
	public void setCloseListener(OnClickListener l){
		mCloseBtn.setOnClickListener(l);
	}
	
	/**
	 * Only the icon and text change; the left and right buttons keep what the layout gives them.
	 */
	public void setModule(Module module){
		this.module = module;
		switch (module) {
		case MEASURE:
			setIconResource(R.drawable.img_health);
			setTipText(getResources().getString(R.string.measure_tip));
			break;
		case CONTROL:
			setIconResource(R.drawable.img_control);
			setTipText(getResources().getString(R.string.control_tip));
			break;
		case HOME:
			setIconResource(R.drawable.img_home);
			setTipText(getResources().getString(R.string.home_tip));
			break;
		case SEE:
			setIconResource(R.drawable.img_see);
			setTipText(getResources().getString(R.string.see_tip));
			break;
		default:
			break;
		}
	}
	
	public void addUpMissClickEvent(final NavigationBar nav, final View content){
		addUpMissClickEvent(nav, content, null);
	}
	
	/**
	 * Replaces any listener set through setCloseListener. When l is given it receives all three
	 * callbacks and must clear the content animation itself; otherwise the content animation is
	 * cleared at the end.
	 */
	public void addUpMissClickEvent(final NavigationBar nav, final View content, final Animation.AnimationListener l){
		mCloseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves up by the view's height plus its top offset, so the card ends just above
				// the parent's top edge; e.g. height 120 and top 30 give -150 pixels.
				TranslateAnimation anim = new TranslateAnimation(0, 0, 0, 0-getHeight()-getTop());
				anim.setDuration(500);
				AlphaAnimation alpha = new AlphaAnimation(1, 0);
				AnimationSet set = new AnimationSet(true);
				set.addAnimation(anim);
				set.addAnimation(alpha);
				set.setDuration(500);
				// Fill-after keeps the card in its moved, transparent state until the end callback
				// hides it.
				set.setFillAfter(true);
				set.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						if (null != l) {
							l.onAnimationStart(animation);
						}
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
						if (null != l) {
							l.onAnimationRepeat(animation);
						}
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						setVisibility(GONE);
						nav.showRightImgButton(false);
						if (null != l) {
							l.onAnimationEnd(animation);
						} else {
							content.clearAnimation();
						}
					}
				});
				startAnimation(set);
				// The content view gets only the translation, not the fade, so it slides up by the
				// same distance in step with the card.
				content.startAnimation(anim);
				// HOME falls to the default branch and stores nothing, so only the other three
				// modules record a flag.
				switch (module) {
				case MEASURE:
					SettingUtil.setShowTipMeasure(ModuleTipView.this.getContext(), true);
					break;
				case CONTROL:
					SettingUtil.setShowTipControl(ModuleTipView.this.getContext(), true);
					break;
				case SEE:
					SettingUtil.setShowTipSee(ModuleTipView.this.getContext(), true);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 以对话框形式弹出模块提示
	 */
	public static void show(Context context, Module module){
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		ModuleTipView view = new ModuleTipView(context);
		view.setModule(module);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		view.setCloseListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The tip view is added after show, once the dialog window exists; in this form its close
		// button dismisses the dialog instead of animating.
		dialog.show();
		dialog.addContentView(view, lp);
	}
}
