/*
 * A full-size overlay that inflates a status layout and shows nothing, a loading indicator with a
 * waiting message, or an error message for a camera. showState and showError both hide the center
 * children through hideAllCenterImages first, then turn on only what the case needs. The only
 * clicks it handles are taps on the refresh image, which are passed on to an
 * OnStatusChangedListener.
 */
package cn.sollarix.iermulib.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sollarix.iermulib.R;
import cn.sollarix.iermulib.bean.FenvavelCam;

public class StatusView extends FrameLayout implements View.OnClickListener{
	public static final int STATE_NONE=0;
	public static final int STATE_LOADING=1;
	public static final int STATE_POWEROFF=2;

	public static final int ERROR_LOAD=100;
	public static final int ERROR_NET=101;

	RelativeLayout viewStatusCenter;
	RelativeLayout viewLoading;
	ImageView imageViewCamOff;
	ImageView imageViewRefresh;
	Button buttonResolve;
	Button buttonStart;
	TextView textViewStatus;
	TextView textViewStatusTips;

	LinearLayout viewNotWifi;
	ImageView imageViewClose;

	LinearLayout viewSwitch;
	Button buttonSwitchNow;
	ImageView imageViewSwitchClose;

	private OnStatusChangedListener l;

    /**
     * When built from code it also fills its parent; inflation happens in the two-argument
     * constructor it delegates to.
     */
    public StatusView(Context context) {
        this(context,null);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
    }

    public StatusView(Context context,AttributeSet attr){
        super(context,attr);
        init();
    }
    
    /**
     * Inflates into this view itself, so the lookups below find children of the inflated layout;
     * only the refresh image gets a click listener.
     */
    private void init(){
    	LayoutInflater.from(getContext()).inflate(R.layout.view_pub_cam_status, this);
    	viewStatusCenter=(RelativeLayout) findViewById(R.id.viewStatusCenter);
    	viewLoading=(RelativeLayout) findViewById(R.id.viewLoading);
    	imageViewCamOff=(ImageView) findViewById(R.id.imageViewCamOff);
    	imageViewRefresh=(ImageView) findViewById(R.id.imageViewRefresh);
    	buttonResolve=(Button) findViewById(R.id.buttonResolve);
    	buttonStart=(Button) findViewById(R.id.buttonStart);
    	textViewStatus=(TextView) findViewById(R.id.textViewStatus);
    	textViewStatusTips=(TextView) findViewById(R.id.textViewStatusTips);
    	viewNotWifi=(LinearLayout) findViewById(R.id.viewNotWifi);
    	imageViewClose=(ImageView) findViewById(R.id.imageViewClose);
    	viewSwitch=(LinearLayout) findViewById(R.id.viewSwitch);
    	buttonSwitchNow=(Button) findViewById(R.id.buttonSwitchNow);
    	imageViewSwitchClose=(ImageView) findViewById(R.id.imageViewSwitchClose);
    	imageViewRefresh.setOnClickListener(this);
    }
    
    /**
     * Only STATE_NONE and STATE_LOADING change anything; STATE_POWEROFF and any other value fall
     * to the default and leave the view as it was.
     */
    public void showState(int state){
    	switch (state) {
		case STATE_NONE:
			viewStatusCenter.setVisibility(View.GONE);
			hideAllCenterImages();
			break;
		case STATE_LOADING:
			viewStatusCenter.setVisibility(View.VISIBLE);
			hideAllCenterImages();
			viewLoading.setVisibility(View.VISIBLE);
			textViewStatus.setText(R.string.wait_load);
			break;
		default:
			break;
		}
    }
    
    /**
     * cam must be non-null. Offline takes precedence, and the error code is then ignored. For a
     * powered-off camera the refresh image is hidden, a start button is shown and the power-off
     * text stays, whatever the error.
     */
    public void showError(int error,FenvavelCam cam){
    	viewStatusCenter.setVisibility(View.VISIBLE);
    	hideAllCenterImages();
    	// Refresh is shown by default and hidden again only on the power-off path.
    	imageViewRefresh.setVisibility(View.VISIBLE);
    	if(cam.isOffline()){
    		textViewStatus.setText(R.string.cam_off_ine);
    		// Only the offline case shows the tips text.
    		textViewStatusTips.setVisibility(View.VISIBLE);
    	}else{
    		if(cam.isPowerOff()){
    			imageViewRefresh.setVisibility(View.GONE);
    			textViewStatus.setText(R.string.cam_turn_off);
    			buttonStart.setVisibility(View.VISIBLE);
    			return;
    		}
    		switch (error) {
			case ERROR_LOAD:
				textViewStatus.setText(R.string.load_error_repeat);
				break;
			case ERROR_NET:
				textViewStatus.setText(R.string.network_low);
				break;
			// An unknown error code keeps whatever status text was set before.
			default:
				break;
			}
    	}
    }
    
    
    
    /**
     * textViewStatus is not touched, so its text survives until a caller sets new text.
     */
    private void hideAllCenterImages(){
    	viewLoading.setVisibility(View.GONE);
    	imageViewCamOff.setVisibility(View.GONE);
    	imageViewRefresh.setVisibility(View.GONE);
    	buttonResolve.setVisibility(View.GONE);
    	buttonStart.setVisibility(View.GONE);
    	textViewStatusTips.setVisibility(View.GONE);
    }
    
    public void setOnStatusChangedListener(OnStatusChangedListener l){
    	this.l=l;
    }
    
    public interface OnStatusChangedListener{
    	public void onRefresh();
    }

	@Override
	public void onClick(View v) {
		// Compares by identity; a tap with no listener set is ignored.
		if(v==imageViewRefresh){
			if(l!=null){
				l.onRefresh();
			}
		}
	}
    
    
}
