/*
 * Launches an app activity under Robolectric and records each screen it reaches. A demo account
 * and camera are first registered with the back-end servers, and a second camera is put in setup
 * mode. The activity is then picked, either the launcher activity or the one named by
 * launch.activity, and started. Each view id listed in launch.click is clicked in turn, following
 * an activity with an explicit component that a click starts. Every screen is printed as an
 * indented view tree and saved as a numbered text dump and PNG under the output folder.
 */
package com.melrero.sollarix.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.sollarix.iermulib.host.CameraServer;
import com.fenvavel.opensdk.setup.SetupDevModule;
import com.melrero.sollarix.host.CloudServer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

// options: -Dlaunch.activity=a.b.C, -Dlaunch.click=idA,idB (follows started activities), -Dlaunch.out=DIR
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    /**
     * Output folder for the dumps and screenshots: the launch.out property, else target/screen
     * relative to the working directory.
     */
    private final File dir = new File(System.getProperty("launch.out", "target/screen"));
    /**
     * Counts the screens saved so far; it prefixes the file names so they sort in the order the
     * screens were taken.
     */
    private int shot;

    @Test
    public void launch() throws Exception {
        // the app's back-end stand-in (sets the app's host properties) with a demo account
        String userId = CloudServer.shared().register("13800000000", "123456");
        // the camera device server and cloud (sets the camera host properties), one demo camera
        CameraServer.shared().addCamera("2", userId, "cam0001", "客厅", 6);
        SetupDevModule.putCamInSetupMode("cam0002");
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String name = System.getProperty("launch.activity", "");
        if (name.isEmpty()) {
            // Only the app's own package is queried, and the copy keeps that package off the
            // intent later used to start the activity.
            List<ResolveInfo> found = ctx.getPackageManager()
                    .queryIntentActivities(new Intent(intent).setPackage(ctx.getPackageName()), 0);
            if (found.isEmpty()) throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
            name = found.get(0).activityInfo.name;
            // the BLE component is a second launcher: the app's own comes first
            for (ResolveInfo r : found) {
                if (r.activityInfo.name.startsWith(ctx.getPackageName() + ".")) {
                    name = r.activityInfo.name;
                    break;
                }
            }
        }
        // BLE component: its stand-in tag and services (host.ble.BleHost); a click gets 11 s, a scan lasts 10 s
        long clickSeconds = 0;
        // For the BLE component, the extra idling below also advances the main looper's clock 11 s
        // after each click. Tasks posted with delays inside that window therefore run before the
        // screen is captured.
        if (name.startsWith("cn.sollarix.component.ble.")) {
            host.ble.BleHost.install();
            clickSeconds = 11;
        }
        Activity activity = start(intent.setClassName(ctx, name));
        show(activity, "start");
        // Splitting an empty property gives one empty id, which is skipped, as are empty ids
        // between two commas.
        for (String id : System.getProperty("launch.click", "").split(",")) {
            if (id.isEmpty()) continue;
            // getIdentifier returns 0 for an unknown name, and that becomes a null view, so an
            // unknown name and a view missing from the screen fail with the same message.
            int res = activity.getResources().getIdentifier(id, "id", ctx.getPackageName());
            View v = res == 0 ? null : activity.findViewById(res);
            if (v == null) throw new AssertionError("no view with id '" + id + "' on " + activity);
            v.performClick();
            ShadowLooper.idleMainLooper();
            if (clickSeconds > 0) ShadowLooper.idleMainLooper(clickSeconds, java.util.concurrent.TimeUnit.SECONDS);
            // Takes the next activity the current one started. Only an intent with an explicit
            // component is followed, since start needs a class name; otherwise the same activity
            // is captured again.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) activity = start(next);
            show(activity, "click " + id);
        }
    }

    /**
     * Builds the activity from the class named in the intent's component and runs it through setup
     * (create, start, resume, visible), then runs what that queued on the main looper. The intent
     * must name a component.
     */
    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * Saves one screen: a header line and the view tree go to standard output and to base.txt, and
     * the decor view is drawn into base.png. Example: a fourth screen showing MainActivity gets
     * base 03-MainActivity. The qualifiers give a 360x640 dp screen at xhdpi, which is 720x1280
     * px.
     */
    private void show(Activity activity, String step) throws IOException {
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        String base = String.format("%02d-%s", shot++, activity.getClass().getSimpleName());
        StringBuilder sb = new StringBuilder("== " + step + ": " + activity.getClass().getName()
                + " (" + root.getWidth() + "x" + root.getHeight() + " px) -> " + base + ".png\n");
        dump(root, "", sb);
        System.out.print(sb);
        Files.write(new File(dir, base + ".txt").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The drawing has real pixels because the class runs in native graphics mode.
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(new File(dir, base + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Appends one line per visible view, depth first, indenting two spaces per level; a view that
     * is not VISIBLE is skipped with its whole subtree. Each line has the class name, the id's
     * entry name when it has one, a TextView's text in quotes, its left and top within its parent,
     * and its width x height.
     */
    private static void dump(View v, String indent, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        sb.append(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // an id without a resource name
            }
        }
        if (v instanceof TextView) sb.append(" \"").append(((TextView) v).getText()).append('"');
        sb.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append("]\n");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", sb);
        }
    }
}
