/*
 * Tests the main screen shell. Each of the four tabs shows its fragment, the first back press only
 * warns, and the menu routes to login or settings depending on sign-in. A release newer than the
 * app, published on the server, produces an update offer. Tabs are matched by position between the
 * tab_name array and the expected fragment classes, and each fragment is found using its tab name
 * as tag.
 */
package com.melrero.sollarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;

import com.melrero.sollarix.activity.LoginActivity;
import com.melrero.sollarix.activity.MainActivity;
import com.melrero.sollarix.activity.SettingActivity;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.fragment.ControllEnterFragment;
import com.melrero.sollarix.fragment.MeasureFragment;
import com.melrero.sollarix.fragment.ObserveFragment;
import com.melrero.sollarix.fragment.ShopFragment;
import com.melrero.sollarix.host.CloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainShellTest {
    private CloudServer server;

    @Before
    public void start() throws Exception {
        server = CloudServer.shared();
    }

    @Test
    public void eachOfTheFourTabsOpens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        String[] names = main.getResources().getStringArray(R.array.tab_name);
        Class<?>[] kinds = {MeasureFragment.class, ControllEnterFragment.class, ObserveFragment.class, ShopFragment.class};
        // The loop runs over names.length, so an array with more than four names would push
        // kinds[i] out of bounds.
        for (int i = 0; i < names.length; i++) {
            tabs.getTabWidget().getChildTabViewAt(i).performClick();
            // Idling lets the tab switch take effect before the fragment is looked up and checked
            // for visibility.
            ShadowLooper.idleMainLooper();
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(names[i]);
            assertTrue(names[i], kinds[i].isInstance(shown) && shown.isVisible());
        }
    }

    @Test
    public void firstBackOnlyWarns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onKeyDown is called directly with a single key-down event; only the warning toast is
        // expected, and the screen must stay open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.click_quit), ShadowToast.getTextOfLatestToast());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void menuKeyOpensLoginThenSettingsWhoseLogoutLeadsToLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Intents started during setup are cleared, so the first one read comes from the menu.
        shadowOf(main).clearNextStartedActivities();
        // onPrepareOptionsMenu gets a null menu; with no one signed in it starts LoginActivity.
        main.onPrepareOptionsMenu(null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Net.signIn(main, "13900000010");
        main.onPrepareOptionsMenu(null);
        Intent toSettings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), toSettings.getComponent().getClassName());
        Account.quit(main); // logout in settings hands RESULT_OK back
        // With the account already signed out, RESULT_OK from settings makes the main screen start
        // login and finish itself.
        shadowOf(main).receiveResult(toSettings, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void startOffersANewerRelease() throws Exception {
        // The version code is one above the app's own, so the release counts as newer.
        server.publishRelease(BuildConfig.VERSION_CODE + 1, "9.9.9", server.url() + "/app.apk");
        try {
            Net.signIn(RuntimeEnvironment.getApplication(), "13900000011"); // no re-login prompt on the main screen
            Robolectric.buildActivity(MainActivity.class).setup();
            // The update check is asynchronous; the offer's title carries the published version
            // name.
            Net.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("发现新版本 9.9.9", shadowOf(offer).getTitle().toString());
        } finally {
            // Resetting in finally keeps this release away from later tests on the same server,
            // even when an assertion fails.
            server.publishRelease(0, "", "");
        }
    }
}
