/*
 * Builds a profile screen: it inflates fragment_personal, wires seven entries to open other
 * activities, and fills the name, level, credit points, avatar and a marker from the
 * user/personalCenter reply. personalCenter posts the userId and accessToken stored in the
 * TUSOUSOU preferences, together with the appkey and a GoUserIdBean JSON, then writes the reply
 * into the views that onCreateView looked up. The fetch runs when the view is created and again on
 * each com.ss.refresh_personal broadcast; the receiver is registered on the activity in
 * onCreateView and removed in onDestroy. Error replies and failures show Snackbars.
 */
package com.garrono.tssps.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.activity.AccountActivity;
import com.garrono.tssps.activity.AwardActivity;
import com.garrono.tssps.activity.CityListActivity;
import com.garrono.tssps.activity.DegreeActivity;
import com.garrono.tssps.activity.EstimateActivity;
import com.garrono.tssps.activity.OrderNumberActivity;
import com.garrono.tssps.activity.RealnameAuthenticationResultActivity;
import com.garrono.tssps.activity.VehicleManageActivity;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.GoUserIdBean;
import com.garrono.tssps.bean.RespCenterBean;
import com.garrono.tssps.utils.Constant;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 个人中心
 */
public class PersonalFragment extends BaseFragemnt implements View.OnClickListener {

    private View rootView;
    private ImageView myicon_imageview;
    private TextView name_textview, level_textview, integral_textview;
    private View award_point;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the root's layout params are not resolved against
        // container; the fragment framework still attaches the returned view.
        rootView = inflater.inflate(R.layout.fragment_personal, null);
        myicon_imageview = (ImageView) rootView.findViewById(R.id.myicon_imageview);
        name_textview = (TextView) rootView.findViewById(R.id.name_textview);
        level_textview = (TextView) rootView.findViewById(R.id.level_textview);
        integral_textview = (TextView) rootView.findViewById(R.id.integral_textview);
        award_point = rootView.findViewById(R.id.award_point);
        // One listener, onClick, handles all seven entries by switching on the view id.
        rootView.findViewById(R.id.account_textview).setOnClickListener(this);
        rootView.findViewById(R.id.ordernumber_textview).setOnClickListener(this);
        rootView.findViewById(R.id.estimate_textview).setOnClickListener(this);
        rootView.findViewById(R.id.degree_textview).setOnClickListener(this);
        rootView.findViewById(R.id.award_textview).setOnClickListener(this);
        rootView.findViewById(R.id.vehicle_textview).setOnClickListener(this);
        rootView.findViewById(R.id.realname_textview).setOnClickListener(this);
        // MainActivity sends "com.ss.refresh_personal" each time it shows this tab.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ss.refresh_personal");
        // Registered on the activity, not the fragment, so it must be undone on the activity;
        // onDestroy uses the same receiver instance.
        getActivity().registerReceiver(receiver, filter);
        personalCenter();
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Stays null for a case that opens nothing, such as the waiting message or an unknown id,
        // so the start step below is skipped.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.account_textview: //账户管理
                intent = new Intent(getActivity(), AccountActivity.class);
                break;
            case R.id.ordernumber_textview: //订单统计
                intent = new Intent(getActivity(), OrderNumberActivity.class);
                break;
            case R.id.estimate_textview: //我的评价
                intent = new Intent(getActivity(), EstimateActivity.class);
                break;
            case R.id.degree_textview: //等级说明
                intent = new Intent(getActivity(), DegreeActivity.class);
                break;
            case R.id.award_textview: //奖励规则
                intent = new Intent(getActivity(), AwardActivity.class);
                break;
            case R.id.vehicle_textview: //交通工具
                intent = new Intent(getActivity(), VehicleManageActivity.class);
                break;
            case R.id.realname_textview: { //实名认证 {1未认证;2审核中;3已拒绝;4已认证}
                // Reads 0 when the key is absent, and 0 matches no branch, so the tap does
                // nothing; for example, code 3 opens CityListActivity and code 2 shows the waiting
                // message.
                int code = getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0);
                if (code == 4) {
                    intent = new Intent(getActivity(), RealnameAuthenticationResultActivity.class);
                } else if (code == 1 || code == 3) {
                    intent = new Intent(getActivity(), CityListActivity.class);
                } else if (code == 2) {
                    Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.fragment_personal), "实名认证中，请等待。", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                    snackbar.show();
                }
            }
            break;
            default:
                break;
        }
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * 个人中心信息
     */
    private void personalCenter() {
        // Skips the request when the fragment is not attached, because the body calls
        // getActivity() to read the preferences.
        if (!isAdded()) {
            return;
        }
        // HttpConfig.TIMEOUT is static, so this 8000 applies to every later KJHttp use in the
        // process, not only this request.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        // Without a stored userId, the default "" is sent, both inside params and as the userId
        // field.
        goUserIdBean.setUserId(getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        final Gson gson = new Gson();
        // Gson omits null fields by default, so toolsId, unset here, is left out of this JSON.
        String jsonParams = gson.toJson(goUserIdBean);
        String url = "user/personalCenter";
        // The request carries four form fields: appkey, the JSON in params, and userId and
        // accessToken read again from the same preferences.
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonParams);
        params.put("userId", getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("accessToken", ""));
        // The full URL is the service base from Constant followed by the relative path
        // user/personalCenter.
        kjh.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    System.out.println("个人中心接口----返回值：" + t);
                    // URLDecoder throws on a % that is not followed by two hex digits, so each
                    // such % is first rewritten as %25, which decodes back to a literal %. For
                    // example, "50% off" becomes "50%25 off" and decodes to "50% off", while %41
                    // still decodes to A. Any + in the reply also decodes to a space.
                    t = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    // Only code "0000" counts as success; if the code is missing, getCode()
                    // returns null, the equals call throws, and control lands in the catch below.
                    if (backRespondBean.getCode().equals("0000")) {
                        JSONObject jsonObject = new JSONObject(t);
                        // org.json reads data as text, which Gson then maps onto RespCenterBean;
                        // getString throws if data is absent, which also ends in the catch.
                        RespCenterBean respCenterBean = gson.fromJson(jsonObject.getString("data"), RespCenterBean.class);
                        name_textview.setText(respCenterBean.getName());
                        level_textview.setText(respCenterBean.getUserLevel());
                        integral_textview.setText("信用积分：" + respCenterBean.getCreditIntegral());
                        // The avatar URL is the service base plus the returned path; Glide shows
                        // R.mipmap.myicon while the bitmap loads.
                        Glide.with(getActivity()).load(Constant.getServiceUrl() + respCenterBean.getPhontUrl()).asBitmap().placeholder(R.mipmap.myicon).into(myicon_imageview);
                        // 活动未读时在奖励规则上显示标记
                        award_point.setVisibility("0".equals(respCenterBean.getActivitiesIsRead()) ? View.VISIBLE : View.GONE);
                    } else {
                        Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.fragment_personal), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Any exception from decoding, parsing or the view updates lands here and
                    // shows the same network-check message, so a malformed reply looks like a
                    // network problem to the user.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.fragment_personal), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Transport failures show a fixed retry message; errorNo and strMsg are not
                // displayed.
                Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.fragment_personal), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Created along with the fragment instance, so registration in onCreateView and removal in
     * onDestroy act on the same object.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only for com.ss.refresh_personal, the one action the filter admits.
            if ("com.ss.refresh_personal".equals(intent.getAction())) {
                personalCenter();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the activity-level registration made in onCreateView; unregisterReceiver throws
        // IllegalArgumentException if this receiver is not registered.
        getActivity().unregisterReceiver(receiver);
    }
}
