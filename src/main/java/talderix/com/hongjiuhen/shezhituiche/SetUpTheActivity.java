/*
 * A phone-and-SMS-code login screen. Tapping the code button validates the number and calls
 * request(), which fetches a random value; on success it calls requestCaptcha(), which sends that
 * value with the phone to get a code and starts a 60-second button countdown through mHandler.
 * Tapping the login text checks the phone and the agreement toggle, then calls register_login with
 * phone and code. On status "0" the returned app_token is saved to the private "loginToken"
 * preferences under "token", and the screen either just closes or opens MainActivity, depending on
 * the "path" extra.
 */
package talderix.com.hongjiuhen.shezhituiche;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import talderix.com.hongjiuhen.ConsultWeb.XYActivity;
import talderix.com.hongjiuhen.MainActivity;
import talderix.com.hongjiuhen.R;
import talderix.com.hongjiuhen.gongju.Empty;
import talderix.com.hongjiuhen.gongju.Regular;
import talderix.com.hongjiuhen.gongju.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
登录页面
 */

public class SetUpTheActivity extends AppCompatActivity {
    private EditText phoneInput, security;
    /**
     * Set from the "random" field of the get_random reply and sent as "r" by requestCaptcha(); a
     * new value is fetched on every code request.
     */
    private String randomToken;
    private String yanzhengma;
    private TextView vipHintText, xieyi,denglu_1;
    private RelativeLayout back,diajia;
    private TextView fb_get_code;
    private String FUWU = "https://test.example:12222/";
    private ImageButton true_bt1;
    long time = System.currentTimeMillis();
    String str = String.valueOf(time);
    /**
     * Starts true, so login is allowed until the user taps the toggle; the diajia listener flips
     * it and swaps the checkbox image.
     */
    private boolean agreed = true;
    /**
     * Read from the launching Intent and null when the extra is absent; after a successful login,
     * "001" only finishes this screen and anything else opens MainActivity.
     */
    private String path = "";
    /*
      计时器
       */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 999:
                    // 开始倒计时，按钮文字变灰
                    fb_get_code.setText("重新获取" + "(60)");
                    fb_get_code.setTextColor(Color.parseColor("#bcbcbc"));
                    Message m1 = Message.obtain();
                    m1.what = 1000;
                    // The first 1000 message shows 59 one second after "(60)" appears, so the
                    // label runs 60, 59, ... 0, one step per second.
                    m1.arg1 = 60 - 1;
                    mHandler.sendMessageDelayed(m1, 1000);
                    break;

                case 1000:
                    // 修改显示剩余秒数
                    fb_get_code.setText("重新获取" + "(" + msg.arg1 + ")");
                    // 查看倒计时是否结束
                    if (msg.arg1 > 0) {
                        // 定义信息，秒数减一，并且1秒后在执行本方法。
                        Message m2 = Message.obtain();
                        m2.what = 1000;
                        m2.arg1 = msg.arg1 - 1;
                        mHandler.sendMessageDelayed(m2, 1000);
                    } else {
                        // 让按钮恢复原状，倒计时结束
                        fb_get_code.setEnabled(true);
                        fb_get_code.setTextColor(Color.parseColor("#0095f0"));
                        fb_get_code.setText("重新获取");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        setContentView(R.layout.activity_set_up_the);
        //控件的声明
        vipHintText = findViewById(R.id.yanzis_a);
        xieyi = findViewById(R.id.heinibao_3);
        back = findViewById(R.id.back);
        fb_get_code = findViewById(R.id.fb_get_code);
        phoneInput = findViewById(R.id.shoujihao);
        security = findViewById(R.id.security);
        denglu_1 = findViewById(R.id.zhuce_a);
        diajia = findViewById(R.id.diajia);
        true_bt1 = findViewById(R.id.true_bt1);
        // If the extra is absent this is null, and the "001".equals(path) check later still works
        // because the call is made on the literal.
        path = getIntent().getStringExtra("path");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetUpTheActivity.this.finish();
            }
        });
        // The HTML font tag colours only the VIP part of the hint red; the rest keeps the
        // TextView's own colour.
        vipHintText.setText(Html.fromHtml("新用户初次登录  " + "<font color=\"#D52F27\">" + "获赠30天VIP会员" + "</font>"));
        xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SetUpTheActivity.this, XYActivity.class);
                startActivity(intent);
            }
        });
//        同意协议按钮触发状态
        diajia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The else-if is just the other case, so each tap flips the flag and swaps the
                // image between yishouhuo (off) and xuanzhong (on).
                if (agreed) {
                    Log.d("true_imgbt", "fales_bg");
                    true_bt1.setBackgroundResource(R.mipmap.yishouhuo);
                    agreed = false;
                } else if (!agreed) {
                    Log.d("true_imgbt", "true_bg");
                    true_bt1.setBackgroundResource(R.mipmap.xuanzhong);
                    agreed = true;
                }
            }
        });
        // Only attaches the login click listener; no request is sent until the user taps it.
        zhuceDenglu();

//        获取短信验证码
        fb_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is checked before any network call. Failing numbers never reach
                // request(), so the button stays enabled and no countdown starts.
                if (Regular.isMobile(phoneInput.getText().toString())) {
                    request();
                } else {
                    Empty.Bt(SetUpTheActivity.this, "您输入的手机号有误");
                }
            }
        });
    }


    /*
    获取随机R
    */
    private void request() {
        // get_random is called with no parameters; its reply alone decides whether a code is
        // requested.
        HashMap<String, String> params = new HashMap<>();
        MyOkHttp.get().get(this, "https://shop.example/app/shop/api/get_random", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    String data = response.getString("data");
                    JSONObject jsonObject1 = new JSONObject(data);
                    // If "data" or "random" is missing, getString throws, the exception is only
                    // printed and requestCaptcha() is not called, so the button stays enabled for
                    // a retry.
                    randomToken = jsonObject1.getString("random");
                    if (randomToken != null) {
                        requestCaptcha();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {
                Empty.Bt(SetUpTheActivity.this, error_msg);
            }
        });
    }

    /*
    赋值注册登录网络请求参数
            */
    private void zhuceDenglu() {
        denglu_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneInput.getText().toString();
                String captcha = security.getText().toString();
                // An empty phone gets its own prompt before the format check. The captcha field is
                // sent as typed, even if it is empty.
                if (phone.equals("")) {
                    Empty.Bt(SetUpTheActivity.this, "请填写手机号");
                    return;
                }
                if (!Regular.isMobile(phone)) {
                    Empty.Bt(SetUpTheActivity.this, "您输入的手机号有误");
                    return;
                }
                // The agreement check comes after the phone checks, so a bad number is reported
                // first even when the box is off.
                if (!agreed) {
                    Empty.Bt(SetUpTheActivity.this, "请阅读并同意相关协议");
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("captcha", captcha);
                params.put("phone", phone);
                MyOkHttp.get().get(SetUpTheActivity.this, "https://shop.example/app/shop/api/register_login", params, new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            String status = response.getString("status");
                            // Only the string "0" counts as success; any other status sends the
                            // server's msg to Empty.Bt and stores nothing.
                            if (status.equals("0")) {
                                String msg = response.getString("msg");
                                Toast.makeText(SetUpTheActivity.this, msg, Toast.LENGTH_SHORT).show();
                                String data = response.getString("data");
                                // "data" is read as text and parsed again as JSON, so it must hold
                                // an object with an app_token key, or the JSONException is printed
                                // and no token is saved.
                                JSONObject dats = new JSONObject(data);
                                String s = dats.getString("app_token");
                                //创建SharedPreferences对象（存在手机里）
                                SharedPreferences sp = getSharedPreferences("loginToken", MODE_PRIVATE);
                                //创建Editor对象
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString("token", s);
                                // commit() writes to disk before returning, so the token is stored
                                // before this screen finishes or MainActivity starts.
                                editor.commit();
                                // With "001" the activity only closes and returns to whatever
                                // screen opened it; otherwise MainActivity is started and this
                                // screen is removed from the back stack.
                                if ("001".equals(path)) {
                                    finish();
                                } else {
                                    Intent intent1 = new Intent(SetUpTheActivity.this, MainActivity.class);
                                    startActivity(intent1);
                                    finish();
                                }


                            } else {
                                Empty.Bt(SetUpTheActivity.this, response.getString("msg"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String error_msg) {
                        Empty.Bt(SetUpTheActivity.this, error_msg);
                    }
                });
            }
        });
    }

    /*
    获取短信验证码
     */
    private void requestCaptcha() {
        // 让按钮不可用，防止重复点击
        fb_get_code.setEnabled(false);
        // The phone is read again here, at request time, and sent together with the random value
        // from the get_random call just before.
        String phone = phoneInput.getText().toString();
        Map<String, String> params = new HashMap<>();
        params.put("r", randomToken);
        params.put("phone", phone);
        MyOkHttp.get().get(this, "https://shop.example/app/shop/api/get_captcha", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // 发送一个空信息到handler，将执行倒计时
                mHandler.sendEmptyMessage(999);
                try {
                    yanzhengma = response.getString("captcha");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request skips the countdown, so the button is re-enabled at once and the
            // user can try again.
            @Override
            public void onFailure(int statusCode, String error_msg) {
                // 请求失败，让按钮恢复可用
                fb_get_code.setEnabled(true);
            }
        });
    }
}
