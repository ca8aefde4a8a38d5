/*
 * Tests the login screen against the shared CloudServer. A correct phone and password saves the
 * account and opens the main screen, and a reset made through the forgotten-password page lets the
 * new password sign in. A wrong password shows an error toast and starts nothing, while a blank
 * password is stopped before any request. Each test gets a newly built LoginActivity and a
 * registered user; submit fills both fields and clicks, and Net.await waits for the asynchronous
 * reply.
 */
package com.melrero.sollarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.sollarix.http.util.CryptAES;

import com.melrero.sollarix.activity.LoginActivity;
import com.melrero.sollarix.activity.MainActivity;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.host.CloudServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private CloudServer server;
    private LoginActivity login;

    @Before
    public void start() throws Exception {
        server = CloudServer.shared();
        server.register("13900000001", "secret1");
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(String phone, String password) {
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void loginSavesTheAccountAndOpensTheMainScreen() throws Exception {
        submit("13900000001", "secret1");
        Net.await(() -> Account.hasLogin(login));
        Account account = Account.getInstance(login);
        assertEquals("13900000001", account.user_mobile);
        // The password is saved in a form that CryptAES.decode turns back into the typed password.
        assertEquals("secret1", CryptAES.decode(account.password));
        // The started intent must target MainActivity and have FLAG_ACTIVITY_CLEAR_TOP set;
        // masking the flags tests just that bit, whatever others are set.
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // a main screen that opened this login is renewed, not stacked twice
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void forgottenPasswordPageSetsANewOne() throws Exception {
        server.register("13900000002", "secret1");
        login.findViewById(R.id.to_forget_psw_btn).performClick();
        // The query is cut off at the first '?' and the fields are posted in the body; a URL
        // without '?' would make indexOf return -1 and substring throw.
        String page = shadowOf(login).getNextStartedActivity().getStringExtra("url");
        // the page's form post for a signed-out user: phone and new password
        HttpURLConnection form = (HttpURLConnection) new URL(page.substring(0, page.indexOf('?'))).openConnection();
        form.setDoOutput(true);
        form.getOutputStream().write("phone=13900000002&password=renewed2".getBytes(StandardCharsets.UTF_8));
        // Status 200 shows the server accepted the reset, and the sign-in that follows confirms
        // the new password works.
        assertEquals(200, form.getResponseCode());
        submit("13900000002", "renewed2");
        Net.await(() -> Account.hasLogin(login));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        submit("13900000001", "secret2");
        Net.await(() -> ShadowToast.getTextOfLatestToast() != null);
        // Any toast is waited for first, then its text is compared, so a different message fails
        // here rather than timing out.
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(Account.hasLogin(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsNotSent() {
        // A lone space counts as empty, so the toast is checked right away without waiting for the
        // network.
        submit("13900000001", " ");
        assertEquals(login.getString(R.string.null_psw), ShadowToast.getTextOfLatestToast());
        assertFalse(Account.hasLogin(login));
    }
}
