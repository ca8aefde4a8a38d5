// Stand-in for the set-top box's privileged open service (a host app, not in this code base): a
// plain bound service answering the client binders of cn.mivinex.openservice, silent install
// (ISilencePackageInstaller) and set-property (ISystemProperties), over parcels as a remote process
// would. register() hands it to Robolectric for the actions of AccessUtils.
package host.mivinex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import cn.mivinex.openservice.ISilencePackageInstaller;
import cn.mivinex.openservice.ISystemProperties;
import cn.mivinex.openservice.utils.AccessUtils;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OpenService extends Service {
    /** The package the box's service is installed as (its binder descriptors name it). */
    public static final String PACKAGE = "cn.mivinex.packageinstaller";
    /** Paths of the packages installed so far, and the properties set. */
    public static final List<String> installed = new ArrayList<>();
    public static final Map<String, String> properties = new HashMap<>();

    private final ISilencePackageInstaller.Stub installer = new ISilencePackageInstaller.Stub() {
        @Override
        public int installSilent(String filePath, byte[] authorInfo) {
            byte[] head = new byte[2];
            try (FileInputStream in = new FileInputStream(filePath)) {
                if (in.read(head) != 2 || head[0] != 'P' || head[1] != 'K') {
                    return PackageManager.INSTALL_FAILED_INVALID_APK;
                }
            } catch (IOException e) {
                return PackageManager.INSTALL_FAILED_INVALID_URI;
            }
            installed.add(filePath);
            return PackageManager.INSTALL_SUCCEEDED;
        }
    };

    private final ISystemProperties.Stub systemProperties = new ISystemProperties.Stub() {
        @Override
        public void set(String prop, String val, byte[] authorInfo) {
            properties.put(prop, val);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Binder stub = AccessUtils.ACTION_SILENCE_PACKAGE_INSTALLER.equals(intent.getAction()) ? installer
                : AccessUtils.ACTION_SET_SYSTEM_PROPERTIES.equals(intent.getAction()) ? systemProperties : null;
        return stub == null ? null : remote(stub);
    }

    /** The service lives in another process: its clients get a plain binder, so they marshal. */
    private static IBinder remote(final Binder stub) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    /** Makes bindService(new Intent(action).setPackage(PACKAGE)) reach this service for both AccessUtils actions. */
    public static void register() {
        Application app = RuntimeEnvironment.getApplication();
        OpenService service = Robolectric.buildService(OpenService.class).create().get();
        for (String action : new String[] {AccessUtils.ACTION_SILENCE_PACKAGE_INSTALLER,
                AccessUtils.ACTION_SET_SYSTEM_PROPERTIES}) {
            Intent intent = new Intent(action).setPackage(PACKAGE);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                    new ComponentName(PACKAGE, OpenService.class.getName()), service.onBind(intent));
        }
    }
}
