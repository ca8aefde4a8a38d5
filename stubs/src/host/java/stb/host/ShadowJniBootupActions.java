package stb.host;

import android.ccdt.dvb.jni.JniBootupActions;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the box's boot-up checks (JniBootupActions' natives): at boot the box has seen an
 * OTA image newer than its software announced in its catalogue, or a NIT whose version has moved
 * on from the first one (1) it stored.
 */
@Implements(value = JniBootupActions.class, isInAndroidSdk = false)
public class ShadowJniBootupActions {

    @Implementation
    protected static boolean native_is_detect_ota_upgrade() {
        for (Box.Tp tp : Box.catalogue) {
            if (tp.otaSoftwareVersion > Box.softwareVersion) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected static boolean native_is_detect_service_list_update() {
        for (Box.Tp tp : Box.catalogue) {
            if (tp.param.nNITVersion != 1) {
                return true;
            }
        }
        return false;
    }
}
