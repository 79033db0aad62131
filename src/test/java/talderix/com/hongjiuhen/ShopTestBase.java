/*
 * Base for the Robolectric tests. Before each test it starts a ShopServer on port 0, reads the
 * real port back and points the app at it through the myokhttp.server system property; after each
 * test it stops the server. It also has helpers that wait while running the main looper, open the
 * loginToken preferences, check started activities and drawables, and build the login screen,
 * fetch a code and log in.
 */
package talderix.com.hongjiuhen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.EditText;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.tsy.sdk.myokhttp.MyOkHttp;

import okhttp3.OkHttpClient;
import shop.ShopServer;
import talderix.com.hongjiuhen.shezhituiche.SetUpTheActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

//每个测试开一个商城替身服务器，应用指向它
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ShopTestBase {
    protected ShopServer shop;

    @Before
    public void startShop() throws Exception {
        shop = new ShopServer(0);
        System.setProperty("myokhttp.server", "http://127.0.0.1:" + shop.port());
    }

    @After
    public void stopShop() {
        shop.stop();
    }

    //边跑主线程边等，最多 10 秒
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked first, then the helper sleeps 20 ms and idles the looper so
        // that results posted by background callbacks get run. After 10 s the assert fails with
        // the timeout message.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("等待超时", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    //等请求都回来，回调先留在主线程上不跑
    protected static void awaitCalls() throws Exception {
        // Reads MyOkHttp's private client field and polls its dispatcher every 20 ms until no call
        // is running. Nothing is idled here, so main-thread callbacks wait for the caller.
        OkHttpClient client = ReflectionHelpers.getField(MyOkHttp.get(), "client");
        while (client.dispatcher().runningCallsCount() > 0) {
            Thread.sleep(20);
        }
    }

    protected static SharedPreferences loginToken() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("loginToken", Context.MODE_PRIVATE);
    }

    protected static String started(Activity activity) {
        // Consumes the next started intent and returns its class name, and throws a
        // NullPointerException if nothing was started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    protected static boolean shows(Drawable drawable, int mipmap) {
        // Bitmap.sameAs compares size and pixels, so the drawable must be a BitmapDrawable
        // identical to the decoded mipmap.
        return ((BitmapDrawable) drawable).getBitmap().sameAs(
                BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), mipmap));
    }

    protected static SetUpTheActivity screen(Intent intent, String phone) {
        SetUpTheActivity activity = Robolectric.buildActivity(SetUpTheActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.shoujihao)).setText(phone);
        return activity;
    }

    //取验证码，等服务器回来
    protected static SetUpTheActivity requestCode(SetUpTheActivity activity) throws Exception {
        activity.findViewById(R.id.fb_get_code).performClick();
        // The activity's yanzhengma field is set once the code reply is handled, which signals
        // that the reply has arrived.
        waitFor(() -> ReflectionHelpers.getField(activity, "yanzhengma") != null);
        return activity;
    }

    //用服务器发的验证码登录
    protected static SetUpTheActivity login(SetUpTheActivity activity) throws Exception {
        requestCode(activity);
        ((EditText) activity.findViewById(R.id.security)).setText(ReflectionHelpers.<String>getField(activity, "yanzhengma"));
        activity.findViewById(R.id.zhuce_a).performClick();
        // Any toast ends the wait, success or failure, so callers check which toast it was.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return activity;
    }
}
