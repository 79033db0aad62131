/*
 * Passes a click to OnMoreClick only when more than 1000 ms have passed since the last accepted
 * click, and any other click to OnMoreErrorClick.
 */
package talderix.com.hongjiuhen.gongju;

import android.view.View;

/*
防止重复点击：一秒内的再次点击交给 OnMoreErrorClick
 */
public abstract class NoMoreClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            // Only accepted clicks move the timestamp, so refused taps do not lengthen the wait.
            lastClickTime = currentTime;
            OnMoreClick(v);
        } else {
            OnMoreErrorClick();
        }
    }

    protected abstract void OnMoreClick(View v);

    protected abstract void OnMoreErrorClick();
}
