package cn.sollarix.iermulib.setup;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.sollarix.iermulib.R;
import cn.sollarix.iermulib.util.PwdUtil;
import cn.sollarix.ui.BaseFragment;

import com.cms.iermu.cms.WifiType;
import com.fenvavel.opensdk.ErmuOpenSDK;
import com.fenvavel.opensdk.setup.SetupDevModule;

/**
 * Second setup screen: the phone's current Wi-Fi, which the camera is to join, with its password
 * (offered again from PwdUtil) and, for EAP networks, the user name.
 */
public class ScanWifiFragment extends BaseFragment {

	private CmsSetupFragment host;
	/**
	 * The phone's current network, or null when it is on none.
	 */
	public WifiInfo currentWifiInfo;
	public int wifiType = WifiType.WPA;
	public EditText etInputPwd, etEapUser;
	public SetupDevModule devModule = ErmuOpenSDK.newInstance().getSetupDevModule();

	public static Fragment actionInstance(CmsSetupFragment host) {
		ScanWifiFragment f = new ScanWifiFragment();
		f.host = host;
		return f;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setdev_scan_wifi, container, false);
		TextView ssid = (TextView) view.findViewById(R.id.wifi_ssid);
		etInputPwd = (EditText) view.findViewById(R.id.wifi_pwd);
		etEapUser = (EditText) view.findViewById(R.id.wifi_eap_user);
		WifiManager wm = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		if (info != null && info.getNetworkId() != -1 && info.getBSSID() != null) {
			currentWifiInfo = info;
			ssid.setText(info.getSSID().replace("\"", ""));
			wifiType = devModule.getWifiType(getActivity(), info.getBSSID());
			etInputPwd.setText(PwdUtil.getWifiPwd(getActivity(), info.getBSSID()));
			etEapUser.setText(PwdUtil.getEapUser(getActivity(), info.getBSSID()));
		} else {
			ssid.setText("请先连接Wi-Fi");
		}
		view.findViewById(R.id.wifi_pwd_row).setVisibility(wifiType == WifiType.OPEN ? View.GONE : View.VISIBLE);
		view.findViewById(R.id.wifi_eap_row).setVisibility(wifiType == WifiType.EAP ? View.VISIBLE : View.GONE);
		// coming back from the scan step, the host's button was left disabled
		host.mBtnAction.setEnabled(true);
		return view;
	}
}
