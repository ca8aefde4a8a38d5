/*
 * Narrows the requested permissions to those not yet granted. It then runs the listener, reports
 * denial when no Activity backs the context, shows the listener's rationale, or asks the system
 * directly. The PermissionRequest passed to showRationale wraps that same system request, so
 * confirming the dialog resumes the flow. The result path checks neither requestCode nor
 * permissions, so the caller must route each result to the listener that made the request.
 */
package cn.sollarix.permission;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: requestPermission runs the listener at once when everything is held, and
 * otherwise asks the activity; the activity hands its onRequestPermissionsResult to
 * onRequestPermissionsResult with the same listener.
 */
public class PermissionUtil {

    public interface PermissionRequest {
        void proceed();
    }

    public static void requestPermission(Context context, PermissionListener listener, final int requestCode,
                                         String... permissions) {
        // Only missing permissions are asked for. For example, if CAMERA is held and RECORD_AUDIO
        // is not, the request contains RECORD_AUDIO alone.
        final List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        if (missing.isEmpty()) {
            listener.execute();
            return;
        }
        // Asking requires an Activity. A context that wraps none, such as the application context,
        // counts as denied without the user ever seeing a request.
        final Activity activity = findActivity(context);
        if (activity == null) {
            listener.onDenied();
            return;
        }
        final String[] ask = missing.toArray(new String[0]);
        PermissionRequest request = new PermissionRequest() {
            @Override
            public void proceed() {
                ActivityCompat.requestPermissions(activity, ask, requestCode);
            }
        };
        // One rationale covers the whole request. The first permission that needs one shows the
        // dialog, and nothing is asked until the user triggers proceed.
        for (String p : ask) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                listener.showRationale(request);
                return;
            }
        }
        request.proceed();
    }

    public static void onRequestPermissionsResult(Activity activity, PermissionListener listener, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        // A null or empty result array counts as denied. Without this check the loop would never
        // run and granted would stay true.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            listener.execute();
        } else {
            listener.onDenied();
        }
    }

    private static Activity findActivity(Context context) {
        // Unwraps context wrappers, e.g. a ContextThemeWrapper around an Activity, until it finds
        // an Activity. It stops at the first base context that is not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
