/*
 * Robolectric tests of the login screen SetUpTheActivity against the shop server. They cover the
 * code button's phone check and countdown, the button freed after a failed request, and the token
 * saved and MainActivity opened after login. They also cover finishing only when opened with path
 * 001, the local checks and the refused code, the agreement toggle and link, and the red VIP hint.
 * Every screen comes from ShopTestBase.screen, which fills the phone field.
 */
package talderix.com.hongjiuhen;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import talderix.com.hongjiuhen.ConsultWeb.XYActivity;
import talderix.com.hongjiuhen.shezhituiche.SetUpTheActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SetUpTheActivityTest extends ShopTestBase {
    @Test
    public void getCodeCountsDown() throws Exception {
        // Ten digits fail the phone check, and the toast is read at once with no waiting.
        screen(new Intent(), "1380013800").findViewById(R.id.fb_get_code).performClick();
        assertEquals("您输入的手机号有误", ShadowToast.getTextOfLatestToast());

        TextView button = requestCode(screen(new Intent(), "13800138000")).findViewById(R.id.fb_get_code);
        // The label reads 60 once the server has answered, and the button stays disabled while
        // counting.
        waitFor(() -> button.getText().toString().equals("重新获取(60)"));
        assertFalse(button.isEnabled());
        // Moving the looper clock on by 61 seconds runs every one-second tick, one more than the
        // 60 needed, so the plain label and the enabled button come back.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("重新获取", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void failedCodeRequestFreesButton() throws Exception {
        View button = screen(new Intent(), "13800138000").findViewById(R.id.fb_get_code);
        button.performClick();
        awaitCalls();
        shop.stop();
        ShadowLooper.idleMainLooper();
        // The call has ended before the server stops, and at this point the button is expected
        // still disabled; it must turn enabled within waitFor's ten seconds.
        assertFalse(button.isEnabled());
        waitFor(button::isEnabled);
    }

    @Test
    public void loginSavesTokenAndOpensMain() throws Exception {
        SetUpTheActivity activity = login(screen(new Intent(), "13800138000"));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(loginToken().getString("token", null));
        // started consumes MainActivity's intent, and the login screen must also finish itself.
        assertEquals(MainActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginFromPath001OnlyFinishes() throws Exception {
        // With path 001 the screen only finishes and starts nothing, so control returns to
        // whatever opened it.
        SetUpTheActivity activity = login(screen(new Intent().putExtra("path", "001"), "13800138000"));
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginChecksAndServerRefusal() throws Exception {
        // Each local check toasts at once: first an empty number, then a number starting with 2,
        // then a valid number after one tap on diajia, which is expected to leave the agreement
        // unaccepted.
        screen(new Intent(), "").findViewById(R.id.zhuce_a).performClick();
        assertEquals("请填写手机号", ShadowToast.getTextOfLatestToast());
        screen(new Intent(), "23800138000").findViewById(R.id.zhuce_a).performClick();
        assertEquals("您输入的手机号有误", ShadowToast.getTextOfLatestToast());
        SetUpTheActivity activity = screen(new Intent(), "13800138000");
        activity.findViewById(R.id.diajia).performClick();
        activity.findViewById(R.id.zhuce_a).performClick();
        assertEquals("请阅读并同意相关协议", ShadowToast.getTextOfLatestToast());

        SetUpTheActivity wrong = requestCode(screen(new Intent(), "13800138000"));
        ((EditText) wrong.findViewById(R.id.security)).setText("000000x");
        wrong.findViewById(R.id.zhuce_a).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(loginToken().getString("token", null));
    }

    @Test
    public void agreementTogglesAndOpens() {
        SetUpTheActivity activity = screen(new Intent(), "");
        activity.findViewById(R.id.diajia).performClick();
        // The first tap shows one image and the second tap the other, so each tap toggles the
        // background.
        assertTrue(shows(activity.findViewById(R.id.true_bt1).getBackground(), R.mipmap.yishouhuo));
        activity.findViewById(R.id.diajia).performClick();
        assertTrue(shows(activity.findViewById(R.id.true_bt1).getBackground(), R.mipmap.xuanzhong));

        activity.findViewById(R.id.heinibao_3).performClick();
        // heinibao_3 must start XYActivity, and its intent is replayed to build the agreement
        // screen.
        XYActivity xy = Robolectric.buildActivity(XYActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertTrue(((TextView) xy.findViewById(R.id.xieyi)).getText().toString().startsWith("用户协议"));
        xy.findViewById(R.id.back).performClick();
        assertTrue(xy.isFinishing());
    }

    @Test
    public void vipHintAndBack() {
        SetUpTheActivity activity = screen(new Intent(), "");
        Spanned hint = (Spanned) ((TextView) activity.findViewById(R.id.yanzis_a)).getText();
        // Only the first ForegroundColorSpan is read; it must cover exactly the gift phrase, in
        // fully opaque red (alpha FF).
        ForegroundColorSpan red = hint.getSpans(0, hint.length(), ForegroundColorSpan.class)[0];
        assertEquals("获赠30天VIP会员", hint.subSequence(hint.getSpanStart(red), hint.getSpanEnd(red)).toString());
        assertEquals(0xFFD52F27, red.getForegroundColor());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
