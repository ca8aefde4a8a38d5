/*
 * Tests the account flows under Robolectric against the server from CloudServer.shared(): settings
 * rows, sign-out, feedback, registration, password change and expired sessions. Each test signs in
 * through Net.signIn with a phone number no other test here uses. Navigation is checked by taking
 * the next started intent from an activity's shadow, building the target activity from that
 * intent, and handing results back with receiveResult. Web-page actions are imitated by calling
 * the WebView's JavaScript bridge through reflection, and Net.await waits for conditions that
 * depend on asynchronous server replies.
 */
package com.melrero.sollarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.melrero.sollarix.activity.AboutUsActivity;
import com.melrero.sollarix.activity.AcountActivity;
import com.melrero.sollarix.activity.FeedBackActivity;
import com.melrero.sollarix.activity.LoginActivity;
import com.melrero.sollarix.activity.MainActivity;
import com.melrero.sollarix.activity.SelectChannelActivity;
import com.melrero.sollarix.activity.SettingActivity;
import com.melrero.sollarix.activity.WebViewActivity;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.host.CloudServer;
import com.melrero.sollarix.http.ReLoginModel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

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
public class AccountTest {
    private CloudServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        // The server is obtained, not rebuilt, so users and dropped sessions are not reset here.
        server = CloudServer.shared();
    }

    /**
     * Robolectric removes the intent it returns, or returns null when none is left, so each call
     * consumes one start and successive clicks are checked in order.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Calls a method of the page's JS object, as the page's script would. */
    private static void page(WebViewActivity web, String method, String a, String b) throws Exception {
        // Fetches the object registered on the WebView under the bridge name, the same object the
        // page script would call.
        Object bridge = shadowOf(web.<android.webkit.WebView>findViewById(R.id.web_view))
                .getJavascriptInterface("SollaRixSuccessBack");
        // The lookup needs exactly two String parameters; a bridge method with any other signature
        // makes getMethod throw NoSuchMethodException.
        Method m = bridge.getClass().getMethod(method, String.class, String.class);
        // Makes invoke work even when the bridge class itself is not public.
        m.setAccessible(true);
        m.invoke(bridge, a, b);
    }

    @Test
    public void settingsRowsOpenAccountFeedbackAndAbout() throws Exception {
        Net.signIn(app, "13900000020");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_msg_rl).performClick();
        // Each click starts one activity, and next() takes them in order, so every assert pairs
        // one row with its screen.
        assertEquals(AcountActivity.class.getName(), next(setting).getComponent().getClassName());
        setting.findViewById(R.id.feedback_rl).performClick();
        assertEquals(FeedBackActivity.class.getName(), next(setting).getComponent().getClassName());
        setting.findViewById(R.id.about_us_rl).performClick();
        assertEquals(AboutUsActivity.class.getName(), next(setting).getComponent().getClassName());
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The about screen shows the version name with a "V" prefix; the next check ties
        // BuildConfig's version name to the installed package's.
        assertEquals("V" + BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.about_version)).getText());
        assertEquals(BuildConfig.VERSION_NAME, app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
    }

    @Test
    public void logoutQuitsTheAccountAndClosesSettings() throws Exception {
        Net.signIn(app, "13900000021");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_msg_rl).performClick();
        // The intent is kept because it is used twice: to build the account screen and to hand
        // that screen's result back to settings.
        Intent toAccount = next(setting);
        AcountActivity account = Robolectric.buildActivity(AcountActivity.class, toAccount).setup().get();
        assertEquals("13900000021", ((TextView) account.findViewById(R.id.login_phone_num)).getText().toString());
        account.findViewById(R.id.logout).performClick();
        assertFalse(Account.hasLogin(app));
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        // Settings is expected to finish once it receives RESULT_OK for the account request.
        shadowOf(setting).receiveResult(toAccount, Activity.RESULT_OK, null);
        assertTrue(setting.isFinishing());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        Net.signIn(app, "13900000022");
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("请增加夜间模式");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // The submit is asynchronous, so waiting until the screen finishes means the server has
        // answered before its stored feedback is read.
        Net.await(feedback::isFinishing);
        assertTrue(server.feedback.contains("请增加夜间模式"));
    }

    @Test
    public void registerPageSignsTheNewUserIn() throws Exception {
        SelectChannelActivity guide = Robolectric.buildActivity(SelectChannelActivity.class).setup().get();
        guide.findViewById(R.id.btn_register).performClick();
        Intent toPage = next(guide);
        // The url extra carries the registration page, which must start with the server's address
        // and registration path.
        assertTrue(toPage.getStringExtra("url").startsWith(server.url() + "/Sms/registerCloudUser"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, toPage).setup().get();
        server.register("13900000023", "fresh23"); // what the page's form did
        // The app is expected to sign in with the phone and password it gets here, so the user
        // must already exist on the server.
        page(web, "register", "13900000023", "fresh23");
        Net.await(web::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // The saved account holds this number only if the sign-in after registration succeeded.
        assertEquals("13900000023", Account.getInstance(app).user_mobile);
    }

    @Test
    public void changedPasswordSignsOut() throws Exception {
        // The returned account's TOKEN is passed below as the page call's second argument.
        Account signedIn = Net.signIn(app, "13900000024");
        AcountActivity account = Robolectric.buildActivity(AcountActivity.class).setup().get();
        account.findViewById(R.id.login_pwd).performClick();
        Intent toPage = next(account);
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, toPage).setup().get();
        // modifyPassword receives the new password and the current token; afterwards the account
        // must be signed out and the page must finish.
        page(web, "modifyPassword", "new24", signedIn.TOKEN);
        assertFalse(Account.hasLogin(app));
        assertTrue(web.isFinishing());
        // The page's result code here is WebViewActivity.MODIFY_PASSWORD, not RESULT_OK; the
        // account screen answers it by returning RESULT_OK and finishing.
        shadowOf(account).receiveResult(toPage, WebViewActivity.MODIFY_PASSWORD, null);
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertTrue(account.isFinishing());
    }

    @Test
    public void expiredSessionAsksToSignInAgain() throws Exception {
        Net.signIn(app, "13900000025");
        // After this, the token from the sign-in above is no longer accepted by the server.
        server.dropSessions();
        // the one dialog is kept across screens; one left open by an earlier test's screen would hide this one
        Field kept = ReLoginModel.class.getDeclaredField("dialog");
        kept.setAccessible(true);
        kept.set(ReLoginModel.getInstance(), null);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("hi");
        feedback.findViewById(R.id.feedback_submit).performClick();
        Net.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button leads to LoginActivity, and idling runs the click's queued work
        // before next() reads the intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent toLogin = next(feedback);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(toLogin.getBooleanExtra("reload", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.login_phone_et)).setText("13900000025");
        ((EditText) login.findViewById(R.id.login_password_et)).setText("pw13900000025");
        login.findViewById(R.id.login_btn).performClick();
        Net.await(login::isFinishing);
        assertEquals(null, next(login)); // back to the screen that asked, no second main screen
    }

    @Test
    public void aLaterScreenGetsItsOwnSignInAgainPrompt() throws Exception {
        Net.signIn(app, "13900000026");
        server.dropSessions();
        Robolectric.buildActivity(MainActivity.class).setup(); // the measure tab's request asks first, on the main screen
        // Waiting for the main screen's own dialog first means the prompt checked later cannot be
        // that one.
        Net.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("hi");
        feedback.findViewById(R.id.feedback_submit).performClick();
        // This toast shows that the feedback request's rejection has been handled.
        Net.await(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The latest dialog is the most recently created one, so here it is the prompt opened on
        // top of the main screen's.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A started intent recorded on the feedback activity shows that the confirmed prompt
        // belongs to it.
        assertNotNull("the prompt on top is not the feedback screen's", next(feedback));
    }
}
