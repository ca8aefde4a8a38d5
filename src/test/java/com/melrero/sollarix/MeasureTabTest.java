/*
 * Tests the measure tab of the main screen against the shared CloudServer: loading family members,
 * picking the current member from a popup, and deleting one. It also covers adding and editing a
 * member with a gallery portrait, refusing an out-of-range age, the latest-result cards, tips and
 * guide dialogs, and the health-article page. Before each test a brand-new account logs in through
 * LoginActivity.login, so the test starts without members or records of its own. Members and
 * measurements are put on the server directly through HttpDaoImpl with the account's token, the
 * tab is then built or refreshed, and waitFor advances the main looper until the expected state
 * shows. Fragment state is read through mCurrentUser, mUsers and the static mRolePop.
 */
package com.melrero.sollarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.sollarix.host.MediaStoreProvider;
import cn.sollarix.widget.NavigationBar;

import com.melrero.sollarix.activity.LoginActivity;
import com.melrero.sollarix.activity.MainActivity;
import com.melrero.sollarix.activity.RoleEditActivity;
import com.melrero.sollarix.activity.zhen.HealthKnowledgeActivity;
import com.melrero.sollarix.activity.zhen.MumuMainActivity;
import com.melrero.sollarix.activity.zhen.RyFitMainActivity;
import com.melrero.sollarix.bean.Account;
import com.melrero.sollarix.bean.User;
import com.melrero.sollarix.fragment.MeasureFragment;
import com.melrero.sollarix.host.CloudServer;
import com.melrero.sollarix.http.JsonResponseHandler;
import com.melrero.sollarix.http.dao.HttpDaoImpl;
import com.melrero.sollarix.util.GuideDialogUtil;
import com.melrero.sollarix.util.SettingUtil;
import com.melrero.sollarix.util.WarningDialogUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The measure tab: members, current member, add/edit/delete, latest-result cards, tips, articles. */
@RunWith(RobolectricTestRunner.class)
public class MeasureTabTest {
    private Context ctx;
    private String token;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // The token is kept for the direct HttpDaoImpl calls that create members and records.
        token = logIn(ctx);
    }

    /** A new account on the back-end stand-in, logged in through the app: its TOKEN. */
    static String logIn(Context ctx) throws Exception {
        // Gives "139" followed by nanoTime mod 100000000; a nanoTime ending in 12345678 gives
        // "13912345678". Leading zeros of the remainder are dropped, so the number can be shorter.
        String phone = "139" + System.nanoTime() % 100000000L;
        CloudServer.shared().register(phone, "secret");
        // The listener does nothing; success is detected instead by waiting on Account.hasLogin.
        LoginActivity.login(ctx, phone, "secret", new LoginActivity.OnLoginListener() {
            public void preLogin() {}
            public void onLoginSuccess() {}
            public void onLoginFailed(String error) {}
        });
        waitFor(() -> Account.hasLogin(ctx));
        // TOKEN is read only after the account has been saved, so it is the one issued for this
        // login.
        return Account.getInstance(ctx).TOKEN;
    }

    /**
     * Checks up to 500 times. Each round advances the main looper by 10 ms, running what falls
     * due, and sleeps 10 ms of real time so network threads can answer. That gives about five
     * seconds of each before the final check fails with "timed out", and the last condition met
     * still passes.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Adds a member with fixed age, height and weight, and gender passed as given ("1" or "0" in
     * these tests); the call returns only after the server confirms.
     */
    private void addMember(String name, String gender) throws InterruptedException {
        User u = new User();
        u.setName(name);
        u.setAge("35");
        u.setHeight("170");
        u.setWeight("65");
        u.setGender(gender);
        call(handler -> HttpDaoImpl.addFamilyMeasurer(token, u, null, handler));
    }

    /**
     * onFailure does nothing, so a failed request shows up as the waitFor timeout, not as the
     * server's message.
     */
    private void call(java.util.function.Consumer<JsonResponseHandler> request) throws InterruptedException {
        boolean[] ok = {false};
        request.accept(new JsonResponseHandler(ctx) {
            @Override public void onSuccess(Object obj) { ok[0] = true; }
            @Override public void onFailure(String msg) {}
        });
        waitFor(() -> ok[0]);
    }

    /**
     * Looks through the fragments held by the main activity's support fragment manager and fails
     * the test if none is a MeasureFragment.
     */
    private static MeasureFragment measureTab(Activity main) {
        for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MeasureFragment) return (MeasureFragment) f;
        }
        throw new AssertionError("no measure tab");
    }

    private static String title(MeasureFragment f) {
        return ((NavigationBar) f.getView().findViewById(R.id.nav_bar)).getTitle();
    }

    private static ListView openRolePopup(MeasureFragment f) {
        // Idling lets the popup appear before the static mRolePop is checked.
        f.getView().findViewById(R.id.change_user_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MeasureFragment.mRolePop.isShowing());
        return (ListView) MeasureFragment.mRolePop.getContentView().findViewById(R.id.list_view);
    }

    @Test
    public void membersLoadAndThePopupPicksTheCurrentMember() throws Exception {
        addMember("爸爸", "1");
        addMember("妈妈", "0");
        MeasureFragment f = measureTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The first member added becomes the title once the member list has loaded.
        waitFor(() -> "爸爸".equals(title(f)));

        ListView list = openRolePopup(f);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second member added, with gender "0", so its sex field shows the matching
        // label.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("女", ((TextView) row.findViewById(R.id.sex)).getText().toString());
        // Position 1 with id 1 selects the second member.
        list.performItemClick(row, 1, 1);
        // the popup closes once its rows have slid out: draw the frames a phone draws
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        Object attached = ReflectionHelpers.getField(list, "mAttachInfo");
        // Each round sets the list's drawing time to now and draws into a 1x1 bitmap, so
        // time-based animation steps forward; the title changes only after the popup has closed.
        waitFor(() -> {
            ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis());
            list.draw(frame);
            return "妈妈".equals(title(f));
        });
        // The chosen member's family id must be saved under "lastUserId" in the "LastUser"
        // preferences; "" is the default when nothing was written.
        assertEquals(f.mCurrentUser.getFamily_id(),
                ctx.getSharedPreferences("LastUser", Context.MODE_PRIVATE).getString("lastUserId", ""));
    }

    @Test
    public void deletingAMemberReloadsTheList() throws Exception {
        addMember("爷爷", "1");
        addMember("奶奶", "0");
        MeasureFragment f = measureTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitFor(() -> "爷爷".equals(title(f)));

        ListView list = openRolePopup(f);
        // Deleting row 0 removes the first member, and the wait needs both the new title and a
        // list of exactly one.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        waitFor(() -> "奶奶".equals(title(f)) && f.mUsers.size() == 1);
        assertEquals("奶奶", f.mUsers.get(0).getName());
    }

    /**
     * Opens the edit screen from the given intent and fills gender, nickname, age, height and
     * weight; age is a parameter so the range check can be tried.
     */
    private static RoleEditActivity fillIn(Intent intent, String age) {
        RoleEditActivity edit = Robolectric.buildActivity(RoleEditActivity.class, intent).setup().get();
        edit.findViewById(R.id.role_women).performClick();
        ((EditText) edit.findViewById(R.id.role_nicheng)).setText("女儿");
        // Age, height and weight are looked up inside the save button's parent view group.
        ViewGroup info = (ViewGroup) edit.findViewById(R.id.btn_save).getParent();
        ((EditText) info.findViewById(R.id.role_age)).setText(age);
        ((EditText) info.findViewById(R.id.role_height)).setText("120");
        ((EditText) info.findViewById(R.id.role_weight)).setText("25.5");
        return edit;
    }

    @Test
    public void addingAMemberWithAPortraitFromTheGallery() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MeasureFragment f = measureTab(main);
        // A new account has no member yet, so the wait only needs some non-empty title.
        waitFor(() -> title(f) != null && !title(f).isEmpty());
        f.getView().findViewById(R.id.ryfit_initial).performClick(); // no member yet: add one first
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(RoleEditActivity.class.getName(), add.getComponent().getClassName());

        RoleEditActivity edit = fillIn(add, "8");
        edit.findViewById(R.id.img_user).performClick();
        // The portrait menu is the latest popup window shown by the application.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.menu_list);
        menu.performItemClick(null, 1, 1); // 相册
        // The gallery pick is a request for result; answering it with a content URI leads to a
        // crop request, answered with a 240x240 bitmap in "data".
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888)));

        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        // The edit screen returns RESULT_OK; handing that to main for the add intent makes the tab
        // reload and show the new member.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
        waitFor(() -> "女儿".equals(title(f)));
        // The women button was chosen, which is stored as gender "0".
        assertEquals("0", f.mCurrentUser.getGender());
        String portrait = f.mCurrentUser.getPortrait();
        // After the upload the member's portrait value is not empty.
        assertNotEquals("", portrait);

        f.getView().findViewById(R.id.mumu_user_img).performClick(); // edit her, no new photo
        Intent change = shadowOf(main).getNextStartedActivity();
        RoleEditActivity again = Robolectric.buildActivity(RoleEditActivity.class, change).setup().get();
        ((EditText) again.findViewById(R.id.btn_save).getRootView().findViewById(R.id.role_weight)).setText("26");
        // Only the weight changes, to "26"; its field is found from the root view.
        again.findViewById(R.id.btn_save).performClick();
        waitFor(again::isFinishing);
        shadowOf(main).receiveResult(change, Activity.RESULT_OK, null);
        waitFor(() -> "26".equals(f.mCurrentUser.getWeight()));
        // Saving without a new photo keeps the same portrait value.
        assertEquals(portrait, f.mCurrentUser.getPortrait());
    }

    @Test
    public void anAgeOutOfRangeIsRefused() throws Exception {
        // A plain intent opens the screen with no member; 121 lies outside the 1–120 range in the
        // toast, so saving is refused and the screen stays open.
        RoleEditActivity edit = fillIn(new Intent(ctx, RoleEditActivity.class), "121");
        edit.findViewById(R.id.btn_save).performClick();
        assertEquals("年龄需在1-120之间哦", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void latestResultCardsOpenTheirDevices() throws Exception {
        addMember("哥哥", "1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MeasureFragment f = measureTab(main);
        waitFor(() -> f.mCurrentUser != null);
        String id = f.mCurrentUser.getFamily_id();
        // Record type "1" carries a JSON string of weight, fat and other values; its "health"
        // value 86 is what the card's first row shows.
        call(h -> HttpDaoImpl.addMeasuredData(token, id, "", "1", "{\"weight\":\"65\",\"fat\":\"18\",\"bmi\":\"22.5\","
                + "\"muscle\":\"50\",\"water\":\"55\",\"skinfat\":\"15\",\"infat\":\"5\",\"bone\":\"3\","
                + "\"bodyAge\":\"30\",\"baseMeta\":\"1600\",\"health\":\"86\"}", h));
        // onUserChanged makes the tab reload the current member's latest results.
        f.onUserChanged();
        View ryfit = f.getView().findViewById(R.id.health_device_ryfit);
        waitFor(() -> ryfit.getVisibility() == View.VISIBLE);
        assertEquals("86", value(f, R.id.last_ryfit_record, 0));
        View bpInitial = f.getView().findViewById(R.id.mumu_initial);
        assertEquals(View.VISIBLE, bpInitial.getVisibility()); // no BP record: the way into the BP screens
        bpInitial.performClick();
        // toBp is kept so the BP screens' result can be handed back later.
        Intent toBp = shadowOf(main).getNextStartedActivity();
        assertEquals(MumuMainActivity.class.getName(), toBp.getComponent().getClassName());
        ryfit.performClick();
        assertEquals(RyFitMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Record type "2" carries 130, 85 and 72 under sbpValue, dbpValue and hhValue.
        call(h -> HttpDaoImpl.addMeasuredData(token, id, "", "2",
                "{\"sbpValue\":\"130\",\"dbpValue\":\"85\",\"hhValue\":\"72\"}", h));
        shadowOf(main).receiveResult(toBp, Activity.RESULT_OK, null); // back from the BP screens with a new reading
        waitFor(() -> f.getView().findViewById(R.id.health_device_mumu).getVisibility() == View.VISIBLE);
        // The card's row 0 shows a status string, R.string.normal for these values; rows 1, 2 and
        // 3 show 85, 130 and 72.
        assertEquals(ctx.getString(R.string.normal), value(f, R.id.last_mumu_record, 0));
        assertEquals("85", value(f, R.id.last_mumu_record, 1));
        assertEquals("130", value(f, R.id.last_mumu_record, 2));
        assertEquals("72", value(f, R.id.last_mumu_record, 3));
    }

    /**
     * Returns the text of the third child in the given row of a card, so rows must be view groups
     * with at least three children.
     */
    private static String value(MeasureFragment f, int card, int row) {
        ViewGroup rows = (ViewGroup) f.getView().findViewById(card);
        return ((TextView) ((ViewGroup) rows.getChildAt(row)).getChildAt(2)).getText().toString();
    }

    @Test
    public void tipsAreRememberedAndGuidesPage() throws Exception {
        MeasureFragment f = measureTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Before the tip is closed it is visible and the help icon is hidden.
        View tip = f.getView().findViewById(R.id.module_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertFalse(f.getView().findViewById(R.id.navigation_right_img).isShown());
        tip.findViewById(R.id.tip_btn_close).performClick();
        // Closing the tip stores a flag read by getshowTipMeasure; a new main screen then hides
        // the tip and shows the help icon.
        assertTrue(SettingUtil.getshowTipMeasure(ctx, false));
        MeasureFragment again = measureTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(View.GONE, again.getView().findViewById(R.id.module_tip).getVisibility());
        View help = again.getView().findViewById(R.id.navigation_right_img);
        assertTrue(help.isShown());
        help.performClick(); // the tip again, on demand
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor alone shows the guide. With two images, the first click moves to the
        // last page and changes the text; the second click closes it.
        new GuideDialogUtil(host, new int[] {R.drawable.img_health, R.drawable.img_see});
        android.app.Dialog guide = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView next = (TextView) guide.findViewById(R.id.next_guide_tv);
        next.performClick();
        assertEquals(ctx.getString(R.string.studied), next.getText().toString());
        next.performClick();
        assertFalse(guide.isShowing());

        // The warning dialog is held in the static pop; clicking its left button dismisses it, so
        // the button is no longer shown.
        new WarningDialogUtil(host, "操作", -1, "是否删除？", "取消", null, null, null).show();
        assertTrue(WarningDialogUtil.pop.isShowing());
        View cancel = WarningDialogUtil.pop.getContentView().findViewById(R.id.btn_left);
        cancel.performClick();
        assertFalse(cancel.isShown());
    }

    @Test
    public void healthArticlesOpenTheConfiguredPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        measureTab(main).getView().findViewById(R.id.health_artical).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        HealthKnowledgeActivity page = Robolectric.buildActivity(HealthKnowledgeActivity.class, intent).setup().get();
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.ble_location)).getLastLoadedUrl();
        // The article page is the server address plus a fixed path, and opening it must return
        // 200.
        assertEquals(CloudServer.shared().url() + "/WLCloudServer/health?url=/index.php/News/index/pid/18", url);
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
    }
}
