/*
 * Shows the final wizard page: an editable device name prefilled with the "my_cam" string, and a
 * tip shown only for EAP networks. The host wizard is kept in a static field set by
 * actionInstance, and the wizard reads etDevName when completing or retrying the rename.
 */
package cn.sollarix.iermulib.setup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.sollarix.iermulib.R;
import cn.sollarix.ui.BaseFragment;

import com.cms.iermu.cms.WifiType;
import com.cms.iermu.cmsUtils;

public class ConnDevFragment extends BaseFragment {
    /**
     * Static, so every instance sees the wizard from the latest actionInstance call; it must be
     * set before the view is created.
     */
    static CmsSetupFragment setupActivity;

    public EditText etDevName;

    public static Fragment actionInstance(CmsSetupFragment activity) {
        ConnDevFragment f = new ConnDevFragment();
        setupActivity = activity;
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.devset_ok_dlg, null);
        initView(view);
        return view;
    }

    private void initView(View v) {
        String m_strIpcName = getResources().getString(cmsUtils.getRes(getActivity(),"my_cam","string"));
        etDevName = (EditText) v.findViewById(cmsUtils.getRes(getActivity(),"dev_name","id"));
        etDevName.setText(m_strIpcName);
        // When setupActivity is set, its conf must be non-null, since its Wi-Fi type is read here.
        boolean bTip = setupActivity != null && setupActivity.conf.getWifiType() == WifiType.EAP;
        TextView tvEapTip = (TextView) v.findViewById(cmsUtils.getRes(getActivity(),"eap_tip","id"));
        tvEapTip.setVisibility(bTip ? View.VISIBLE : View.GONE); // 只有EAP要显示提示
    }
}
