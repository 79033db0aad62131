/*
 * Settings screen with buttons to go back, log out, clear the app cache and check for updates. On
 * creation it also requests version info from the server in the background and stores the version
 * name, download URL and description in fields. The update button reads those fields, so clicking
 * it before the response arrives, or after a failed request, shows a message instead of starting a
 * download.
 */
package talderix.com.hongjiuhen.SetUp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import talderix.com.hongjiuhen.MainActivity;
import talderix.com.hongjiuhen.R;
import talderix.com.hongjiuhen.gongju.Empty;
import talderix.com.hongjiuhen.gongju.StatusBarUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends AppCompatActivity {
    private RelativeLayout back,jiancha_gengxin;
    private TextView tuichu_denglu;
    private RelativeLayout qingchu_huancun;
    /**
     * Stays null until the version request parses successfully; gengxin treats null as "no version
     * info yet".
     */
    private String version_name;
    private String apk_url;
    private String desc;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        setContentView(R.layout.activity_exit);
        qingchu_huancun= findViewById(R.id.xiuhai);
        tuichu_denglu=findViewById(R.id.anquan_tu);
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        jiancha_gengxin=findViewById(R.id.yishizuiain);

        //退出
        tuichu_denglu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Empty.cus(ExitActivity.this);
                Intent intent = new Intent(ExitActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing after starting MainActivity keeps this screen off the back stack.
                finish();
            }
        });
        //清除缓存
        qingchu_huancun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the contents of the cache directory are removed; the directory itself is
                // not deleted.
                deleteFiles(getCacheDir());
                Empty.Bt(ExitActivity.this,"已清除缓存");


            }
        });
        //更新
        jiancha_gengxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gengxin();

            }
        });


        HashMap<String, String> params = new HashMap<>();
        // Runs once for each onCreate with an empty parameter map; its callbacks run later, after
        // onCreate has returned.
        MyOkHttp.get().get(this, "https://www.shop.example/app/store/api/version_checker", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    String status = response.getString("status");
                    String data = response.getString("data");
                    // 注意：这里需要将data转换为JSONObject类型来解析其中的值
                    JSONObject da = new JSONObject(data);
                    // A missing key throws JSONException, which is caught and printed; fields
                    // assigned before that key keep their new values.
                    version_name = da.getString("version_name");
                    apk_url = da.getString("apk_url");
                    desc = da.getString("desc");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

            }
        });
    }

    //删掉目录里的所有文件（图片缓存在 cache 目录下）
    private static void deleteFiles(File dir) {
        // listFiles returns null for a plain file or an unreadable directory, which ends the
        // recursion at that entry.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFiles(file);
                // A directory is emptied by the recursive call first, because File.delete only
                // removes empty directories.
                file.delete();
            }
        }
    }

    //更新
    private void gengxin() {
        if (version_name == null) {//版本接口还没回来或失败了
            Empty.Bt(ExitActivity.this, "未获取到版本信息");
        } else if ("1.0.0".equals(version_name)) {
            Empty.Bt(ExitActivity.this, "已是最新版本");

        } else {
            // Shows a dialog with the server's description and, if accepted, downloads from
            // apk_url.
            AllenVersionChecker
                    .getInstance()
                    .downloadOnly(
                            UIData.create().setTitle("发现新版本").setContent(desc).setDownloadUrl(apk_url)
                    ).executeMission(this);
        }

    }

}
