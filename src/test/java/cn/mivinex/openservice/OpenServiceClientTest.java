/*
 * Binds the app to the open service package by action and drives it through the AIDL interfaces
 * ISilencePackageInstaller and ISystemProperties. Each test calls OpenService.register before
 * binding, wraps the binder with Stub.asInterface, makes one call and checks that the service side
 * recorded it.
 */
package cn.mivinex.openservice;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import cn.mivinex.openservice.utils.AccessUtils;
import host.mivinex.OpenService;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The client binders against the stand-in open service, through parcels. */
@RunWith(RobolectricTestRunner.class)
public class OpenServiceClientTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Binds by action within OpenService.PACKAGE and returns the binder from onServiceConnected,
     * or null if no connection was delivered.
     */
    private IBinder bind(String action) {
        // A one-slot array lets the anonymous connection write a result that the enclosing method
        // can read, since only effectively final locals can be captured.
        final IBinder[] bound = new IBinder[1];
        app.bindService(new Intent(action).setPackage(OpenService.PACKAGE), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) { bound[0] = service; }
            public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected is posted to the main looper, so it has to run before bound[0] is
        // read.
        ShadowLooper.idleMainLooper();
        return bound[0];
    }

    @Test
    public void installSilentReachesTheService() throws Exception {
        OpenService.register();
        ISilencePackageInstaller installer =
                ISilencePackageInstaller.Stub.asInterface(bind(AccessUtils.ACTION_SILENCE_PACKAGE_INSTALLER));
        File apk = File.createTempFile("app", ".apk");
        // The temp file starts with the ZIP signature bytes PK 3 4, so it has real APK-like
        // content for the install call.
        Files.write(apk.toPath(), new byte[] {'P', 'K', 3, 4});
        assertEquals(PackageManager.INSTALL_SUCCEEDED, installer.installSilent(apk.getPath(), new byte[] {1}));
        // The service records each install path it receives, so the first entry must be this file.
        assertEquals(apk.getPath(), OpenService.installed.get(0));
    }

    @Test
    public void setSystemPropertyReachesTheService() throws Exception {
        OpenService.register();
        ISystemProperties properties =
                ISystemProperties.Stub.asInterface(bind(AccessUtils.ACTION_SET_SYSTEM_PROPERTIES));
        // The property and value travel to the service, which stores them in its properties map
        // under the same key.
        properties.set("persist.sys.timezone", "Asia/Shanghai", new byte[] {1});
        assertEquals("Asia/Shanghai", OpenService.properties.get("persist.sys.timezone"));
    }
}
