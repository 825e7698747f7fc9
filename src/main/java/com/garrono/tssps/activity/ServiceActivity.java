/*
 * Shows a customer-service screen that, as soon as it is created, fetches a contact phone number
 * from the server and puts it in a text view. The phone icon then opens the dialer with whatever
 * that text view holds, so before the fetch finishes it dials the layout's text. The reply is
 * URL-decoded once and parsed twice: first for its status code, then for its "data" member as a
 * service bean.
 */
package com.garrono.tssps.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.RespServiceBean;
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

public class ServiceActivity extends   BaseActivity implements View.OnClickListener {
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Kept as a field but only built and used inside the phone-icon case of onClick.
     */
    private Intent intent;
    private TextView  telphone_textview;
    private ImageView phone_imageview;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        PublicWay.activityList.add(this);

        telphone_textview=(TextView) findViewById(R.id.telphone_textview);
        phone_imageview=(ImageView)findViewById(R.id.phone_imageview);

        telphone_textview.setOnClickListener(this);
        phone_imageview.setOnClickListener(this);

        initToolbar();
        // The fetch starts only after the toolbar and listeners are set up, so its callbacks can
        // update the text view.
        telphone();
    }


    private void initToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        textView.setText("客服中心");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the icon has a case here; taps on the number text reach default and do nothing.
            case R.id.phone_imageview:
                intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                intent.setData(Uri.parse("tel:" + telphone_textview.getText().toString()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Loads the contact number into telphone_textview, shows a loading dialog until either
     * callback dismisses it, and reports problems in a Snackbar.
     */
    public void telphone() {
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        HttpConfig config = new HttpConfig();
        // TIMEOUT is static, so setting it after config is built still applies to this client and
        // to every later one.
        HttpConfig.TIMEOUT = 8000;
        config.cacheTime = 0;
        KJHttp kjHttp = new KJHttp(config);

        HttpParams params = new HttpParams();
        final Gson gson = new Gson();

        // Only the appkey is sent: this lookup needs no JSON params and no login fields.
        String url = "about/contactus";
        params.put("appkey", Constant.getAppKey());
        kjHttp.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // Escapes any lone % as %25 so URLDecoder.decode does not throw on it.
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String json = URLDecoder.decode(t, "utf-8");

                    BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {

                        try {
                            // The decoded text is parsed again with org.json so that the "data"
                            // value can be taken out as text and handed to Gson for
                            // RespServiceBean.
                            JSONObject jsonObject = new JSONObject(json);
                            RespServiceBean respServiceBean=gson.fromJson(jsonObject.getString("data"), RespServiceBean.class);

                            telphone_textview.setText(respServiceBean.getPhone());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {

                        // A non-"0000" code shows the server's message; a reply without a code
                        // throws and goes to the outer catch.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_service), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(ServiceActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_service), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(ServiceActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_service), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(ServiceActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }
    }
