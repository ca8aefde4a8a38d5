// Stand-in for the phone around the BLE component when the start runs it: one Rtrivr tag in range
// (TagPeer) that advertises every second, and the system's service handling that Robolectric only
// records: started BleProfileService / SollaRixBleProfileService intents reach a running service,
// and binds get its binder.
package host.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import cn.sollarix.component.ble.BleProfileService;
import cn.sollarix.component.ble.SollaRixBleProfileService;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BleHost {
    public static TagPeer install() {
        final Application app = RuntimeEnvironment.getApplication();
        final TagPeer tag = TagPeer.rtrivr("Rtrivr_R616", "C0:11:22:33:44:55");
        final Map<String, Service> running = new HashMap<>();
        for (Class<? extends Service> cls : java.util.List.of(BleProfileService.class, SollaRixBleProfileService.class)) {
            Service service = Robolectric.buildService(cls).create().get();
            running.put(cls.getName(), service);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, cls),
                    new ComponentName(app, cls), service.onBind(new Intent(app, cls)));
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent started;
                while ((started = shadowOf(app).getNextStartedService()) != null) {
                    Service service = running.get(started.getComponent().getClassName());
                    if (service != null) service.onStartCommand(started, 0, 1);
                }
                tag.advertise();
                handler.postDelayed(this, 1000);
            }
        });
        return tag;
    }
}
