/*
 * Covers the camera list flow of the library's FenvavelActivity: opening it from the app's camera
 * tile, showing bound cameras through the app's CameraListAdapter, and adding a camera through the
 * setup steps. Cams supplies the shared CameraServer, the InitParam each screen starts from, and
 * bounded looper waits, since server replies reach the views through the main looper. Cameras
 * added on the server under a bind id are what a later list for that id shows, which is how tests
 * prepare their data before starting a screen.
 */
package cn.sollarix.iermulib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sollarix.iermulib.bean.InitParam;
import cn.sollarix.iermulib.host.CameraServer;
import cn.sollarix.iermulib.setup.CmsSetupFragment;

import com.fenvavel.opensdk.setup.SetupDevModule;
import com.melrero.sollarix.adapter.CameraListAdapter;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.fragment.ObserveFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class CameraListTest {

    /**
     * Starts the list for bindId from a fresh InitParam that adds no camera; the adapter class is
     * passed by name in the intent.
     */
    private static FenvavelActivity list(String bindId) throws Exception {
        InitParam p = Cams.param(InitParam.ACT_LIST, bindId, null);
        Intent i = Cams.intent(FenvavelActivity.class, p).putExtra("adapter", CameraListAdapter.class.getName());
        return Cams.start(FenvavelActivity.class, i);
    }

    @Test
    public void appsCameraTileOpensTheListForTheSignedInAccount() throws Exception {
        Cams.server();                                           // the camera hosts' settings, as the start sets them
        // A bare FragmentActivity hosts the ObserveFragment tab, and commitNow attaches it before
        // any account has been saved.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ObserveFragment tab = new ObserveFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        Account account = new Account();
        account.TOKEN = "TOKEN-tile";
        account.user_id = "tile1";
        Account.save(host, account);                             // signed in after the tab resumed
        // The click must use the account saved after the tab resumed, because the token and bind
        // id checked below come from that account.
        tab.getView().findViewById(com.melrero.sollarix.R.id.see_camera).performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FenvavelActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(CameraListAdapter.class.getName(), started.getStringExtra("adapter"));
        InitParam p = (InitParam) started.getSerializableExtra("init_param");
        assertEquals(InitParam.ACT_LIST, p.action);
        assertEquals("TOKEN-tile", p.token);
        assertEquals("tile1", p.bindId);
        // Both hosts must point at the server Cams set up; the message shows the actual value when
        // they don't.
        assertTrue(p.deviceHost, p.deviceHost.startsWith(Cams.server().url()));
        assertTrue(p.getFenvavelHost(), p.getFenvavelHost().startsWith(Cams.server().url()));
    }

    @Test
    public void listShowsTheBoundCamerasThroughTheAppsAdapter() throws Exception {
        // Adds camera11 to list1 on the server, described by Cams.param as 客厅camera11; the
        // returned param is not used because list builds its own.
        Cams.param(InitParam.ACT_LIST, "list1", "camera11");
        FenvavelActivity a = list("list1");
        final RecyclerView rv = a.findViewById(R.id.recycler_view);
        // Rows come from the server's reply, so the test waits until the single row is laid out.
        Cams.waitFor(() -> rv.getChildCount() == 1);
        View row = rv.getChildAt(0);
        assertEquals(a.findViewById(R.id.content_container).getWidth(), rv.getWidth()); // the rows fill the screen's width
        assertEquals("客厅camera11", ((TextView) row.findViewById(R.id.cam_name)).getText().toString());
        assertEquals("在线", ((TextView) row.findViewById(R.id.cam_status)).getText().toString());
        // the cloud token came with the list: the add button shows
        assertEquals(View.VISIBLE, a.findViewById(R.id.navigation_right_img).getVisibility());
    }

    @Test
    public void addCameraWalksTheSetupStepsAndBindsTheCamera() throws Exception {
        FenvavelActivity a = list("setup1");
        Cams.waitFor(() -> a.findViewById(R.id.navigation_right_img).getVisibility() == View.VISIBLE);
        Cams.click(a, R.id.navigation_right_img);
        // The add button starts the setup screen for a result.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // Support-library fragments carry their index in the upper 16 bits of the request code, so
        // only the low 16 bits are compared with 2.
        assertEquals(2, next.requestCode & 0xffff); // the fragment's own request code

        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID is set in quotes, the form Android reports it in; the server later holds it
        // without them.
        shadowOf(wifi).setSSID("\"Home\"");
        shadowOf(wifi).setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setNetworkId(1);
        WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(wifi);

        FenvavelActivity setup = Cams.start(FenvavelActivity.class, next.intent);
        Button action = setup.findViewById(R.id.btnAction);
        action.performClick();                                   // prepared -> Wi-Fi
        Cams.idle();
        ((EditText) setup.findViewById(R.id.wifi_pwd)).setText("secret88");
        // The camera is put into setup mode on the module before the search step runs.
        SetupDevModule.putCamInSetupMode("camera12");
        action.performClick();                                   // Wi-Fi -> look for the camera
        Cams.waitFor(action::isEnabled);                         // found
        action.performClick();                                   // connect, bind
        // Binding is done once the button is enabled again and the title shows the bound text.
        Cams.waitFor(() -> action.isEnabled() && ((TextView) setup.findViewById(R.id.tv_title)).getText().toString().equals("绑定成功"));
        ((EditText) setup.findViewById(R.id.dev_name)).setText("门口");
        action.performClick();                                   // name it
        Cams.waitFor(setup::isFinishing);

        // The setup screen must return RESULT_OK with the new device id, and the server must keep
        // the given name, the Wi-Fi name and the password.
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        assertEquals("camera12", shadowOf(setup).getResultIntent().getStringExtra(CmsSetupFragment.RESULT_DEV_ID));
        CameraServer.Cam cam = Cams.server().cam("camera12");
        assertEquals("门口", cam.description);
        assertEquals("Home", cam.wifi);                          // camera info answers the Wi-Fi it was set up with
        assertEquals("secret88", SetupDevModule.getConfiguration("camera12").getWifiPwd());

        // back on the list, RESULT_OK reloads it with the new camera
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(setup).getResultIntent());
        // Handing the setup result to the list reloads it, and the list then shows its one bound
        // camera under the new name.
        final RecyclerView rv = a.findViewById(R.id.recycler_view);
        Cams.waitFor(() -> rv.getChildCount() == 1);
        assertTrue(((TextView) rv.getChildAt(0).findViewById(R.id.cam_name)).getText().toString().equals("门口"));
    }
}
