package com.melrero.sollarix.health;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import android.ccdt.vod.citvVod.utils.MD5Util;

import com.google.gson.Gson;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.bean.User;
import com.melrero.sollarix.host.CloudServer;
import com.melrero.sollarix.http.JsonResponseHandler;
import com.melrero.sollarix.http.dao.HttpDaoImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The scale/BP tests' way to the back-end stand-in: a signed-in account with one member, and waiting for replies. */
final class Cloud {
    private Cloud() {
    }

    /** Idles the main looper until the condition holds (replies come from loopj's threads). */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The payload of a successful call. */
    static class Reply extends JsonResponseHandler {
        Object result;

        Reply() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSuccess(Object obj) {
            result = obj;
        }

        @Override
        public void onFailure(String msg) {
            throw new AssertionError(msg);
        }

        Object get() {
            await(() -> result != null);
            return result;
        }
    }

    /** Signs a new account in (saved as the app's Account) and gives it one member of that gender. */
    static User member(String gender) throws Exception {
        CloudServer server = CloudServer.shared();
        Context context = RuntimeEnvironment.getApplication();
        String phone = "139" + UUID.randomUUID().toString().substring(0, 8);
        server.register(phone, "secret");
        Reply login = new Reply();
        HttpDaoImpl.login(context, phone, MD5Util.getMD5String("secret"), login);
        Account.save(context, new Gson().fromJson(login.get().toString(), Account.class));
        String token = Account.getInstance(context).TOKEN;
        User user = new User();
        user.setName("Lin");
        user.setAge("30");
        user.setHeight("170");
        user.setWeight("60");
        user.setGender(gender);
        user.setPortrait("");
        Reply added = new Reply();
        HttpDaoImpl.addFamilyMeasurer(token, user, null, added);
        added.get();
        Reply list = new Reply();
        HttpDaoImpl.getFamilyMeasurer(token, list);
        JSONArray members = ((JSONObject) list.get()).getJSONArray("data");
        User member = new Gson().fromJson(members.getJSONObject(0).toString(), User.class);
        assertNotNull(member.getFamily_id());
        return member;
    }

    /** Saves a reading of that class for the member, as the measuring screens do. */
    static void measured(User member, String deviceClass, String data) {
        Context context = RuntimeEnvironment.getApplication();
        Reply reply = new Reply();
        HttpDaoImpl.addMeasuredData(Account.getInstance(context).TOKEN, member.getFamily_id(), "AA:BB", deviceClass,
                data, reply);
        reply.get();
    }
}
