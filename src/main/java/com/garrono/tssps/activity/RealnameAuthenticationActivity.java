/*
 * Runs the real-name check: a confirm button secures camera permission, posts to the RPBasic
 * endpoint for a token and ticketId, hands the token to RPSDK, then reports the audit outcome back
 * to the server. Control reaches realnameAuthenticationToken either straight from the button or
 * through onRequestPermissionsResult, and its success callback starts RPSDK, whose pass or fail
 * result calls renzheng. The fields ticketId and authenticationResults carry state across these
 * asynchronous steps, so renzheng depends on both having been set earlier. Failures at each stage
 * are shown as a Snackbar or dialog instead of escaping as exceptions.
 */
package com.garrono.tssps.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.security.rp.RPSDK;
import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackRealnameAuthenticationBean;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.ReqIdentificationBean;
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

public class RealnameAuthenticationActivity extends BaseActivity {
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * Holds "1" after AUDIT_PASS or "2" after AUDIT_FAIL; written in the RPSDK callback just
     * before renzheng reads it.
     */
    private String authenticationResults;
    /**
     * Taken from the RPBasic response data before RPSDK starts, and sent back unchanged in
     * renzheng's request body.
     */
    private String ticketId;
    /**
     * Reused both for the FillinformationActivity launch and for the app-settings launch; each use
     * assigns a fresh Intent.
     */
    private Intent intent;
    /**
     * Used for the first request and for any retry, always with request code 1.
     */
    private static String[] PERMISSIONS_CAMERA = {Manifest.permission.CAMERA,};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realname_authentication);
        // Registers this screen in the static list kept by PublicWay.
        PublicWay.activityList.add(this);
        initToolbar();
        Button bt = (Button) findViewById(R.id.bt_confirm);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Android M the camera permission is granted at install time, so the SDK
                // call happens with no runtime check.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    // Request code 1 is the value onRequestPermissionsResult checks before acting.
                    if (ActivityCompat.checkSelfPermission(RealnameAuthenticationActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        //请求相机权限
                        ActivityCompat.requestPermissions(RealnameAuthenticationActivity.this, PERMISSIONS_CAMERA, 1);
                    } else {
                        //已有权限--直接调用SDK
                        realnameAuthenticationToken();
                    }
                } else {
                    realnameAuthenticationToken();
                }
            }
        });
    }
    //获取ticketId并调取阿里云的SDK
    private void realnameAuthenticationToken() {
        final Gson gson = new Gson();
        // A new loading dialog is made on every tap; touching outside cannot close it, so it stays
        // until a callback dismisses it.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // TIMEOUT is a static field, so this value applies to every HttpConfig, not only the one
        // made next.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        // A cacheTime of 0 keeps this request from being answered out of KJHttp's cache.
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        String url = "/AliYun/RPBasic";
        params.put("appkey", Constant.getAppKey());
        System.out.println("实人认证接口----地址：http://www.app-host.example/service" + url);
        kjh.post(Constant.getServiceUrl() + url, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // Dismissed first so the dialog closes even when parsing below throws.
                shapeLoadingDialog.dismiss();
                try {
                    System.out.println("实人认证接口----返回值：" + t);
                    // Rewrites any percent sign not followed by two hex digits as %25 so
                    // URLDecoder does not throw; for example "50%off" becomes "50%25off" and
                    // decodes back to "50%off", while "%E4" is left to decode normally.
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String decodeString = URLDecoder.decode(t, "utf-8");
                    // Gson reads only code and msg here; a missing code gives null, and the equals
                    // call then throws into the catch below.
                    BackRespondBean backRespondBean = gson.fromJson(decodeString, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        System.out.println("实人认证接口----成功：" + backRespondBean.getMsg());
                        // The data member is read as text and parsed again to reach token and
                        // ticketId; a missing key makes getString throw JSONException, which the
                        // outer catch reports as a connection problem.
                        JSONObject jobject = new JSONObject(decodeString);
                        String subvalue = jobject.getString("data");
                        JSONObject jobject_sub = new JSONObject(subvalue);
                        String token = jobject_sub.getString("token");
                        ticketId = jobject_sub.getString("ticketId");
                        // RPSDK takes over the screen with the token and reports one AUDIT value
                        // to the listener when it ends.
                        RPSDK.start(token, RealnameAuthenticationActivity.this, new RPSDK.RPCompletedListener() {
                            @Override
                            public void onAuditResult(RPSDK.AUDIT audit) {
                                // Only pass and fail lead to renzheng; the other outcomes close or
                                // redirect without contacting the server again.
                                if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                                    authenticationResults = "1";
                                    renzheng();
                                } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {
                                    authenticationResults = "2";
                                    renzheng();
                                } else if (audit == RPSDK.AUDIT.AUDIT_IN_AUDIT) {
                                    // Audit still pending: a notice is shown and the screen closes
                                    // without submitting a result.
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), "认证中", Snackbar.LENGTH_SHORT);
                                    View view = snackbar.getView();
                                    view.setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                    finish();
                                    System.out.println("实人认证----认证中");
                                } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {
                                    // User cancelled inside RPSDK: same handling as the pending
                                    // case.
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), "取消认证", Snackbar.LENGTH_SHORT);
                                    View view = snackbar.getView();
                                    view.setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                    finish();
                                    System.out.println("实人认证----取消认证");
                                } else if (audit == RPSDK.AUDIT.AUDIT_EXCEPTION) {
                                    // SDK error: the cityName extra this screen received is passed
                                    // on to FillinformationActivity, and this screen closes.
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), "系统异常", Snackbar.LENGTH_SHORT);
                                    View view = snackbar.getView();
                                    view.setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                    intent = new Intent(RealnameAuthenticationActivity.this, FillinformationActivity.class);
                                    intent.putExtra("cityName", getIntent().getStringExtra("cityName"));
                                    startActivity(intent);
                                    finish();
                                    System.out.println("实人认证----系统异常");
                                }
                            }
                        });
                    } else {
                        // Any code other than 0000 shows the server's msg; the screen stays open,
                        // so the button can be tapped again.
                        System.out.println("实人认证接口----失败：" + backRespondBean.getMsg());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Decoding, JSON and null errors all land here and are shown as a network
                    // message.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                System.out.println("实人认证接口----返回值：" + strMsg);
                // Dismissed so a failed request does not leave the non-cancelable dialog on
                // screen.
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * The Toolbar's own title is blanked and the custom TextView shows the heading; the up arrow
     * it enables is handled in onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView tv_title = (TextView) findViewById(R.id.toolbar_title);
        tv_title.setText("实名认证");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the super result is still returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the code-1 camera request is handled; the permission is checked again here instead
        // of reading grantResults.
        if (requestCode == 1) {
            // Check Permissions Granted or not
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Permission Denied
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    // After a denial, a false rationale flag means the system will no longer
                    // prompt, so this dialog points the user to the app's settings page instead.
                    AlertDialog.Builder alertDialog =
                            new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                    // Not cancelable, so the only way out is the button, which opens the settings
                    // page.
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("提示");
                    alertDialog.setMessage("请在权限管理中开启相机权限。");
                    alertDialog.setPositiveButton("确定", (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        intent = new Intent(
                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    });
                    alertDialog.show();
                } else {
                    // Rationale allowed: ask again, which repeats until the user grants the
                    // permission or blocks further prompts.
                    ActivityCompat.requestPermissions(this, PERMISSIONS_CAMERA, 1);
                }
            } else {
                //已有权限--直接调用SDK
                realnameAuthenticationToken();
            }
        }
    }
    //提交信息
    private void renzheng() {
        // Uses the same static timeout and no-cache settings as the token request, but shows no
        // loading dialog.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        ReqIdentificationBean reqIdentificationBean = new ReqIdentificationBean();
        // Values come from the TUSOUSOU preferences; a missing key gives an empty string.
        reqIdentificationBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        reqIdentificationBean.setPhone(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("phone", ""));
        // City extras come from the Intent that started this screen and are null if the caller did
        // not supply them.
        reqIdentificationBean.setCityName(getIntent().getStringExtra("cityName"));
        reqIdentificationBean.setCityId(getIntent().getStringExtra("cityId"));
        // Both values were set in the earlier token and audit steps; if called before them they
        // would be null.
        reqIdentificationBean.setAuthenticationResults(authenticationResults);
        reqIdentificationBean.setTicketId(ticketId);
        final Gson gson = new Gson();
        String paramsJson = gson.toJson(reqIdentificationBean);
        String url = "distribution/attestation";
        params.put("appkey", Constant.getAppKey());
        // The bean goes as a JSON string in the params field, while userId and accessToken are
        // also sent as separate top-level fields.
        params.put("params", paramsJson);
        params.put("userId", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));
        kjh.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String decodeString = URLDecoder.decode(t, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(decodeString, BackRespondBean.class);
                    // Code 0000 shows a confirmation dialog that closes the screen only when its
                    // button is pressed.
                    if (backRespondBean.getCode().equals("0000")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(RealnameAuthenticationActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                        alertDialog.setTitle("温馨提示");
                        alertDialog.setMessage("资料提交成功，请等待审核！");
                        alertDialog.setPositiveButton("确定", (dialogInterface, i) -> {
                            dialogInterface.dismiss();
                            RealnameAuthenticationActivity.this.finish();
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else if (backRespondBean.getCode().equals("1003")) {
                        try {
                            JSONObject jobject = new JSONObject(decodeString);
                            String subvalue = jobject.getString("data");
                            BackRealnameAuthenticationBean backRealnameAuthenticationBean = gson.fromJson(subvalue, BackRealnameAuthenticationBean.class);
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(RealnameAuthenticationActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                            alertDialog.setTitle("温馨提示");
                            alertDialog.setMessage(backRespondBean.getMsg() + "\n此账号认证次数仅剩" + backRealnameAuthenticationBean.getRemainder() + "次，请慎用。");
                            alertDialog.setPositiveButton("确定", (dialogInterface, i) -> {
                                dialogInterface.dismiss();
                                RealnameAuthenticationActivity.this.finish();
                            });
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Other codes show the server's msg and keep the screen open.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Decode or parse failures, including a null code, show the submit-failed
                    // message.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), "提交失败！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Transport failure gives the same message as a parse failure, without the
                // server's text.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_realname_authentication), "提交失败", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(RealnameAuthenticationActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }
}
