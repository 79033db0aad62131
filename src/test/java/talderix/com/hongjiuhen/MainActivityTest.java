/*
 * Robolectric tests of MainActivity. They cover the update check against the shop server: the
 * dialog text, the download into files/update.apk and the install intent. They also cover no
 * dialog when versions match, tab switching with its fragments and icons, and the press-back-twice
 * exit window. The NullTextToast shadow applies to the whole class.
 */
package talderix.com.hongjiuhen;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import talderix.com.hongjiuhen.fragment.MembersFragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = MainActivityTest.NullTextToast.class)
public class MainActivityTest extends ShopTestBase {
    //showShort 先用 null 建 Toast，真机可以，Robolectric 的 ShadowToast 不收 null
    @Implements(Toast.class)
    public static class NullTextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            return ShadowToast.makeText(context, text == null ? "" : text, duration);
        }
    }

    @Test
    public void newVersionShowsDialogAndDownloadsApk() throws Exception {
        // A server version above the app's triggers the dialog, and its message must name this
        // version.
        shop.version = "1.0.1";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The frame layout starts with MessageFragment as the home page.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_frameLayout) instanceof MessageFragment);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(dialog).getTitle().toString());
        assertEquals("红酒会员 1.0.1 已发布", shadowOf(dialog).getMessage().toString());

        // The download runs on an okhttp thread, and waitFor keeps idling the looper until the
        // posted install intent has been started.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(activity.getFilesDir(), "update.apk");
        // The saved file must hold exactly the body ShopServer serves for version 1.0.1, decoded
        // as UTF-8.
        assertEquals("替身安装包 1.0.1", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With matching versions, a set version_name means the check is done, so a null dialog
        // means no dialog will come.
        waitFor(() -> ReflectionHelpers.getField(activity, "version_name") != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tabsSwitchFragmentsAndIcons() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.wode).performClick();
        activity.findViewById(R.id.woyaobaodan).performClick();
        ShadowLooper.idleMainLooper();
        // Three fragments after visiting three tabs, with only the members one visible, means tabs
        // are added once and then shown or hidden, not replaced.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            assertEquals(fragment instanceof MembersFragment, fragment.isVisible());
        }
        // shows compares decoded bitmaps, so each tab icon must match its mipmap pixel for pixel.
        assertTrue(shows(((ImageView) activity.findViewById(R.id.wealthy)).getDrawable(), R.mipmap.s_hongjiu));
        assertTrue(shows(((ImageView) activity.findViewById(R.id.consult)).getDrawable(), R.mipmap.huiyuan_jihuo));
        assertTrue(shows(((ImageView) activity.findViewById(R.id.my)).getDrawable(), R.mipmap.gerenz));
        //重建后只有首页一个
        assertEquals(1, controller.recreate().get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void backTwiceExits() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // onKeyDown is called directly, so only the activity's own handling is tested, not key
        // dispatch.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "isExit"));
        assertFalse(activity.isFinishing());
        // The paused main looper's clock decides the timing: the flag is still set at 2900 ms and
        // cleared after 100 ms more (3000 in all), so the reset fires between those two times.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertTrue(ReflectionHelpers.<Boolean>getField(activity, "isExit"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(ReflectionHelpers.<Boolean>getField(activity, "isExit"));
    }
}
