/*
 * Static helpers: Bt shows a short toast, and cus deletes only the token key from loginToken,
 * using commit so it is written before the call returns.
 */
package talderix.com.hongjiuhen.gongju;

import android.content.Context;
import android.widget.Toast;

/*
提示和登录信息工具
 */
public class Empty {
    //弹出短提示
    public static void Bt(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    //清除保存的登录信息（loginToken 里的 token）
    public static void cus(Context context) {
        context.getSharedPreferences("loginToken", Context.MODE_PRIVATE).edit().remove("token").commit();
    }
}
