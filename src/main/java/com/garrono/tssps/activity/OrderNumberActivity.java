/*
 * Shows order statistics in six tiles and lets the user open a query screen for one of them.
 * onCreate binds the tiles and their count text views, sets up the toolbar, then calls
 * orderNumber, which sends one POST to "order/orderManage" with the stored userId and accessToken.
 * When the response succeeds, it is URL-decoded and parsed, and if its code is "0000" the six
 * counts are written into the text views; any other outcome shows a Snackbar. Tapping a tile
 * starts OrderQueryActivity with an int "type" from 1 to 6 that identifies the tile.
 */
package com.garrono.tssps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.GoUserIdBean;
import com.garrono.tssps.bean.OrderNumberBean;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.PublicWay;
import com.garrono.tssps.utils.ShapeLoadingDialog;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class OrderNumberActivity extends BaseActivity implements View.OnClickListener{


    /**
     * Shared by every branch of onClick and replaced with a new Intent on each tap, so it only
     * ever holds the most recently launched Intent.
     */
    private Intent intent;
    private LinearLayout sumorder_linearlayout,monthorder_linearlayout,weekorder_linearlayout
            ,dayorder_linearlayout,koufen_linearlayout,kouqian_linearlayout;
    private ShapeLoadingDialog shapeLoadingDialog;
    private TextView sumorder_textview,monthorder_textview,weekorder_textview
            ,dayorder_textview,koufen_textview,kouqian_textview;
    /**
     * Tile code of the last tap, from 1 to 6, used only to fill the "type" extra; it stays 0 until
     * a tile is tapped.
     */
    private int orderType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordernumber);
        // Registers this activity in the shared PublicWay.activityList; nothing in this file ever
        // removes it.
        PublicWay.activityList.add(this);
        sumorder_linearlayout=(LinearLayout)findViewById(R.id.sumorder_linearlayout);
        monthorder_linearlayout=(LinearLayout)findViewById(R.id.monthorder_linearlayout);
        weekorder_linearlayout=(LinearLayout)findViewById(R.id.weekorder_linearlayout);
        dayorder_linearlayout=(LinearLayout)findViewById(R.id.dayorder_linearlayout);
        koufen_linearlayout=(LinearLayout)findViewById(R.id.koufen_linearlayout);
        kouqian_linearlayout=(LinearLayout)findViewById(R.id.kouqian_linearlayout);
        sumorder_textview=(TextView)findViewById(R.id.sumorder_textview);
        monthorder_textview=(TextView)findViewById(R.id.monthorder_textview);
        weekorder_textview=(TextView)findViewById(R.id.weekorder_textview);
        dayorder_textview=(TextView)findViewById(R.id.dayorder_textview);
        koufen_textview=(TextView)findViewById(R.id.koufen_textview);
        kouqian_textview=(TextView)findViewById(R.id.kouqian_textview);
        // The activity is the single click listener for all six tiles, and onClick tells them
        // apart by view id.
        sumorder_linearlayout.setOnClickListener(this);
        monthorder_linearlayout.setOnClickListener(this);
        weekorder_linearlayout.setOnClickListener(this);
        dayorder_linearlayout.setOnClickListener(this);
        koufen_linearlayout.setOnClickListener(this);
        kouqian_linearlayout.setOnClickListener(this);
        initToolbar();
        // Runs last because the asynchronous callback writes into the text views found above; if
        // it ran earlier, those fields could still be null when the response arrives.
        orderNumber();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked so that only the custom toolbar_title text view shows the
        // heading.
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("订单统计");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose press arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // The up arrow just finishes this screen; every other menu item is left to the superclass,
        // whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        // Maps each tile to its code: sum 1, month 2, week 3, day 4, koufen 5, kouqian 6. A new
        // tile needs its own case, or its clicks fall into default and do nothing.
        switch (v.getId()) {
            case R.id.sumorder_linearlayout://1
                orderType=1;
                intent = new Intent(OrderNumberActivity.this, OrderQueryActivity.class);
                // setFlags replaces any existing flags with FLAG_ACTIVITY_NEW_TASK instead of
                // adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type",orderType);
                startActivity(intent);
                break;
            case R.id.monthorder_linearlayout://2
                orderType=2;
                intent = new Intent(OrderNumberActivity.this, OrderQueryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type",orderType);
                startActivity(intent);
                break;
            case R.id.weekorder_linearlayout://3
                orderType=3;
                intent = new Intent(OrderNumberActivity.this, OrderQueryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type",orderType);
                startActivity(intent);
                break;
            case R.id.dayorder_linearlayout://4
                orderType=4;
                intent = new Intent(OrderNumberActivity.this, OrderQueryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type",orderType);
                startActivity(intent);
                break;
            case R.id.koufen_linearlayout://5
                orderType=5;
                intent = new Intent(OrderNumberActivity.this, OrderQueryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type",orderType);
                startActivity(intent);
                break;
            case R.id.kouqian_linearlayout://6
                orderType=6;
                intent = new Intent(OrderNumberActivity.this, OrderQueryActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type",orderType);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void orderNumber() {
        // TIMEOUT is assigned on the class, not on config, so the 8000 ms value is global and
        // stays in effect for every later reader of that static field, not just this request.
        HttpConfig.TIMEOUT = 8 * 1000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        // A missing userId becomes an empty string rather than null. The same id is sent twice:
        // once inside the Gson-serialized "params" JSON, and once as a plain "userId" field next
        // to the accessToken.
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        Gson gson = new Gson();
        String goUserId = gson.toJson(goUserIdBean);
        String section = "order/orderManage";
        params.put("appkey", Constant.getAppKey());
        params.put("params", goUserId);
        params.put("userId", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));
        kjh.post(Constant.getServiceUrl() + section, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // escape stray '%' not followed by two hex digits before URL-decoding
                    String pattern = "%(?![0-9a-fA-F]{2})";
                    // Example: "50%" becomes "50%25", which decodes back to "50%", while a valid
                    // escape such as "%41" is left alone. Without this step URLDecoder throws
                    // IllegalArgumentException on a lone '%', which the outer catch would report
                    // as a network problem.
                    String escaped = t.replaceAll(pattern, "%25");
                    // URLDecoder also turns every '+' into a space, so a literal plus sign in the
                    // response arrives as a space.
                    String json = URLDecoder.decode(escaped, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
                    // The code is compared as a string, so "0000" counts as success but a numeric
                    // 0 in any other text form does not.
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            // The "data" member is pulled out again with org.json so that Gson can
                            // map it alone onto OrderNumberBean. If "data" is missing, getString
                            // throws JSONException, which the inner catch only logs, leaving the
                            // tiles showing their previous text.
                            JSONObject jsonObject = new JSONObject(json);
                            OrderNumberBean orderNumberBean = gson.fromJson(jsonObject.getString("data"), OrderNumberBean.class);
                            // Concatenating with "" converts each getter's value to display text,
                            // whatever type it returns.
                            sumorder_textview.setText(""+orderNumberBean.getSumOrder());
                            monthorder_textview.setText(""+orderNumberBean.getMonthOrder());
                            weekorder_textview.setText(""+orderNumberBean.getWeekOrder());
                            dayorder_textview.setText(""+orderNumberBean.getDayOrder());
                            koufen_textview.setText(""+orderNumberBean.getKfOrder());
                            kouqian_textview.setText(""+orderNumberBean.getKqOrder());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-success code shows the server's msg text in a Snackbar anchored on
                        // the activity_ordermanagement view, and the counts are not touched.
                        Snackbar snackbar = Snackbar
                                .make(findViewById(R.id.activity_ordermanagement), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(OrderNumberActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.activity_ordermanagement), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(OrderNumberActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Snackbar snackbar = Snackbar
                        .make(findViewById(R.id.activity_ordermanagement), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(OrderNumberActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }
}
