package com.melrero.sollarix;

import android.content.Context;

import com.melrero.sollarix.activity.LoginActivity;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.host.CloudServer;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Waits for the back-end stand-in's replies, which arrive through the main looper. */
final class Net {
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        if (!done.getAsBoolean()) throw new AssertionError("no reply from the stand-in");
    }

    /** A new account on the stand-in, signed in through the app's own login. */
    static Account signIn(Context context, String phone) throws Exception {
        CloudServer.shared().register(phone, "pw" + phone);
        LoginActivity.login(context, phone, "pw" + phone, new LoginActivity.OnLoginListener() {
            public void preLogin() {}
            public void onLoginSuccess() {}
            public void onLoginFailed(String errorString) {}
        });
        await(() -> phone.equals(Account.getInstance(context).user_mobile));
        return Account.getInstance(context);
    }
}
