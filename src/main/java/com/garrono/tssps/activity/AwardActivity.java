/*
 * Shows the reward policy screen. On creation it adds itself to PublicWay.activityList, sets up a
 * toolbar with a back arrow and posts a request for the award rules. A loading dialog stays up
 * until that request answers. On a 0000 code, the two rule texts from the response's data object
 * fill the two text views, and only then is a second request sent to mark activities as read.
 * Error codes, parse failures and network failures each show a Snackbar on the activity_award root
 * view.
 */
package com.garrono.tssps.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.GoUserIdBean;
import com.garrono.tssps.bean.RespAwardBean;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.PublicWay;
import com.garrono.tssps.utils.ShapeLoadingDialog;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class AwardActivity extends BaseActivity {
    private TextView orderaward_textview, award_textview;
    private ShapeLoadingDialog shapeLoadingDialog;
    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_award);
         PublicWay.activityList.add(this);
        orderaward_textview = (TextView) findViewById(R.id.orderaward_textview);
        award_textview = (TextView) findViewById(R.id.award_textview);
        //设置ToolBar
        initToolbar();
        // Runs after both text views are looked up, because the response callback writes into
        // them.
        award();
    }
    /**
     * 初始化toolbar,设置样式
     */
    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Clears the built-in title so the heading comes only from the toolbar_title TextView.
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText("奖励政策");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        this.setSupportActionBar(toolbar);
        // setSupportActionBar above is what makes getSupportActionBar return this toolbar rather
        // than null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//为页面显示返回图标
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The back arrow arrives as android.R.id.home and closes the screen. Any other item goes
        // to the superclass, and its answer is returned.
        boolean result = true;
        switch (item.getItemId()){
            case android.R.id.home:
                this.finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    /**
     * 获取奖励政策
     */
    private void award(){
        // Kept in a field so both callbacks can dismiss it. Touching outside the dialog does not
        // close it.
        shapeLoadingDialog = new ShapeLoadingDialog(AwardActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // TIMEOUT is a static setting of the HTTP library, so the 8000 value holds for every
        // KJHttp request made after this line, not just this one.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        Gson gson = new Gson();
        // The params field is sent as an empty string. The caller is identified only by appkey,
        // userId and accessToken.
        String values = "";
        String url = "distribution/awardRule";
        params.put("appkey", Constant.getAppKey());
        params.put("params", values);
        // Both credentials come from the TUSOUSOU preferences and fall back to an empty string
        // when absent.
        params.put("userId", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));
        kjh.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // A lone '%' not followed by two hex digits would make URLDecoder throw, so
                    // each one is first escaped to %25. For example, "50%off" becomes "50%25off"
                    // and decodes back to "50%off". A '+' still decodes to a space here.
                    String data = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean respBean = gson.fromJson(data, BackRespondBean.class);
                    //判断返回码,成功
                    if (respBean.getCode().equals("0000")) {
                        // Only after the code check is the raw text parsed again to pull out the
                        // nested data object, which is then mapped to RespAwardBean.
                        JSONObject dataJSONObject = new JSONObject(data);
                        String dataStr = dataJSONObject.getString("data");
                        RespAwardBean respAwardBean = gson.fromJson(dataStr,RespAwardBean.class);
                        // An empty rule leaves whatever text the view already has. Each of the two
                        // views is updated on its own.
                        if(!respAwardBean.getActivityRule().equals("")){
                             orderaward_textview.setText(respAwardBean.getActivityRule());
                        }
                        if(!respAwardBean.getWeatherRule().equals("")){
                            award_textview.setText(respAwardBean.getWeatherRule());
                            }
                        // The read mark is sent only after a successful load.
                        sendMessage();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_award), respBean.getMsg(), Snackbar.LENGTH_SHORT);
                        // 更改 snackbar 背景颜色
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(AwardActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Any exception from decoding, parsing or a null field lands here and is shown
                    // as a connection problem.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_award), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    // 更改 snackbar 背景颜色
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AwardActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Dismissed on failure too, so the dialog never outlives the request.
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_award), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                // 更改 snackbar 背景颜色
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(AwardActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }
    /**
     * 标记活动已读
     */
    private void sendMessage() {
        // Same request setup as award(), except that params carries the user id as JSON built from
        // GoUserIdBean.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        Gson gson = new Gson();
        String values = gson.toJson(goUserIdBean);
        String url = "distribution/upActivitiesRead";
        params.put("appkey", Constant.getAppKey());
        params.put("params", values);
        params.put("userId", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));
        kjh.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    String data = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean respBean = gson.fromJson(data, BackRespondBean.class);
                    //判断返回码,成功
                    if (respBean.getCode().equals("0000")) {
                    } else {
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }
}
