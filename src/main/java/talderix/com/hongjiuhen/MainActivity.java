/*
 * Hosts three tab fragments in one container and switches between them by hiding the last one
 * shown and showing the chosen one. Each fragment is added once, then only hidden and shown, so it
 * keeps its view state. onCreate builds the fragment list, shows tab 0 and asks the server for a
 * version record. If the version name differs from the literal "1.0.0", a download-only update
 * dialog opens. Tab taps go through monClick, and a back press quits only when repeated within 3
 * seconds.
 */
package talderix.com.hongjiuhen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.builder.UIData;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import talderix.com.hongjiuhen.fragment.MembersFragment;
import talderix.com.hongjiuhen.gongju.AndroidWorkaround;
import talderix.com.hongjiuhen.gongju.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * The list order sets the tab positions used by monClick: 0 is MessageFragment, 1 is
     * MembersFragment and 2 is DiscoverFragment.
     */
    List<Fragment> mFragments;
    private ImageView shouye, consult, my;
    /**
     * lastIndex starts at 0. The first setFragmentPosition(0) therefore hides and shows the same
     * fragment, and show wins because it is queued after hide in the same transaction.
     */
    private int lastIndex;
    private String apk_url, desc, version_name;
    private BottomNavigationView mBottomNavigationView;

    public void initData() {
        shouye = findViewById(R.id.wealthy);
        consult = findViewById(R.id.consult);
        my = findViewById(R.id.my);

        mFragments = new ArrayList<>();
        mFragments.add(new MessageFragment());
        mFragments.add(new MembersFragment());
        mFragments.add(new DiscoverFragment());
        //设备有虚拟导航栏时调整页面布局
        if (AndroidWorkaround.checkDeviceHasNavigationBar(this)) {
            AndroidWorkaround.assistActivity(findViewById(android.R.id.content));
        }
        setFragmentPosition(0);
        HashMap<String, String> params = new HashMap<>();
        // The version check runs once for each creation of this activity. Network failures are
        // ignored, so no update prompt appears.
        MyOkHttp.get().get(this, "https://www.shop.example/app/store/api/version_checker", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    String status = response.getString("status");
                    String data = response.getString("data");
                    JSONObject jsonObject = new JSONObject(data);
                    version_name = jsonObject.getString("version_name");
                    apk_url = jsonObject.getString("apk_url");
                    desc = jsonObject.getString("desc");
                    // Reached only when all three fields parsed. Any missing key skips the prompt
                    // through the catch.
                    gengxin();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, String error_msg) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);//不恢复旧的fragment，initData 会重新添加
        StatusBarUtil.setImmersiveStatusBar(MainActivity.this, true);
        setContentView(R.layout.activity_main);
        initData();
    }

    private void gengxin() {
        // Calling equals on the literal works even when version_name is null. For example, a
        // server value "1.0.1" opens the dialog, and so does a lower value such as "0.9.0",
        // because any difference counts.
        if (!"1.0.0".equals(version_name)) {
            AllenVersionChecker
                    .getInstance()
                    .downloadOnly(
                            UIData.create().setTitle("发现新版本").setContent(desc).setDownloadUrl(apk_url)
                    )
                    .executeMission(this);
        }
    }

    private void setFragmentPosition(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        //开启事务
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment currentFragment = mFragments.get(position);//要切换的fragment
        Fragment lastFragment = mFragments.get(lastIndex);//上次切换的fragment
        // Recorded before the commit, so the next switch hides this fragment.
        lastIndex = position;
        fragmentTransaction.hide(lastFragment);//隐藏上次的fragment
        if (!currentFragment.isAdded()) {//判断当前的fragment是否已经加入到管理器中
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit(); //先执行删除fragment
            fragmentTransaction.add(R.id.ll_frameLayout, currentFragment);//添加当前fragment
        }
        fragmentTransaction.show(currentFragment);//显示当前fragment
        // The commit is allowed even after the activity has saved its state, for example when a
        // tap arrives while the activity is stopping. The cost is that such a switch may not
        // survive a state restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Each case sets the chosen tab's active icon and the other two inactive icons before showing
     * the fragment at the matching position. Clicks from views without a case change nothing.
     */
    public void monClick(View view) {
        Bitmap bitmap;
        switch (view.getId()) {
            case R.id.shouye:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.hongjiu_jihuo);
                shouye.setImageBitmap(bitmap);
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.huiyuan);
                consult.setImageBitmap(bitmap);
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.gerenz);
                my.setImageBitmap(bitmap);
                setFragmentPosition(0);
                break;
            case R.id.woyaobaodan:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.s_hongjiu);
                shouye.setImageBitmap(bitmap);
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.huiyuan_jihuo);
                consult.setImageBitmap(bitmap);
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.gerenz);
                my.setImageBitmap(bitmap);
                setFragmentPosition(1);
                break;
            case R.id.wode:
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.s_hongjiu);
                shouye.setImageBitmap(bitmap);
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.huiyuan);
                consult.setImageBitmap(bitmap);
                bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.geren_jihuo);
                my.setImageBitmap(bitmap);
                setFragmentPosition(2);
                break;
            default:
                break;
        }
    }

    /**
     * Set by the first back press and cleared by mHandler when the delayed message arrives, which
     * gives the user a 3000 ms window for the second press.
     */
    private boolean isExit = false;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    public static void showShort(final Context context,
                                 final CharSequence content) {
        // The toast is created without text, and the text is set on the next line.
        Toast mToast = Toast.makeText(context, null, Toast.LENGTH_SHORT);

        mToast.setText(content);
        mToast.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
                // First press: sets the flag, shows the hint and schedules the reset. A second
                // press before the reset finishes the activity and ends the process with
                // System.exit(0).
                if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isExit) {
                isExit = true;
                showShort(this, "再按一次退出程序");
                mHandler.sendEmptyMessageDelayed(0, 3000);
            } else {
                finish();
                System.exit(0);
            }
        }

        // Returns false for every key, back included, and super.onKeyDown is never called here.
        return false;
    }

}
