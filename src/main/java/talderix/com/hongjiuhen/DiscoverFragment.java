/*
 * Shows the profile and order panel, choosing one of three panels by stored login state and the
 * server's reply. On every start, panduanDenglu reads the "token" entry of the "loginToken"
 * preferences. With no token it shows the login panel and makes no network call; with a token,
 * request fetches the center page, fills counts, nickname, avatar and expiry date, picks a panel
 * and stores eight page URLs in fields. The click handlers wired once in onCreateView read those
 * fields at tap time and open the URL in ConsultWebActivity, or raise a login dialog when no token
 * is stored.
 */
package talderix.com.hongjiuhen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tsy.sdk.myokhttp.MyOkHttp;
import com.tsy.sdk.myokhttp.response.JsonResponseHandler;

import talderix.com.hongjiuhen.ConsultWeb.ConsultWebActivity;
import talderix.com.hongjiuhen.SetUp.ExitActivity;
import talderix.com.hongjiuhen.customview.RoundCornerDialog;
import talderix.com.hongjiuhen.gongju.Empty;
import talderix.com.hongjiuhen.gongju.NoMoreClickListener;
import talderix.com.hongjiuhen.shezhituiche.SetUpTheActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverFragment extends Fragment {
    private TextView daoqi,fukuan_a,daifahuo_a1,daishouhuo_q,yiwancheng_vv,nicheng_1,vip_ying;
    private ImageView touxiang,touxiang_1,touxiang_11;
    private RelativeLayout yiwancheng,daishouhuo,daifahuo,fukuan_ww,kajuan,shouhuodizhi;
    private TextView quanbudd;
    private ImageView yiwancheng_tu;
    private TextView yiwancheng_zi;
    /**
     * Membership flag and page URLs copied from the latest successful center-page response. They
     * stay null until the first such response arrives, and each handler in tiaozhuan reads its
     * field at click time, so a later refresh changes where the next tap goes.
     */
    private String member_status,all_order_url,pending_payment_url,send_url,receive_url,finished_url,coupon_url,address_url;
    /**
     * Only one of the three panels is made visible at a time: putongyonghu_denglu when there is no
     * token or the server returns the rejected status, putongyonghu when member_status is "1", and
     * putongyonghu_vip for any other member_status.
     */
    private RelativeLayout shezhi_a,putongyonghu_vip,putongyonghu,putongyonghu_denglu;//普通用户
    /**
     * Assigned only inside showLoginDialog and used there to inflate and build the dialog.
     */
    private Context context;
    private  String panduan="0";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_discover, container, false);

        shezhi_a=view.findViewById(R.id.shezhi_a);
        putongyonghu_vip=view.findViewById(R.id.putongyonghu_vip);
        putongyonghu=view.findViewById(R.id.putongyonghu);
        putongyonghu_denglu=view.findViewById(R.id.putongyonghu_denglu);
        daoqi=view.findViewById(R.id.daoqi);
        fukuan_a=view.findViewById(R.id.fukuan_a);
        daifahuo_a1=view.findViewById(R.id.daifahuo_a1);
        daishouhuo_q=view.findViewById(R.id.daishouhuo_q);
        yiwancheng_vv=view.findViewById(R.id.yiwancheng_vv);
        nicheng_1=view.findViewById(R.id.nicheng_1);
        vip_ying=view.findViewById(R.id.vip_ying);
        touxiang=view.findViewById(R.id.touxiang);
        touxiang_1=view.findViewById(R.id.touxiang_1);
        touxiang_11=view.findViewById(R.id.touxiang_11);
        yiwancheng=view.findViewById(R.id.dasdas);
        daishouhuo=view.findViewById(R.id.diashouhuo);
        daifahuo=view.findViewById(R.id.dafadasdeqwww);
        fukuan_ww=view.findViewById(R.id.fukuan_ww);
        kajuan=view.findViewById(R.id.kajiana);
        shouhuodizhi=view.findViewById(R.id.shouhuaoji);

        quanbudd=view.findViewById(R.id.quanbudd);
        yiwancheng_tu=view.findViewById(R.id.daifahuo_av);
        yiwancheng_zi=view.findViewById(R.id.saasas);
        // Must run after every findViewById above, because tiaozhuan sets listeners on these views
        // and would fail on a view that is still null.
        tiaozhuan();
        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so coming back from the login screen re-reads
        // the token and refreshes the panels.
        panduanDenglu();
    }
    private void request()
    {
        HashMap<String, String> params = new HashMap<>();
        // Sends a GET with an empty parameter map. The callback arrives later, after the user may
        // already have left this fragment.
        MyOkHttp.get().get(getActivity(),"https://www.shop.example/app/store/center_page",params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // Without this guard, Glide.with(getActivity()) and Empty.cus below would receive
                // a null activity once the fragment is detached.
                if (getActivity() == null) {//页面已离开
                    return;
                }
                try {
                    // The status is compared as text. A missing "status" key throws JSONException,
                    // which the catch below absorbs, so the panels keep their previous state.
                    String status=response.getString("status");
                    if (status.equals("200010")){
                        putongyonghu_denglu.setVisibility(View.VISIBLE);
                        putongyonghu_vip.setVisibility(View.GONE);
                        putongyonghu.setVisibility(View.GONE);
                        Empty.cus(getActivity());
                    }else {
                        // getString turns a nested object into its JSON text, which is parsed
                        // again here. This works whether "data" arrives as an object or as a
                        // string holding JSON.
                        String data=response.getString("data");
                        JSONObject jsonObject=new JSONObject(data);
                        // Each getString throws if its key is missing, which jumps straight to the
                        // catch. Fields assigned before the missing key keep their new values,
                        // later ones keep their old values, and no panel visibility changes.
                        String member_end_date=jsonObject.getString("member_end_date");
                        member_status=jsonObject.getString("member_status");
                        all_order_url=jsonObject.getString("all_order_url");
                        pending_payment_url=jsonObject.getString("pending_payment_url");
                        send_url=jsonObject.getString("send_url");
                        receive_url=jsonObject.getString("receive_url");
                        finished_url=jsonObject.getString("finished_url");
                        coupon_url=jsonObject.getString("coupon_url");
                        address_url=jsonObject.getString("address_url");
                        daoqi.setText(member_end_date);
                        fukuan_a.setText(jsonObject.getString("pending_pay"));
                        daifahuo_a1.setText(jsonObject.getString("pending"));
                        daishouhuo_q.setText(jsonObject.getString("ship"));
                        yiwancheng_vv.setText(jsonObject.getString("signing"));
                        nicheng_1.setText(jsonObject.getString("nickname"));
                        // Both name labels get the nickname, so the member and non-member panels
                        // show the same name.
                        vip_ying.setText(jsonObject.getString("nickname"));
                        // The same avatar URL is loaded into the three image views, one per panel,
                        // so whichever panel is chosen below already shows it. The placeholder is
                        // shown until the load completes.
                        Glide.with(getActivity()).load(jsonObject.getString("headimgurl")).placeholder(R.mipmap.touxiang_aa).centerCrop().dontAnimate().into(touxiang);
                        Glide.with(getActivity()).load(jsonObject.getString("headimgurl")).placeholder(R.mipmap.touxiang_aa).centerCrop().dontAnimate().into(touxiang_1);
                        Glide.with(getActivity()).load(jsonObject.getString("headimgurl")).placeholder(R.mipmap.touxiang_aa).centerCrop().dontAnimate().into(touxiang_11);
                        // Only the exact string "1" selects putongyonghu. Any other value,
                        // including an empty string, selects putongyonghu_vip.
                        if (member_status.equals("1")){
                            putongyonghu_denglu.setVisibility(View.GONE);
                            putongyonghu_vip.setVisibility(View.GONE);
                            putongyonghu.setVisibility(View.VISIBLE);
                        }else {
                            putongyonghu_denglu.setVisibility(View.GONE);
                            putongyonghu_vip.setVisibility(View.VISIBLE);
                            putongyonghu.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged. The user gets no message, and the panels are
                    // left as they were.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, String error_msg) {
                // Failures are reported only while the fragment is still attached to an activity.
                if (getActivity() != null) {
                    Empty.Bt(getActivity(),error_msg);
                }
            }
        });
    }
    /**
     * Consumes every BACK event whose repeat count is 0, which covers both the down and the up of
     * a single press. A back press therefore does not close the dialog, and, with outside touches
     * disabled, only its two buttons can dismiss it.
     */
    DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                return true;
            } else {
                return false; //默认返回 false
            }
        }
    };
    private void showLoginDialog()
    {
        // The context comes from the current host activity at the moment the dialog is built.
        context =getActivity();
        final View dialogView = View.inflate(context, R.layout.dialog_two_btn, null);
        final RoundCornerDialog roundCornerDialog = new RoundCornerDialog(context, 0, 0, dialogView, R.style.RoundCornerDialog);
        roundCornerDialog.show();
        roundCornerDialog.setCanceledOnTouchOutside(false);
        //Dialog监听返回按钮
        roundCornerDialog.setOnKeyListener(keylistener);
        TextView tvMessage = dialogView.findViewById(R.id.tv_message);
        TextView tvConfirm = dialogView.findViewById(R.id.tv_logout_confirm);
        TextView tvCancel = dialogView.findViewById(R.id.tv_logout_cancel);
        tvMessage.setText("请先登录账号");
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SetUpTheActivity before dismissing the dialog. When the user returns,
                // onStart runs panduanDenglu again and picks up a newly stored token.
                Intent intent=new Intent(getActivity(), SetUpTheActivity.class);
                startActivity(intent);
                roundCornerDialog.dismiss();
            }

        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roundCornerDialog.dismiss();
            }
        });
    }
    /**
     * Every order, coupon and address entry repeats the same gate. It re-reads the token at tap
     * time, opens the login dialog when the token is absent, and otherwise passes the matching URL
     * field to ConsultWebActivity under the key "path".
     */
    private void tiaozhuan()
    {
        fukuan_ww.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a missing "token" key (a null result) counts as logged out. Any stored
                // value, whatever its content, counts as logged in.
                SharedPreferences sharedPreferences =getActivity().getSharedPreferences("loginToken",Context.MODE_PRIVATE);
                String string = sharedPreferences.getString("token", null);
                if (string==null){
                    showLoginDialog();
                }else {
                    Intent intent=new Intent(getActivity(),ConsultWebActivity.class);
                    Bundle bundle=new Bundle();
                    // If the fetch has not completed yet, pending_payment_url is still null, and
                    // null is what goes into the extra.
                    bundle.putString("path",pending_payment_url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        quanbudd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences =getActivity().getSharedPreferences("loginToken",Context.MODE_PRIVATE);
                String string = sharedPreferences.getString("token", null);
                if (string==null){
                    showLoginDialog();
                }else {
                    Intent intent=new Intent(getActivity(),ConsultWebActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("path",all_order_url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        daifahuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences =getActivity().getSharedPreferences("loginToken",Context.MODE_PRIVATE);
                String string = sharedPreferences.getString("token", null);
                if (string==null){
                    showLoginDialog();
                }else {
                    Intent intent=new Intent(getActivity(),ConsultWebActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("path",send_url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        daishouhuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences =getActivity().getSharedPreferences("loginToken",Context.MODE_PRIVATE);
                String string = sharedPreferences.getString("token", null);
                if (string==null){
                    showLoginDialog();
                }else {
                    Intent intent=new Intent(getActivity(),ConsultWebActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("path",receive_url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // The finished-orders picture and the text below both lead to finished_url, so tapping
        // either one behaves the same.
        yiwancheng_tu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences =getActivity().getSharedPreferences("loginToken",Context.MODE_PRIVATE);
                String string = sharedPreferences.getString("token", null);
                if (string==null){
                    showLoginDialog();
                }else {
                    Intent intent=new Intent(getActivity(),ConsultWebActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("path",finished_url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        yiwancheng_zi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences =getActivity().getSharedPreferences("loginToken",Context.MODE_PRIVATE);
                String string = sharedPreferences.getString("token", null);
                if (string==null){
                    showLoginDialog();
                }else {
                    Intent intent=new Intent(getActivity(),ConsultWebActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("path",finished_url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        kajuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences =getActivity().getSharedPreferences("loginToken",Context.MODE_PRIVATE);
                String string = sharedPreferences.getString("token", null);
                if (string==null){
                    showLoginDialog();
                }else {
                    Intent intent=new Intent(getActivity(),ConsultWebActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("path",coupon_url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        shouhuodizhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences =getActivity().getSharedPreferences("loginToken",Context.MODE_PRIVATE);
                String string = sharedPreferences.getString("token", null);
                if (string==null){
                    showLoginDialog();
                }else {
                    Intent intent=new Intent(getActivity(),ConsultWebActivity.class);
                    Bundle bundle=new Bundle();
                    bundle.putString("path",address_url);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        // Unlike the order entries, the settings entry opens ExitActivity without checking for a
        // token. Its work is in OnMoreClick, and OnMoreErrorClick is left empty.
        shezhi_a.setOnClickListener(new NoMoreClickListener() {
            @Override
            protected void OnMoreClick(View v) {
                Intent intent=new Intent(getActivity(),ExitActivity.class);
                startActivity(intent);
            }

            @Override
            protected void OnMoreErrorClick() {

            }
        });
        // Tapping the login panel goes straight to SetUpTheActivity without a dialog, because this
        // panel is only shown when there is no usable login.
        putongyonghu_denglu.setOnClickListener(new NoMoreClickListener() {
            @Override
            protected void OnMoreClick(View v) {
                Intent intent=new Intent(getActivity(),SetUpTheActivity.class);
                startActivity(intent);
            }

            @Override
            protected void OnMoreErrorClick() {

            }
        });
    }
    /**
     * With a token, the panels keep their current visibility until request's callback runs. The
     * visible panel may therefore briefly reflect the previous state.
     */
    private void panduanDenglu()
    {
        SharedPreferences sharedPreferences =getActivity().getSharedPreferences("loginToken",Context.MODE_PRIVATE);
        String string = sharedPreferences.getString("token", null);
        if (string==null){
            putongyonghu_denglu.setVisibility(View.VISIBLE);
            putongyonghu_vip.setVisibility(View.GONE);
            putongyonghu.setVisibility(View.GONE);
        }else {
            request();
        }
    }
}
