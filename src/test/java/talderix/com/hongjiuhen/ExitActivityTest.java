/*
 * Tests the settings screen ExitActivity against the local shop server. Logout must clear the
 * token and open MainActivity, and clearing the cache must delete Glide's disk cache folder. The
 * update row must do nothing before the version reply, toast when the versions match and show an
 * update dialog when the server reports a newer one. settings waits until the version_name field
 * is set, which marks the version request as answered.
 */
package talderix.com.hongjiuhen;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import talderix.com.hongjiuhen.SetUp.ExitActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ExitActivityTest extends ShopTestBase {
    //打开设置页，等版本接口回来
    private static ExitActivity settings() throws Exception {
        ExitActivity activity = Robolectric.buildActivity(ExitActivity.class).setup().get();
        waitFor(() -> ReflectionHelpers.getField(activity, "version_name") != null);
        return activity;
    }

    @Test
    public void logoutClearsTokenAndOpensMain() throws Exception {
        loginToken().edit().putString("token", "t").commit();
        ExitActivity activity = settings();
        activity.findViewById(R.id.anquan_tu).performClick();
        assertNull(loginToken().getString("token", null));
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    @Test
    public void clearCacheEmptiesCacheFolder() throws Exception {
        ExitActivity activity = settings();
        // image_manager_disk_cache is Glide's default disk cache folder, so a folder holding one
        // file is created there and must be gone after the click, the folder itself included.
        File glide = new File(activity.getCacheDir(), "image_manager_disk_cache");
        assertTrue(glide.mkdirs() && new File(glide, "a.0").createNewFile());
        activity.findViewById(R.id.xiuhai).performClick();
        assertFalse(glide.exists());
        assertEquals("已清除缓存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateRowAndBack() throws Exception {
        //服务器先不回答，版本接口还没回来就点更新
        synchronized (shop) {
            // This click comes before version_name is set, and must open no dialog.
            Robolectric.buildActivity(ExitActivity.class).setup().get().findViewById(R.id.yishizuiain).performClick();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ExitActivity activity = settings();
        activity.findViewById(R.id.yishizuiain).performClick();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A higher server version makes the next settings screen see a newer release.
        shop.version = "2.0.0";
        activity = settings();
        activity.findViewById(R.id.yishizuiain).performClick();
        assertEquals("发现新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
