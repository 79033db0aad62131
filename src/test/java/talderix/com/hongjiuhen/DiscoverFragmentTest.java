/*
 * Robolectric tests of MainActivity's personal tab against the local ShopServer. They cover which
 * of three panels shows for logged-out, logged-in and new-member users, and the texts filled from
 * the server. They also cover the shortcuts that open ConsultWebActivity on shop page addresses,
 * the token kept or dropped when the session is refused or the server is down, and the login
 * prompt for users without a token. Each test opens the tab through myPage, and logged-in tests
 * first log in with the ShopTestBase helpers.
 */
package talderix.com.hongjiuhen;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import talderix.com.hongjiuhen.ConsultWeb.ConsultWebActivity;
import talderix.com.hongjiuhen.shezhituiche.SetUpTheActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DiscoverFragmentTest extends ShopTestBase {
    //打开“我的”页
    private static MainActivity myPage() {
        // setup runs create, start and resume, and idling afterwards runs any main-thread work
        // queued by the tab click before the caller reads views.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.wode).performClick();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Exactly one panel may be VISIBLE and the other two must be GONE rather than INVISIBLE, so a
     * panel hidden the wrong way also fails.
     */
    private static void assertPanel(MainActivity activity, int shown) {
        for (int panel : new int[]{R.id.putongyonghu_denglu, R.id.putongyonghu, R.id.putongyonghu_vip}) {
            assertEquals(panel == shown ? View.VISIBLE : View.GONE, activity.findViewById(panel).getVisibility());
        }
    }

    @Test
    public void loggedOutShowsLoginPanel() {
        MainActivity activity = myPage();
        assertPanel(activity, R.id.putongyonghu_denglu);
        activity.findViewById(R.id.putongyonghu_denglu).performClick();
        // started consumes the next started intent, so this also proves that the login screen was
        // started.
        assertEquals(SetUpTheActivity.class.getName(), started(activity));
    }

    @Test
    public void loggedInShowsCentrePageAndShortcutsOpenItsLinks() throws Exception {
        // Logging in first stores a token from the server in loginToken, so the tab sees a
        // logged-in user.
        login(screen(new Intent(), "13800138000"));
        MainActivity activity = myPage();
        // An expiry text that is no longer empty marks the user-info reply as applied, and the
        // other fields are then read without further waiting.
        waitFor(() -> !text(activity, R.id.daoqi).isEmpty());
        // ids and texts are paired by index and hold the values the server returns for this
        // account.
        int[] ids = {R.id.daoqi, R.id.fukuan_a, R.id.daifahuo_a1, R.id.daishouhuo_q, R.id.yiwancheng_vv, R.id.nicheng_1, R.id.vip_ying};
        String[] texts = {"2026-06-30", "1", "2", "3", "4", "老陈", "老陈"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], text(activity, ids[i]));
        }
        assertPanel(activity, R.id.putongyonghu);
        //布局里没有图，是 Glide 放的占位图
        assertNotNull(((ImageView) activity.findViewById(R.id.touxiang)).getDrawable());

        // Every shortcut page sits under the server's /app/store/page/ path, so each expected
        // address is this base plus the page name.
        String base = "http://127.0.0.1:" + shop.port() + "/app/store/page/";
        Object[][] shortcuts = {{R.id.fukuan_ww, "pending_payment"}, {R.id.quanbudd, "all_order"}, {R.id.dafadasdeqwww, "send"},
                {R.id.diashouhuo, "receive"}, {R.id.daifahuo_av, "finished"}, {R.id.saasas, "finished"},
                {R.id.kajiana, "coupon"}, {R.id.shouhuaoji, "address"}};
        // getNextStartedActivity also removes the intent, so each round reads only the intent
        // started by its own click and replays it into a fresh ConsultWebActivity.
        for (Object[] shortcut : shortcuts) {
            // The table holds boxed values, so the id is cast back to Integer before the lookup.
            activity.findViewById((Integer) shortcut[0]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            ConsultWebActivity web = Robolectric.buildActivity(ConsultWebActivity.class, intent).setup().get();
            assertEquals(base + shortcut[1], shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
            web.findViewById(R.id.back).performClick();
            assertTrue(web.isFinishing());
        }
    }

    @Test
    public void newMemberGetsVipPanel() throws Exception {
        // The server treats this number as a new member, so the expiry is 30 days from today, the
        // order count is 0 and only the VIP panel shows.
        login(screen(new Intent(), "13912345678"));
        MainActivity activity = myPage();
        waitFor(() -> !text(activity, R.id.daoqi).isEmpty());
        // LocalDate.now() is taken on the test machine, so server and test must see the same day.
        assertEquals(LocalDate.now().plusDays(30).toString(), text(activity, R.id.daoqi));
        assertEquals("0", text(activity, R.id.fukuan_a));
        assertPanel(activity, R.id.putongyonghu_vip);
    }

    @Test
    public void lostSessionClearsTokenAndFailedRequestToasts() throws Exception {
        // The server refuses this token, and the page must delete it and fall back to the login
        // panel.
        loginToken().edit().putString("token", "过期").commit();
        MainActivity activity = myPage();
        waitFor(() -> loginToken().getString("token", null) == null);
        assertPanel(activity, R.id.putongyonghu_denglu);

        // In the second half the server is stopped, so the request fails without a reply, and the
        // token must survive with only a toast shown.
        loginToken().edit().putString("token", "过期").commit();
        shop.stop();
        myPage();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("过期", loginToken().getString("token", null));
    }

    @Test
    public void leavingBeforeReplyDoesNotCrash() throws Exception {
        login(screen(new Intent(), "13800138000"));
        //服务器先不回答，页面关掉后才回来
        synchronized (shop) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            controller.get().findViewById(R.id.wode).performClick();
            ShadowLooper.idleMainLooper();
            controller.pause().stop().destroy();
        }
        // Once the lock is released, awaitCalls waits for the call to end and idling runs its
        // callback against the destroyed activity; the test passes if nothing throws.
        awaitCalls();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void shortcutWithoutTokenAsksToLogIn() {
        MainActivity activity = myPage();
        activity.findViewById(R.id.fukuan_ww).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("请先登录账号", ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString());
        // A full back press (down then up) must leave the prompt showing, so back does not cancel
        // it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        // Cancel closes the prompt and starts nothing.
        dialog.findViewById(R.id.tv_logout_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.shouhuaoji).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Confirm on a second shortcut closes the prompt and opens the login screen.
        dialog.findViewById(R.id.tv_logout_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(SetUpTheActivity.class.getName(), started(activity));
    }
}
