/*
 * Fetches the signed-in user's stored real-name record as soon as the screen opens and shows it
 * masked. onCreate binds the two TextViews before calling realnameAuthenticationResult, because
 * the callback writes into them. The request sends the userId from shared preferences, and on a
 * 0000 code the response's data object fills the name and ID number, each partly hidden with
 * asterisks.
 */
package com.garrono.tssps.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackRealnameAuthenticationBean;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.GoUserIdBean;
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

public class RealnameAuthenticationResultActivity extends BaseActivity {
    /**
     * Bound in onCreate before the request starts, so the callback can set them.
     */
    TextView tv_name, tv_card;
    private ShapeLoadingDialog shapeLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_authentication_result);
        PublicWay.activityList.add(this);
        initToolbar();
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_card = (TextView) findViewById(R.id.tv_card);
        realnameAuthenticationResult();
    }

    private void realnameAuthenticationResult() {
        final Gson gson = new Gson();
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // Sets the static timeout shared by every HttpConfig; cacheTime 0 below keeps the reply
        // from coming out of KJHttp's cache.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        // A missing userId in the TUSOUSOU preferences is sent as an empty string inside the JSON
        // params.
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        String userIdJson = gson.toJson(goUserIdBean);
        String url = "user/authenticationInformation";
        params.put("appkey", Constant.getAppKey());
        params.put("params", userIdJson);
        kjh.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Dismissed before parsing so the dialog closes whatever happens next.
                shapeLoadingDialog.dismiss();
                try {
                    // Escapes stray percent signs as %25 so URLDecoder does not throw; "50%off"
                    // decodes back to "50%off".
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String decodeString = URLDecoder.decode(t, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(decodeString, BackRespondBean.class);
                    // A null code throws on equals and is caught below, showing the connection
                    // message.
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jobject = new JSONObject(decodeString);
                            String subvalue = jobject.getString("data");
                            // data is read as text and parsed again with Gson into the record
                            // bean.
                            BackRealnameAuthenticationBean backRealnameAuthenticationBean = gson.fromJson(subvalue, BackRealnameAuthenticationBean.class);
                            String name = backRealnameAuthenticationBean.getName();
                            String card = backRealnameAuthenticationBean.getIdentificationNumber();
                            // Hides only the first character, so "AB" shows "*B"; an empty name
                            // throws StringIndexOutOfBoundsException, which the outer catch
                            // reports as a connection problem.
                            tv_name.setText("*" + name.substring(1));
                            // A 15-character number keeps its first 6 and last 3 characters with 6
                            // asterisks between.
                            if (card.length() == 15) {
                                tv_card.setText(card.substring(0, 6) + "******" + card.substring(12));
                            } else {
                                // Any other length keeps the first 6 characters and everything
                                // from index 14, so an 18-character number shows 6, then 8
                                // asterisks, then its last 4; a value shorter than 14 characters
                                // throws into the outer catch.
                                tv_card.setText(card.substring(0, 6) + "********" + card.substring(14));
                            }
                        } catch (JSONException e) {
                            // A missing data key is only logged; the fields keep their layout
                            // text.
                            e.printStackTrace();
                        }
                    } else {
                        // Non-0000 codes show the server's msg and leave the fields unchanged.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication_result), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationResultActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication_result), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationResultActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Dismissed so the non-cancelable loading dialog does not stay after a transport
                // failure.
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication_result), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationResultActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * The Toolbar title is blanked so only the custom TextView heading shows, and the up arrow is
     * turned on.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView tv_title = (TextView) findViewById(R.id.toolbar_title);
        tv_title.setText("实名认证结果");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the super result is still returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
