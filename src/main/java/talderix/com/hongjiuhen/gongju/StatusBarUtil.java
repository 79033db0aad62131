/*
 * Makes the status bar transparent and lets the layout reach under it, with dark icons on request.
 * The whole flag value is set at once, so other system UI flags are cleared.
 */
package talderix.com.hongjiuhen.gongju;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/*
沉浸式状态栏：状态栏透明，页面布局用 fitsSystemWindows 让出状态栏
 */
public class StatusBarUtil {
    //dark 为 true 时状态栏图标用深色
    public static void setImmersiveStatusBar(Activity activity, boolean dark) {
        Window window = activity.getWindow();
        // setStatusBarColor has an effect only while this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
