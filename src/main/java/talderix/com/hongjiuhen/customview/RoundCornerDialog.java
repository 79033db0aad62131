/*
 * Shows the given view in a dialog with the given theme, then reads the window attributes,
 * overrides only the sides with a positive size and writes them back.
 */
package talderix.com.hongjiuhen.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/*
圆角对话框：显示传入的布局，宽高为 0 时用布局自己的大小
 */
public class RoundCornerDialog extends Dialog {
    public RoundCornerDialog(Context context, int width, int height, View view, int style) {
        super(context, style);
        setContentView(view);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (width > 0) {
            params.width = width;
        }
        if (height > 0) {
            params.height = height;
        }
        // The attributes object is only a copy of the window's settings, so the changes take
        // effect only when it is written back here.
        getWindow().setAttributes(params);
    }
}
