/*
 * Shows the agreement layout under a transparent status bar with dark icons, and finishes when the
 * back view is tapped, which returns to the screen that opened it.
 */
package talderix.com.hongjiuhen.ConsultWeb;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import talderix.com.hongjiuhen.R;
import talderix.com.hongjiuhen.gongju.StatusBarUtil;

/*
用户协议
 */
public class XYActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        setContentView(R.layout.activity_xy);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
