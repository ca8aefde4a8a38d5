package cn.sollarix.iermulib.setup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sollarix.iermulib.R;
import cn.sollarix.ui.BaseFragment;

import com.fenvavel.opensdk.ErmuOpenSDK;
import com.fenvavel.opensdk.setup.SetupDevModule;
import com.fenvavel.opensdk.setup.model.CamDevConf;

/**
 * Third setup screen: sends the Wi-Fi settings to the camera and looks for it; once found, the
 * host's button connects it, which leads to the naming step (host.setSetupOk).
 */
public class ScanDevFragment extends BaseFragment implements SetupDevModule.OnSetupDevListener {

	private CmsSetupFragment host;
	private CamDevConf conf;
	/**
	 * True while no camera is ready to connect: the host's button then goes back to the Wi-Fi step.
	 */
	public boolean isSetup = true;
	public boolean m_bExitThread;
	public SetupDevModule devModule = ErmuOpenSDK.newInstance().getSetupDevModule();
	private TextView status;

	public static Fragment actionInstance(CmsSetupFragment host, CamDevConf conf) {
		ScanDevFragment f = new ScanDevFragment();
		f.host = host;
		f.conf = conf;
		return f;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setdev_scan_dev, container, false);
		status = (TextView) view.findViewById(R.id.scan_status);
		status.setText("正在查找摄像机...");
		devModule.scanCam(conf, this);
		return view;
	}

	@Override
	public void onScanned(String deviceid) {
		if (m_bExitThread || !isAdded()) {
			return;
		}
		host.deviceid = deviceid;
		isSetup = false;
		status.setText("发现摄像机 " + deviceid);
		host.ScanedDev();
		host.mBtnAction.setEnabled(true);
	}

	/**
	 * Hands the Wi-Fi settings to the camera that was found.
	 */
	public void connectCam() {
		host.mBtnAction.setEnabled(false);
		status.setText("正在连接摄像机...");
		devModule.connectCam(host.deviceid, this);
	}

	@Override
	public void onConnected(String deviceid) {
		if (isAdded()) {
			host.setSetupOk();
		}
	}

	@Override
	public void onFailed(String msg) {
		if (isAdded()) {
			isSetup = true;
			status.setText("连接摄像机失败");
			host.mBtnAction.setEnabled(true);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		m_bExitThread = true;
		devModule.quitScanCam();
	}
}
