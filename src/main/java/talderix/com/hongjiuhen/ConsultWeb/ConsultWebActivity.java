/*
 * Loads the address passed in the intent extra "path" into a WebView with JavaScript enabled,
 * under a transparent status bar with dark icons, and closes when the back view is tapped.
 */
package talderix.com.hongjiuhen.ConsultWeb;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import talderix.com.hongjiuhen.R;
import talderix.com.hongjiuhen.gongju.StatusBarUtil;

/*
网页：打开传入的 path
 */
public class ConsultWebActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        setContentView(R.layout.activity_consult_web);
        WebView web = findViewById(R.id.web);
        web.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra("path"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
