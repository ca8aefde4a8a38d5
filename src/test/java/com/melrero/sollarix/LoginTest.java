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
        assertEquals("secret1", CryptAES.decode(account.password));
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // a main screen that opened this login is renewed, not stacked twice
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        submit("13900000001", "secret2");
        Net.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(Account.hasLogin(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsNotSent() {
        submit("13900000001", " ");
        assertEquals(login.getString(R.string.null_psw), ShadowToast.getTextOfLatestToast());
        assertFalse(Account.hasLogin(login));
    }
}
