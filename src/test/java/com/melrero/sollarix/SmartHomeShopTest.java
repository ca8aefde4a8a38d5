/*
 * Drives MainActivity's tab host under Robolectric and checks two tabs. The smart-home tab starts
 * an installed partner app by component, or else queues a download whose progress and completion
 * it follows through the download provider. The shop tab's WebView loads its page and intercepts
 * some requests. setUp signs in and builds a fresh MainActivity for each test, and tab() switches
 * the host and returns the shown fragment's view, which each test then clicks or inspects.
 */
package com.melrero.sollarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melrero.sollarix.activity.MainActivity;
import com.melrero.sollarix.fragment.ShopFragment;
import com.melrero.sollarix.host.CloudServer;
import com.melrero.sollarix.util.DownloadManagerPro;
import com.melrero.sollarix.view.RoundProgressBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

/** The smart-home and shop tabs. */
@RunWith(RobolectricTestRunner.class)
public class SmartHomeShopTest {
    /**
     * Application context, used here for system services, the package manager and broadcasts.
     */
    private Context ctx;
    /**
     * Built through setup(), so the tab host and its first fragment exist before any test runs.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots for the process, while each test here has its own external storage
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Kept before buildActivity, so the account exists from MainActivity's first lifecycle
        // call onward.
        MeasureTabTest.logIn(ctx);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * FragmentTabHost commits its fragment transaction on the main looper, so the looper is idled
     * before realtabcontent is looked up; without that the lookup could still find the previous
     * tab's fragment.
     */
    private View tab(int index) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        return shown.getView();
    }

    @Test
    public void smartHomeStartsThePartnerAppElseDownloadsItWithProgressThenOffersTheInstall() throws Exception {
        View view = tab(1);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // as a phone: absent apps throw
        ComponentName allone = new ComponentName("com.orvibo.irhost", "com.orvibo.irhost.LoadActivity");
        // Registering the component makes the explicit intent resolvable, so the click's
        // startActivity is recorded instead of throwing under checkActivities(true).
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(allone);
        view.findViewById(R.id.iv_allone).performClick();
        assertEquals(allone, shadowOf(main).getNextStartedActivity().getComponent());

        view.findViewById(R.id.iv_vihome).performClick(); // not installed
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false); // the installer is there
        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        // The only download queued in this test is the one the click made, so the first row of an
        // unfiltered query is that request, and its id keys every later step.
        Cursor row = dm.query(new DownloadManager.Query());
        row.moveToFirst();
        long id = row.getLong(row.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals(Uri.parse(CloudServer.shared().url() + "/SollaRix_Vi.apk"), download.getUri());

        // the download provider's rows change as the system downloads
        download.setStatus(DownloadManager.STATUS_RUNNING);
        // With 50 of 200 bytes done, the screen should show 50 * 100 / 200 = 25, both on the ring
        // and in the label.
        download.setTotalSize(200);
        download.setBytesSoFar(50);
        // Setting the shadow row changes nothing on screen by itself; the change on
        // DownloadManagerPro.CONTENT_URI is announced and the looper idled so that the observer's
        // callback runs.
        main.getContentResolver().notifyChange(DownloadManagerPro.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        RoundProgressBar ring = (RoundProgressBar) view.findViewById(R.id.roundProgressBar);
        assertEquals(View.VISIBLE, ring.getVisibility());
        assertEquals(25, ring.getProgress());
        assertEquals("正在载入...25%", ((TextView) view.findViewById(R.id.showdownload)).getText().toString());

        // The finished APK is put under external storage's Download/SollaRix before the completion
        // broadcast, so the install step finds a real 200-byte file to hand out.
        File apk = new File(Environment.getExternalStorageDirectory() + "/Download/SollaRix/", "SollaRix_Vi.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[200]);
        download.setBytesSoFar(200);
        download.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast carries the same id read from the query, so the screen treats it as its
        // own download finishing.
        ctx.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content URI rather than a file URI means the APK goes through FileProvider, which is
        // why setUp empties the provider's cached roots for each test's fresh storage.
        assertEquals("content", install.getData().getScheme());
        assertEquals(View.GONE, ring.getVisibility());
    }

    @Test
    public void shopLoadsItsPageAndAnswersInjectionUrlsFromAssets() throws Exception {
        // Index 3 of the tab host is the shop tab; its WebView should have loaded
        // ShopFragment.webUrl once shown.
        WebView market = (WebView) tab(3).findViewById(R.id.market);
        assertEquals(ShopFragment.webUrl, shadowOf(market).getLastLoadedUrl());
        WebViewClient client = shadowOf(market).getWebViewClient();
        // URLs carrying the **injection** marker are answered by the client from the app's assets;
        // this font path comes back with the asserted JavaScript MIME type.
        assertEquals("application/javascript", client.shouldInterceptRequest(market,
                "https://shop.example/**injection**chart/OpenSans-Regular.ttf").getMimeType());
        // A path that climbs out with ../ gets null, which leaves the request to the WebView's own
        // loading.
        assertNull(client.shouldInterceptRequest(market, "https://shop.example/**injection**../app.js"));
    }
}
