/*
 * Starts the app as the launcher would: it takes the package's launch intent, builds the activity
 * it names, and lets network calls and main-thread work finish. It then draws the window's decor
 * view into a bitmap and writes it as a PNG. Native graphics mode from ShopTestBase makes the
 * drawing produce real pixels.
 */
package talderix.com.hongjiuhen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

//启动：开商城替身服务器（ShopTestBase），像桌面图标那样打开应用，第一屏截图存到 target/launch.png
public class Launch extends ShopTestBase {
    @Test
    public void launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("talderix.com.hongjiuhen");
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // awaitCalls only waits for the network calls, and the idle that follows runs their
        // callbacks, so the screenshot shows the answered screen.
        awaitCalls();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/launch.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("启动了 " + activity.getClass().getName() + "，截图：" + png);
    }
}
