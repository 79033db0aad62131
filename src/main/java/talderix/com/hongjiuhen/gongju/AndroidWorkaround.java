/*
 * Tells whether the system config enables an on-screen navigation bar, and through assistActivity
 * keeps the first child of a content view as tall as the bottom of the window's visible frame. The
 * listener registered in the constructor holds the instance. On each global layout it compares the
 * new bottom with the last applied one and resizes only when they differ.
 */
package talderix.com.hongjiuhen.gongju;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/*
有虚拟导航栏的设备：把页面高度限制在可见区域内，底部标签不被导航栏挡住
 */
public class AndroidWorkaround {
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout with a nonzero visible bottom always writes a height.
     */
    private int usableHeightPrevious;

    //设备是否显示虚拟导航栏
    public static boolean checkDeviceHasNavigationBar(Context context) {
        Resources rs = context.getResources();
        // getIdentifier returns 0 when the platform defines no such bool, and the id > 0 check
        // turns that into false instead of a failed lookup.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && rs.getBoolean(id);
    }

    public static void assistActivity(View content) {
        new AndroidWorkaround(content);
    }

    private AndroidWorkaround(View content) {
        mChildOfContent = ((ViewGroup) content).getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mChildOfContent.getWindowVisibleDisplayFrame(r);
                //可见区域的底部就是页面能用的高度
                if (r.bottom != usableHeightPrevious) {
                    // The bottom coordinate itself becomes the height: a visible frame ending at
                    // 1800 px sets 1800. requestLayout is needed because editing the params alone
                    // starts no new layout.
                    mChildOfContent.getLayoutParams().height = r.bottom;
                    mChildOfContent.requestLayout();
                    usableHeightPrevious = r.bottom;
                }
            }
        });
    }
}
