/*
 * Runs a camera setup wizard inside one fragment: the integer step (1 to 4) picks what the single
 * action button does, and each transition replaces the child fragment in R.id.framelayout
 * (prepare, Wi-Fi scan, device scan, connect) and updates the title, tip and button texts. The
 * shared fields mFragment and step must change together, because each click casts mFragment to the
 * type that the current step expects. ScanedDev and setSetupOk are public and move the wizard to
 * its device-found and connected states. At step 4 it can bind the device to the host in
 * InitParam, then renames it and returns the device id to the calling activity.
 */
package cn.sollarix.iermulib.setup;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.sollarix.iermulib.FenvavelActivity;
import cn.sollarix.iermulib.R;
import cn.sollarix.iermulib.bean.InitParam;
import cn.sollarix.iermulib.request.DeviceRequest;
import cn.sollarix.iermulib.request.FenvavelRequest;
import cn.sollarix.iermulib.request.JsonResponseHandler;
import cn.sollarix.iermulib.util.PwdUtil;
import cn.sollarix.ui.BaseFragment;

import com.cms.iermu.cms.WifiType;
import com.cms.iermu.cmsUtils;
import com.fenvavel.opensdk.ErmuOpenSDK;
import com.fenvavel.opensdk.setup.model.CamDevConf;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CmsSetupFragment extends BaseFragment {

	/**
	 * Read by setSetupOk, the rename, the result intent and the drop calls, but never assigned in
	 * this class, so it must be filled before setSetupOk runs.
	 */
	public String deviceid;
	/**
	 * The Wi-Fi configuration last passed to startScanDev; ConnDevFragment reads its Wi-Fi type.
	 */
	public CamDevConf conf;
	public Button mBtnAction;
	public TextView mTitle;
	public TextView mTitleTip;
	
	/**
	 * The child currently shown; every transition replaces it together with step so the casts in
	 * the click handler match.
	 */
	Fragment mFragment;

	/**
	 * Wizard position 1 to 4, switched on by the action button.
	 */
	private int step = 1;
	private InitParam initParam;
	private FenvavelActivity activity;

	public static final String RESULT_DEV_ID = "dev_id";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity must be an FenvavelActivity, or this cast throws.
		activity = (FenvavelActivity) getActivity();
		activity.navBar.setRightButtonText(getActivity().getString(R.string.btn_cam_cancel));
		activity.navBar.showRightTextButton();
		activity.navBar.setBackgroundColor(getResources().getColor(R.color.setupdev_actionbar_bg));
		activity.navBar.setRightTextListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showExitDlg();
			}
		});
		activity.navBar.showBackButton(false);

		// The arguments must carry an InitParam under "init_param"; a non-empty result from
		// check() is shown in a dialog that finishes the activity, and only otherwise is the SDK
		// initialized.
		initParam = (InitParam) getArguments().getSerializable("init_param");
		String error = initParam.check();
		if (!InitParam.isEmpty(error)) {
			showInitErrorDialog(error);
		} else {
			initErmuSDK(getActivity().getApplication(), initParam.getFenvavelHost(), initParam.fenvavelToken, initParam.fenvavelUid);
		}

	}

	public static void initErmuSDK(Application application, String fenvavelHost, String fenvavelToken, String fenvavelUid) {
		// Only the last comma-separated segment is used as the access token, e.g. "a,b,c" gives
		// "c"; a token without commas is used whole.
		String access_token = fenvavelToken.split(",")[fenvavelToken.split(",").length - 1];
		// The same token and uid are configured both as the Baidu token and as the plain token.
		ErmuOpenSDK.newInstance().init(application)
				.configEndpoint(fenvavelHost)
				.configBaiduToken(access_token, fenvavelUid)
				.configToken(access_token, fenvavelUid);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_setup, null);
		initView(view);

		// The wizard starts on PrepareFragment with the same InitParam, matching the initial step
		// of 1.
		mFragment = PrepareFragment.actionInstance();
		Bundle bundle = new Bundle();
		bundle.putSerializable("init_param", initParam);
		mFragment.setArguments(bundle);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.framelayout, mFragment).show(mFragment).commit();

		return view;
	}

	private void initView(View v) {
		mTitle = (TextView) v.findViewById(R.id.tv_title);
		mTitleTip = (TextView) v.findViewById(R.id.tv_title_tip);
		mBtnAction = (Button) v.findViewById(R.id.btnAction);
		mBtnAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each case swaps mFragment and advances step together; the casts below rely on
				// the child installed by the previous case.
				switch (step) {
					case 1:  //next step 2
						mFragment = ScanWifiFragment.actionInstance(CmsSetupFragment.this);
						FragmentTransaction transaction = CmsSetupFragment.this.getFragmentManager().beginTransaction();
						transaction.replace(R.id.framelayout, mFragment).commit();

						mBtnAction.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_s2", "string"));
						mTitle.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_t2", "string"));
						mTitleTip.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_t2_tip", "string"));
						step = 2;
						break;

					case 2:  // next step 3
						// With no network chosen the button is disabled and step stays 2.
						if (((ScanWifiFragment) mFragment).currentWifiInfo == null) {
							mBtnAction.setEnabled(false);
							return;
						}

						// Open networks send an empty password and only EAP sends a user name,
						// e.g. a WPA network gives the typed password and an empty eapUser.
						String pwd = "";
						String eapUser = "";
						int wifiType = ((ScanWifiFragment) mFragment).wifiType;
						if (wifiType != WifiType.OPEN) {
							pwd = ((ScanWifiFragment) mFragment).etInputPwd.getText().toString();
						}

						if (wifiType == WifiType.EAP) {
							eapUser = ((ScanWifiFragment) mFragment).etEapUser.getText().toString();
						}

						// Every double quote is removed from the SSID, so "\"home\"" becomes
						// "home"; the BSSID goes with it to the saved password.
						String ssid = ((ScanWifiFragment) mFragment).currentWifiInfo.getSSID().replace("\"", "");
						String mac = ((ScanWifiFragment) mFragment).currentWifiInfo.getBSSID();

						CamDevConf conf = new CamDevConf(ssid);
						conf.setWifiType(wifiType);
						conf.setWifiAccount(eapUser);
						conf.setWifiPwd(pwd);

						PwdUtil.updateWifiPwd(getActivity(), mac, ssid, "" + wifiType, pwd, eapUser);
						// Replaces mFragment with a ScanDevFragment, which the step 3 cast
						// requires.
						startScanDev(conf);

						mTitle.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_t3", "string"));
						mTitleTip.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_t3_tip", "string"));
						mBtnAction.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_s3", "string"));
						step = 3;
						mBtnAction.setEnabled(false);
						break;

					case 3:  // next step 4
						// If isSetup is set, scanning is stopped and the wizard returns to Wi-Fi
						// selection at step 2; otherwise connectCam is called, and step becomes 4
						// only later in setSetupOk.
						if (((ScanDevFragment) mFragment).isSetup) {
							((ScanDevFragment) mFragment).m_bExitThread = true;
							((ScanDevFragment) mFragment).devModule.quitScanCam();
							setReturnWifiDlg();
						} else {
							mTitle.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_t4", "string"));
							mTitleTip.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_t4_tip", "string"));
							mBtnAction.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_s4", "string"));
							((ScanDevFragment) mFragment).connectCam();
						}
						break;
					case 4: // next step complete
						// The trimmed name typed in ConnDevFragment becomes the device
						// description; changeDesc then finishes or offers a retry.
						String desc = ((ConnDevFragment) mFragment).etDevName.getText().toString().trim();
						changeDesc(deviceid, desc);
						break;
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The SDK setup module is quit on destroy whatever step was reached.
		ErmuOpenSDK.newInstance().getSetupDevModule().quitSetupDev();
	}

	public void startScanDev(CamDevConf conf) {
		// A null conf is ignored, leaving the current child and step unchanged.
		if (conf != null) {
			this.conf = conf;
			mFragment = ScanDevFragment.actionInstance(CmsSetupFragment.this, conf);
			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.framelayout, mFragment).commit();
		}
	}

	/**
	 * Changes only the texts; step stays 3, so the next click still goes through case 3.
	 */
	public void ScanedDev() {
		mTitle.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_t31", "string"));
		mTitleTip.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_t31_tip", "string"));
		mBtnAction.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_s31", "string"));
	}

	/**
	 * return to wifi setup
	 */
	public void setReturnWifiDlg() {
		// Texts and step mirror case 1, so the next click reads a ScanWifiFragment again.
		mFragment = ScanWifiFragment.actionInstance(CmsSetupFragment.this);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.framelayout, mFragment).commit();

		mBtnAction.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_s2", "string"));
		mTitle.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_t2", "string"));
		mTitleTip.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_t2_tip", "string"));
		step = 2;
	}

	/**
	 * show exit setup dialog
	 */
	public void showExitDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater factory = LayoutInflater.from(getActivity());
		// The layout and button ids are resolved by name through cmsUtils.getRes; btn_ok only
		// closes the dialog and keeps setup running, btn_cancel leaves setup.
		View textEntryView = factory.inflate(cmsUtils.getRes(getActivity(), "setdev_exit_dlg", "layout"), null);
		Button btnOK = (Button) textEntryView.findViewById(cmsUtils.getRes(getActivity(), "btn_ok", "id"));
		Button btnCancel = (Button) textEntryView.findViewById(cmsUtils.getRes(getActivity(), "btn_cancel", "id"));
		builder.setView(textEntryView);
		final Dialog dialog = builder.create();
		dialog.show();
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Cleanup depends on the child shown: PrepareFragment's bGif is cleared, both scan
				// fragments stop Wi-Fi scanning, and at ConnDevFragment the device is dropped on
				// the server and its id still set as the result.
				if (mFragment instanceof PrepareFragment) {
					((PrepareFragment) mFragment).bGif = false;
				} else if (mFragment instanceof ScanWifiFragment) {
					((ScanWifiFragment) mFragment).devModule.quitScanWifi();
				} else if (mFragment instanceof ScanDevFragment) {
					((ScanDevFragment) mFragment).devModule.quitScanWifi();
				} else if (mFragment instanceof ConnDevFragment) {
					FenvavelRequest.dropCam(ErmuOpenSDK.newInstance().getEndpoint(), ErmuOpenSDK.newInstance().getAccessToken(), deviceid, null);
					preFinish();
				}
				dialog.dismiss();

				getActivity().finish();
			}
		});
	}


	/**
	 * camera setup ok
	 */
	public void setSetupOk() {
		// With a non-empty deviceHost the button stays disabled until configDeviceOrg reports a
		// bind; otherwise it is enabled at once.
		mFragment = ConnDevFragment.actionInstance(CmsSetupFragment.this);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.framelayout, mFragment).commit();

		mBtnAction.setText("完成配置");
		if (!InitParam.isEmpty(initParam.deviceHost)) {
			mTitle.setText("正在完成最后绑定");
			mTitleTip.setText("");
			mBtnAction.setEnabled(false);
			configDeviceOrg(deviceid);
		} else {
			mTitle.setText("连接设备成功!");
			mTitleTip.setText("");
			mBtnAction.setEnabled(true);
		}

		step = 4;
	}

	public void changeDesc(final String deviceid, final String desc) {

		// OkHttp calls back on a background thread, so results are posted to the UI thread; once
		// the fragment is detached getActivity() is null and the caught NullPointerException drops
		// the result.
		FenvavelRequest.changeDesc(ErmuOpenSDK.newInstance().getEndpoint(), ErmuOpenSDK.newInstance().getAccessToken(), deviceid, desc, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				try {
					CmsSetupFragment.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reTry();
						}
					});
				} catch (NullPointerException e1) {

				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				final String body = response.body().string();
				try {
					CmsSetupFragment.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								JSONObject jsonObject = new JSONObject(body);
								// optInt gives 0 for a missing error_code, so only a positive code
								// counts as failure and shows the retry dialog; otherwise the
								// result is set and the activity finishes.
								if (jsonObject.optInt("error_code") > 0) {
									reTry();
								} else {
									preFinish();
									CmsSetupFragment.this.getActivity().finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								reTry();
							}
						}
					});
				} catch (NullPointerException e1) {

				}
			}

		});

	}

	private void preFinish() {
		// The caller receives RESULT_OK with the device id under RESULT_DEV_ID.
		Intent intent = new Intent();
		intent.putExtra(RESULT_DEV_ID, deviceid);
		getActivity().setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * "Exit" still reports success and finishes, keeping the default name; "Retry" re-reads the
	 * typed name and calls changeDesc again, which can repeat as often as the user chooses.
	 */
	private void reTry() {
		new AlertDialog.Builder(getActivity())
				.setMessage("修改名称失败，是否重试？")
				.setNegativeButton("直接退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						preFinish();
						CmsSetupFragment.this.getActivity().finish();
					}
				})
				.setPositiveButton("再试试", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						String desc = ((ConnDevFragment) mFragment).etDevName.getText().toString().trim();
						changeDesc(deviceid, desc);
					}
				}).show();
	}

	private void configDeviceOrg(final String deviceId) {

		// Looks up deviceId on the SDK endpoint first; a reply that reaches the UI thread leads to
		// binding with the InitParam host, token and ids, while a transport error or a body that
		// is not JSON opens the bind error dialog.
		FenvavelRequest.getDeviceList(ErmuOpenSDK.newInstance().getEndpoint(), ErmuOpenSDK.newInstance().getAccessToken(), deviceId, new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				try {
					CmsSetupFragment.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showBindErrorDialog(deviceId, null);
						}
					});
				} catch (NullPointerException e1) {

				}
			}

			@Override
			public void onResponse(Response response) throws IOException {
				final String body = response.body().string();
				try {
					CmsSetupFragment.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// only checks that the response is valid JSON
								new JSONObject(body);
								DeviceRequest.bindDevice(initParam.deviceHost, initParam.token, deviceId,
										initParam.bindType, initParam.bindId, initParam.extraId, null, new JsonResponseHandler() {
											@Override
											public void onSuccess(Object result) {
												// Only the title changes and the button is enabled;
												// the next click at step 4 performs the rename.
												mTitle.setText("绑定成功");
												mBtnAction.setEnabled(true);
											}

											@Override
											public void onFailure(String error) {
												showBindErrorDialog(deviceId, error);
											}
										});
							} catch (JSONException e) {
								e.printStackTrace();
								showBindErrorDialog(deviceId, null);
							}
						}
					});
				} catch (NullPointerException e1) {

				}
			}
		});
	}


	/**
	 * Resets the wizard to step 1 with a fresh PrepareFragment, which here gets no init_param
	 * arguments, and drops the device on the server.
	 */
	private void showResetDialog() {
		new AlertDialog.Builder(getActivity())
				.setMessage("未查询到设备，请重置设备后重新配置")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						mFragment = PrepareFragment.actionInstance();
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						transaction.replace(R.id.framelayout, mFragment).commit();
						step = 1;
						mBtnAction.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_s1", "string"));
						mTitle.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_t1", "string"));
						mTitleTip.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_t1_tip", "string"));
						mBtnAction.setEnabled(true);

						FenvavelRequest.dropCam(ErmuOpenSDK.newInstance().getEndpoint(), ErmuOpenSDK.newInstance().getAccessToken(), deviceid, null);
					}
				})
				.show();
	}

	private void showBindErrorDialog(final String deviceid, String error) {
		// A null or empty error is replaced by a generic network message.
		error = error == null || error.equals("") ? "请确认网络连接" : error;
		new AlertDialog.Builder(getActivity())
				.setMessage(error)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Cancel resets to step 1 and drops the device, as showResetDialog does;
						// the positive button reruns configDeviceOrg with the same id.
						mFragment = PrepareFragment.actionInstance();
						FragmentManager fragmentManager = getFragmentManager();
						FragmentTransaction transaction = fragmentManager.beginTransaction();
						transaction.replace(R.id.framelayout, mFragment).commit();
						step = 1;
						mBtnAction.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_s1", "string"));
						mTitle.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_t1", "string"));
						mTitleTip.setText(cmsUtils.getRes(getActivity(), "fenvavel_add_t1_tip", "string"));
						mBtnAction.setEnabled(true);

						FenvavelRequest.dropCam(ErmuOpenSDK.newInstance().getEndpoint(), ErmuOpenSDK.newInstance().getAccessToken(), deviceid, null);
					}
				})
				.setPositiveButton("重试", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						configDeviceOrg(deviceid);
					}
				})
				.show();
	}

	private void showInitErrorDialog(String error) {
		new AlertDialog.Builder(getActivity())
				.setMessage(error)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Closing this dialog ends the whole activity, since the SDK was never
						// initialized.
						getActivity().finish();
					}
				})
				.show();
	}
}
