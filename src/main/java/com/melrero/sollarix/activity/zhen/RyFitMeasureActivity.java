/*
 * Measures a user with a Bluetooth body-fat scale and uploads the result. onResume calls
 * connectBluetooth, which either asks the system to turn Bluetooth on (request code 999, handled
 * in onActivityResult) or starts a scan. The first device reported to scanCallback is connected
 * through the shared HomeApplication.bluetoothOpration, and scaleCallback drives the rest: connect
 * success leads to reading the MAC, the first weight reading selects the user profile, and the
 * final test data goes to gainTestDataInfo for upload. The handler enforces 45-second scan and
 * connect timeouts, and onStop and onDisconnected call releaseRes before any reconnect.
 */
package com.melrero.sollarix.activity.zhen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sollarix.http.util.ToastUtil;
import cn.sollarix.ui.BaseActivity;

import com.chronocloud.ryfibluetoothlibrary.BluetoothDeviceOpration;
import com.chronocloud.ryfibluetoothlibrary.BluetoothOpration;
import com.chronocloud.ryfibluetoothlibrary.entity.TestDataInfo;
import com.chronocloud.ryfibluetoothlibrary.entity.User;
import com.chronocloud.ryfibluetoothlibrary.listener.BlueScaleCallBack;
import com.chronocloud.ryfibluetoothlibrary.listener.BluetoothOprationCallback;
import com.google.gson.Gson;
import com.melrero.sollarix.HomeApplication;
import com.melrero.sollarix.R;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.http.JsonResponseHandler;
import com.melrero.sollarix.http.dao.HttpDaoImpl;
import com.melrero.sollarix.util.LogUtil;
import com.melrero.sollarix.util.RyfitBodyDataUtil;
import com.melrero.sollarix.util.Utils;
import com.melrero.sollarix.view.DrawLineViewForRiFit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RyFitMeasureActivity extends BaseActivity{
	
	private View mBackImg;
	private TextView mTitleTv;
	private ImageView mShareImg;
	//状态文字,体重值
	private TextView mConnectTv;
	private TextView mWeightTv;
	private RelativeLayout Rela_scan;
	private ImageView rifit_for_who;
	/**
	 * Set from onReadMacAddress and sent as the device id with the upload, so it stays empty if
	 * the MAC was never read.
	 */
	private String deviceId = "";
	
	//扫描动画
	private ImageView scan_top;
	private ImageView scan_bom;
 	private Animation animation;
 	
 	//传递过来的用户数据
 	private com.melrero.sollarix.bean.User mCurrentUser;
 	
    private BluetoothAdapter mBtAdapter;
    private BluetoothDeviceOpration mDeviceOpration;
    private BluetoothOpration mBluetoothOpration;
    
    /**
     * Counts reconnect attempts made in onDisconnected; nothing here resets it, so at most five
     * reconnects happen over the activity's life.
     */
    private int connectNum = 0;
    
    /**
     * isConnect stops scanCallback from connecting twice, isMeasure makes onWeight send
     * selectUserScale once per connection, and isDestory blocks reconnects once onDestroy has run.
     */
    private boolean isConnect = false;
    private boolean isMeasure = false;
    private boolean isDestory = false;
    
    /**
     * Set by the callbacks and read by the handler when its delayed timeout messages arrive.
     */
    private boolean scanSuccess = false;
    private boolean connectSuccess = false;
    
    /**
     * Message 1 is the scan timeout and message 2 the connect timeout; each shows an exit dialog
     * only if its flag is still false when the delayed message runs.
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			case 1:
				if(!scanSuccess){
					new  AlertDialog.Builder(RyFitMeasureActivity.this).setMessage("未能搜索到设备").setPositiveButton("退出",new  DialogInterface.OnClickListener(){
						@Override
						public  void  onClick(DialogInterface  dialogInterface,  int i){
							finish();
						}
					}).show();
				}
				break;
			case 2:
				if(!connectSuccess){
					new  AlertDialog.Builder(RyFitMeasureActivity.this).setMessage("未能连接到设备").setPositiveButton("退出",new  DialogInterface.OnClickListener(){
						@Override
						public  void  onClick(DialogInterface  dialogInterface,  int i){
							finish();
						}
					}).show();
				}
				break;
			}
    	}
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ry_fit_measure);
		isDestory = false;
		mCurrentUser = (com.melrero.sollarix.bean.User) getIntent().getSerializableExtra("CurrentUser");
		initView();
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
    private void initView(){
    	mConnectTv = (TextView) findViewById(R.id.measure_rifit_show_scan);
    	mWeightTv = (TextView) findViewById(R.id.rifit_weight_tv);
    	Rela_scan = (RelativeLayout) findViewById(R.id.measure_rifit_scan);
    	rifit_for_who = (ImageView) findViewById(R.id.device_rifit_for_who);
    	// A gender of "0" gets the woman image; any other value gets the man image. This needs
    	// the "CurrentUser" extra to be present.
    	if (mCurrentUser.getGender().equals("0")) {
			rifit_for_who.setBackgroundResource(R.drawable.device_ryfit_begin_woman);
		}else {
			rifit_for_who.setBackgroundResource(R.drawable.device_ryfit_begin_man);
		}
    	scan_top = (ImageView) findViewById(R.id.rifit_scan_top);
    	scan_bom = (ImageView) findViewById(R.id.rifit_scan_bom);
    	scan_bom.setVisibility(View.GONE);
    	DrawLineViewForRiFit view = new DrawLineViewForRiFit(getApplicationContext());
    	Rela_scan.addView(view);
    }
    
    /**
     * Runs only after the first weight reading; it hides the status text and starts the scan-line
     * animation over the user image.
     */
    private void startScan(){
    	mConnectTv.setVisibility(View.GONE);
    	rifit_for_who.setVisibility(View.VISIBLE);
    	scan_top.setVisibility(View.VISIBLE);
    	animation =AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_top);
    	scan_top.startAnimation(animation);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared so that scanCallback connects again after onStop has released the previous
		// connection.
		isConnect = false;
		isDestory = false;
		connectBluetooth();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 999 is the request code connectBluetooth uses for the enable-Bluetooth prompt; if
		// Bluetooth is still off afterwards the activity closes with a toast.
		if(requestCode == 999){
			if (mBtAdapter != null && mBtAdapter.isEnabled()) {  
				if (mDeviceOpration == null) {  
					mDeviceOpration = new BluetoothDeviceOpration(RyFitMeasureActivity.this);   
				}
				mDeviceOpration.startScan(scanCallback);
            }else{
            	ToastUtil.toast(this, Gravity.CENTER, "打开蓝牙才能使用");
            	finish();
            }
		}
	}
    
    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void connectBluetooth(){
    	BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    	// The adapter is fetched once and reused, while mDeviceOpration is recreated only when
    	// releaseRes has dropped it.
    	if (mBtAdapter == null) {
    		mBtAdapter = bluetoothManager.getAdapter();
    	}
    	if (!mBtAdapter.isEnabled()) {  
            //手机蓝牙默认没有打开，引导用户打开蓝牙（也可以在设置里直接打开）  
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);   
            startActivityForResult(intent, 999); 
        }else{
        	if (mDeviceOpration == null) {  
				mDeviceOpration = new BluetoothDeviceOpration(RyFitMeasureActivity.this);   
			}
			mDeviceOpration.startScan(scanCallback);
			// Resetting the flag and removing any pending message before posting restarts the
			// 45-second timeout for each scan, including the reconnect scans started from
			// onDisconnected.
			scanSuccess = false;
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 45*1000);
        }
    }
    
    private void gainTestDataInfo(final TestDataInfo testData) {
    	Map<String,String> data =new HashMap<String,String>();
    	// BMI is computed from the scale's weight and the user's height, then rounded to one
    	// decimal; the same rounded value feeds the health evaluation below.
    	float bmi = Utils.roundToOneDecimal(RyfitBodyDataUtil.getInstance().getBMi(testData.getWeight(), mCurrentUser.getHeight()));
		data.put("bmi", bmi+"");
		data.put("baseMeta", testData.getBmr());
		data.put("bodyAge", testData.getBodyage());
		data.put("bone", testData.getBone());
		data.put("fat", testData.getBf());
		data.put("infat", testData.getInfat());
		data.put("muscle", testData.getMuscle());
		data.put("skinfat", testData.getSfat());
		data.put("water", testData.getWatrer());
		data.put("weight", testData.getWeight());
		String health = RyfitBodyDataUtil.getInstance().initRyFitData(testData.getInfat(), bmi+"", testData.getBodyage(), mCurrentUser.getAge());
		data.put("health", health);
		// The measurement map is serialized to JSON with Gson and sent with the account token, the
		// user's family id and deviceId.
		HttpDaoImpl.addMeasuredData(Account.getInstance(this).TOKEN, mCurrentUser.getFamily_id(), deviceId, "1", new Gson().toJson(data).toString(), new JsonResponseHandler(this) {
			@Override
			public void onSuccess(Object result) {
				ToastUtil.toast(getBaseContext(), "已保存云端");
				RyFitMeasureActivity.this.setResult(Activity.RESULT_OK);
				RyFitMeasureActivity.this.finish();
				// After a successful save the activity finishes first, then the new weight is
				// written back to the family member record; the result of that second request is
				// not acted on.
				mCurrentUser.setWeight(testData.getWeight());
				HttpDaoImpl.editFamilyMeasurer(Account.getInstance(getApplication()).TOKEN, mCurrentUser,null, new JsonResponseHandler(getApplication()) {
					@Override
					public void onSuccess(Object result) {
					}
					@Override
					public void onFailure(String error) {
					}
				});
			}
			@Override
			public void onFailure(String error) {
				ToastUtil.toast(getBaseContext(), "保存数据失败");
				RyFitMeasureActivity.this.finish();
			}
    	});
    }
 
    private BlueScaleCallBack scanCallback = new BlueScaleCallBack() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssis,
				byte[] scanRecord) {
			LogUtil.info("device:"+device.getName() + ", " + device.getAddress());
			//扫描到设备，连接完成后不再继续连接
			if(isConnect){
				return;
			}else{
				// All state changes before connecting, so later scan reports return early and the
				// message-1 timeout finds scanSuccess true and shows nothing.
				scanSuccess = true;
				isConnect = true;
				isMeasure = false;
				// This instance is shared through HomeApplication, so releaseRes must remove
				// scaleCallback from it.
				mBluetoothOpration = HomeApplication.bluetoothOpration;
				mBluetoothOpration.addBluetoothOprationCallback(scaleCallback);
				mBluetoothOpration.connect(device);
				mDeviceOpration.stopScan();
				connectSuccess = false;
				handler.removeMessages(2);
				// The connect timeout starts here; onConnectSuccess sets connectSuccess so the
				// message-2 dialog is not shown.
				handler.sendEmptyMessageDelayed(2, 45*1000);
			}
		}
	};
	
	private BluetoothOprationCallback scaleCallback = new BluetoothOprationCallback() {
		@Override
		public void onZero(int status) {
			
		}
		@Override
		public void onWriteNumber(int result) {
		}
		@Override
		public void onWeight(int unit, double weight) {
			String weightStr = "";
			// Values below 100 are shown as the raw double, others truncated to an int: 65.3 shows
			// "65.3", 123.7 shows "123".
			if((weight/100)<1){
				weightStr = ""+weight;
			}else{
				weightStr = ""+(int)(weight);
			}
			mWeightTv.setText(weightStr);
			// Only the first weight of a connection starts the body-fat test; later readings only
			// update the text.
			if(!isMeasure){
				//开始体脂测试
				isMeasure = true;
				mBluetoothOpration.selectUserScale("09", mCurrentUser.getHeight(), ""+mCurrentUser.getAge(), mCurrentUser.getGender());
				startScan();
			}
		}
		@Override
		public void onUserIsExist(int result) {
		}
		@Override
		public void onUpdateUser(int result) {
		}
		@Override
		public void onTestDataInfo(TestDataInfo data) {
			LogUtil.info(data.toString());
			// gainTestDataInfo uploads the data and finishes the activity whether the save
			// succeeds or fails.
			gainTestDataInfo(data);
		}
		@Override
		public void onSelectUserScale(int result) {
		}
		@Override
		public void onSelectUserScale(List<TestDataInfo> testDataList) {
		}
		@Override
		public void onSelectAllUser(Context context, Intent intent,
				List<User> userList) {
		}
		@Override
		public void onResetScaleParam(int result) {
		}
		@Override
		public void onReadNumber(String number) {
		}
		@Override
		public void onReadMacAddress(String mac) {
			// Second step of the sequence started in onConnectSuccess: the MAC becomes deviceId,
			// then the device number is requested, and onReadNumber does nothing with it.
			deviceId = mac;
			//读取编号
			mBluetoothOpration.ReadNumber();
		}
		@Override
		public void onQuitPureGuestMode(int result) {
		}
		@Override
		public void onPureGuestMode(int result) {
		}
		@Override
		public void onGetUserInfo(User user) {
		}
		@Override
		public void onDisconnected(Context context, Intent intent) {
			isConnect = false;
			// While the activity is not destroyed, each disconnect releases the callback and scan
			// and restarts the scan with a fresh timeout, up to five times; after that the status
			// text shows the disconnect message.
			if(!isDestory && connectNum < 5){
				connectNum++;
				releaseRes();
				connectBluetooth();
			}else{
				mConnectTv.setText(getResources().getString(R.string.connect_break));
			}
		}
		@Override
		public void onDeleteUserScale(int result) {
		}
		@Override
		public void onDeleteUser(int result) {
		}
		@Override
		public void onCreateNewUser(int result) {
		}
		@Override
		public void onConnectSuccess(Context context, Intent intent) {
			// Setting this before anything else lets the pending message-2 timeout pass without a
			// dialog.
			connectSuccess = true;
			LogUtil.info("height："+mCurrentUser.getHeight()+",age:"+mCurrentUser.getAge()+",sex:"+mCurrentUser.getGender());
			mConnectTv.setText(getResources().getString(R.string.ryfit_click_connect));
			// Starts the read chain that continues in onReadMacAddress.
			mBluetoothOpration.readMacAddress();
		}
	};
    
	private void releaseRes() {
		// The callback is removed before disconnecting so the shared instance no longer holds this
		// activity's callback.
		if (mBluetoothOpration != null) {
			mBluetoothOpration.removeBluetoothOprationCallback(scaleCallback);
			mBluetoothOpration.disconnect();
			if(isConnect){
				
			}
		}
		if(mDeviceOpration != null){
			// The scan is stopped and the reference dropped. connectBluetooth creates a new
			// BluetoothDeviceOpration on its next call.
			mDeviceOpration.stopScan();
			mDeviceOpration = null;
		}
	}
	
    @Override
	protected void onStop() {
		super.onStop();
		// The connection and scan are released whenever the activity stops; onResume starts a new
		// scan when it returns.
		releaseRes();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isConnect = false;
		isDestory = true;
		// Removing all pending messages stops the timeout dialogs from being shown for a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
	}
}
