/*
 * Runs the login screen: it checks the typed phone number and password, posts them as JSON with
 * the device ID to the "user/logined" endpoint, and on success saves the returned user data in the
 * "TUSOUSOU" preferences before opening MainActivity or a forced password-change screen. Every
 * server reply is URL-decoded, then read with Gson, and code "0000" marks success. After a
 * successful login the JPush registration ID is sent to the server. The register link first asks
 * the server whether sign-up is open. On Android 6.0 and later, the device ID is read only after a
 * chain of runtime permission requests; until then it stays empty.
 */
package com.garrono.tssps.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.GoPushIdBean;
import com.garrono.tssps.bean.ReqLoginBean;
import com.garrono.tssps.bean.RespLoginBean;
import com.garrono.tssps.bean.RespWelcomeBean;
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

/**
 * Handles every click itself through one switch on the view ID. Its fields hold the views found in
 * onCreate, so they are null until onCreate has run.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	//电话号码mach
	private String telRegex = "[1][34578]\\d{9}";// 判断是否是手机号码
	//密码
	private String pasRegex="^[a-zA-Z0-9]{6,16}$";
    private EditText usename_edittext;
    private EditText password_edittext;
    private TextView forget_textveiw;
    private TextView register_textview;
    private Button confirm_button;
    /**
     * One shared field used by every navigation in this class, including those started from
     * network callbacks and dialog buttons.
     */
    private Intent intent;
    /**
     * Becomes true only on the normal login path, just before it is stored as "isLogin".
     */
    private boolean isLogin = false;
    private SharedPreferences.Editor editor;
    private ImageView eye1_imageview;//密码眼图标
    /**
     * The parity decides the eye state: even means the password is hidden now, so the next tap
     * shows it.
     */
    private int eye1Clicks=0;//记录密码显示状态
    /**
     * Set from the server's isOpen value on each register check, then read at once. 1 opens
     * registration and 2 shows the closed message.
     */
    private int isRegister;//是否可以注册，1=开启，2=关闭
    /**
     * A new dialog is built on every login attempt. Both callbacks of that request dismiss it.
     */
    private ShapeLoadingDialog shapeLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        PublicWay.activityList.add(this);
        // The editor is kept for the lifetime of the activity and reused for every write after
        // login.
        editor = getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit();
        usename_edittext = (EditText) findViewById(R.id.usename_edittext);
        password_edittext = (EditText) findViewById(R.id.password_edittext);
        forget_textveiw = (TextView) findViewById(R.id.forget_textveiw);
        register_textview = (TextView) findViewById(R.id.register_textview);
        confirm_button = (Button) findViewById(R.id.confirm_button);
        eye1_imageview = (ImageView) findViewById(R.id.eye1_imageview);
        usename_edittext.setOnClickListener(this);
        password_edittext.setOnClickListener(this);
        forget_textveiw.setOnClickListener(this);
        register_textview.setOnClickListener(this);
        confirm_button.setOnClickListener(this);
        eye1_imageview.setOnClickListener(this);
        //android 6.0动态权限赋予
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Probes indices 0, 1 and 3 in that order, and stops at the first one not granted.
            // Each request passes the whole PERMISSIONS array, so the system asks for all five at
            // once. The request code 1, 2 or 3 tells onRequestPermissionsResult which stage to
            // continue from.
            if (ActivityCompat.checkSelfPermission(this, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            } else if (ActivityCompat.checkSelfPermission(this, PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 2);
            } else if (ActivityCompat.checkSelfPermission(this, PERMISSIONS[3]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 3);
            } else {
                // Reached only when all three probed permissions are already granted; otherwise
                // imei stays empty until the permission callback reads it.
                telephonyMgr = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                imei = telephonyMgr.getDeviceId();//电话识别码
                System.out.println("设备码" + imei);
            }
        }else{
            // Below Android 6.0, permissions are granted at install time, so the device ID is read
            // at once.
            telephonyMgr = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            imei=telephonyMgr.getDeviceId();//电话识别码
            System.out.println("设备码"+imei);
        }


    }
    //Android6.0需要动态获取的权限
    private static String[] PERMISSIONS = {
            "android.permission.READ_PHONE_STATE",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION",
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    @Override
    public void onClick(View v) {
        // Both fields are read and trimmed on every click, even for views that do not use them.
        // Trimming lets " 13812345678 " pass validation as "13812345678".
        String name = "";
        String pass = "";
        name = usename_edittext.getText().toString().trim();
        pass = password_edittext.getText().toString().trim();
        switch (v.getId()) {
            case R.id.forget_textveiw:
                intent = new Intent(LoginActivity.this, ForgetpassActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("forgetpass","1");
                startActivity(intent);
                break;
            case R.id.register_textview:
                isregister();
                break;
            case R.id.confirm_button:
                // The checks run in order, and the first that fails shows its message and stops.
                // login() runs only if all four pass. telRegex needs exactly 11 digits that start
                // with 1 followed by 3, 4, 5, 7 or 8. pasRegex needs 6 to 16 ASCII letters or
                // digits, so "abc12" fails as too short and "abc 123" fails on the space.
                if(name.equals("")){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "手机号不能为空", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else if(!name.matches(telRegex)){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "请输入正确的手机号码", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else if(pass.equals("")){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "密码不能为空", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else if(!pass.matches(pasRegex)){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "密码格式错误", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }else{
                    login();
                }
                break;
            case R.id.eye1_imageview:
                //根据当前eye1Clicks值判断密码是否显示
                if (eye1Clicks % 2 == 0) {
                    eye1_imageview.setImageResource(R.mipmap.eye_open);
                    password_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    eye1_imageview.setImageResource(R.mipmap.eye_close);
                    password_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                eye1Clicks++;
                break;
        }

    }
    /**
     * 登录请求参数提交
     */
    private void login() {
        // Touching outside cannot cancel the loading dialog, so it stays up until onSuccess or
        // onFailure dismisses it.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // TIMEOUT is set through the class, not on this config object, so the 8000 ms value is not
        // limited to this request.
        HttpConfig.TIMEOUT = 8000;//自定义请求超时的时间
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();
        String jsonParams = "";
        ReqLoginBean reqLoginBean = new ReqLoginBean();
        reqLoginBean.setLoginPlatform(3);//登录平台
        reqLoginBean.setLoginMethod(2);//登录方式
        // Values are read from the fields again here, not passed in from onClick. The same
        // trimming gives the same text that passed validation.
        reqLoginBean.setLoginName(usename_edittext.getText().toString().trim());//登录帐号
        reqLoginBean.setPassWord(password_edittext.getText().toString().trim());//密码
        reqLoginBean.setAuthCode("");//登陆时验证码
        // Empty string if the device ID has not been read yet, for example while permissions are
        // still pending.
        reqLoginBean.setIMEI(imei);//手机设备码
        final Gson gson = new Gson();
        jsonParams = gson.toJson(reqLoginBean);
        String url = "user/logined";
        params.put("appkey", Constant.getAppKey());//应用key
        params.put("params", jsonParams);//请求参数
        // On a first login these preference keys are missing, so empty strings are sent.
        params.put("userId", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));
        kjHttp.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(final String t) {
                super.onSuccess(t);
                // Dismissed before any parsing, so the dialog closes on every success path,
                // including the exception path.
                shapeLoadingDialog.dismiss();
                String json;
                try {
                    // URLDecoder throws on a "%" that is not followed by two hex digits. Such a
                    // lone percent sign is rewritten as "%25" first, so it decodes back to "%".
                    // For example "50%off" becomes "50%25off" and then "50%off". Valid escapes
                    // such as "%41" are left as they are. Decoding also turns "+" into a space.
                    String escaped = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    json = URLDecoder.decode(escaped, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
                    // Any failure in decoding, parsing, or a missing code (a null pointer here)
                    // falls through to the outer catch, which shows the network message.
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // The "data" member is taken out as a string with org.json and then
                            // mapped to RespLoginBean by Gson.
                            RespLoginBean respLoginBean = gson.fromJson(jsonObject.getString("data"), RespLoginBean.class);
                            editor.putString("userId", respLoginBean.getUserId());
                            // "phone" stores the number as typed, while "userPhone" stores the
                            // value the server returned.
                            editor.putString("phone", usename_edittext.getText().toString().trim());
                            editor.putString("userPhone", respLoginBean.getUserPhone());
                            editor.putString("userType", respLoginBean.getUserType());
                            editor.putString("invitationCode", respLoginBean.getInvitationCode());
                            editor.putString("accessToken", respLoginBean.getAccessToken());
                            // Committed synchronously before bindPushId runs, because bindPushId
                            // reads userId and accessToken back from these preferences.
                            editor.commit();
                            Log.e("LoginActivity","--reg id--"+ JPushInterface.getRegistrationID(getApplicationContext()));
                            // The push ID is bound only when JPush returns a non-null registration
                            // ID. The bind runs on its own, and its outcome does not change the
                            // navigation below.
                            if (JPushInterface.getRegistrationID(getApplicationContext())!=null){
                                bindPushId();
                            }
                            Log.e("LoginActivity","--Alias--"+ getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
                            // Forces a password change for user type "4" when
                            // ForgetpassActivity.firstLoginPasswordChanged is false and the typed
                            // password equals the phone number without its first three digits.
                            // For example, 13812345678 gives "12345678". The phone number has
                            // already passed telRegex, so it is 11 characters and
                            // subSequence(3, 11) cannot go out of range. In this branch "isLogin"
                            // is never stored.
                            if (respLoginBean.getUserType().equals("4")&&!ForgetpassActivity.firstLoginPasswordChanged && password_edittext.getText().toString().trim().equals(usename_edittext.getText().subSequence(3, usename_edittext.getText().toString().length()).toString().trim())) {
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "全职配送员第一次登录需要修改密码！", Snackbar.LENGTH_SHORT);
                                View view = snackbar.getView();
                                view.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                                alertDialog.setTitle("温馨提示");
                                alertDialog.setMessage("全职配送员第一次登录需要修改密码！");
                                alertDialog.setPositiveButton("确定",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                                // "3" marks this entry to ForgetpassActivity as the
                                                // forced change; the forgot-password link uses "1".
                                                intent = new Intent(LoginActivity.this, ForgetpassActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.putExtra("forgetpass","3");
                                                startActivity(intent);
                                                // The dialog cannot be cancelled, so the only way on
                                                // from here is this button, which replaces the login
                                                // screen.
                                                finish();
                                            }
                                        });
                                alertDialog.setCancelable(false);
                                alertDialog.show();
                            } else {
                                // Normal path: any user type other than "4", or a password that
                                // differs from the number's last eight digits, or a first password
                                // change already done.
                                intent = new Intent(LoginActivity.this, MainActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                                // finish() does not stop this method, so the flag is still written
                                // and committed after MainActivity is started.
                                isLogin = true;
                                editor.putBoolean("isLogin", isLogin);
                                editor.commit();
                            }
                        } catch (JSONException e) {
                            // A JSONException here shows no message. The loading dialog is already
                            // gone and the user stays on the login screen.
                            e.printStackTrace();
                        }
                    } else {
                        // For any non-"0000" code, the server's own msg text is shown.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }

                } catch (Exception e) {
                    // Catches everything thrown while decoding or handling the reply, so a
                    // malformed body is reported as a network problem.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                // Transport errors, timeouts included, dismiss the dialog and show a generic retry
                // message.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(LoginActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    //手机设备识别码
    private String imei = "";

    /**
     * Sends the stored userId and the JPush registration ID to "user/bindPushId". It uses the same
     * form layout as login: appkey, userId, accessToken and JSON params. It must run after the
     * login preferences are committed.
     */
    private void bindPushId() {
        HttpConfig.TIMEOUT = 8000;//自定义请求超时的时间
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();
        String jsonParams = "";
        GoPushIdBean goPushIdBean = new GoPushIdBean();
        goPushIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        // Read again here with this activity as context; the caller checked it with the
        // application context.
        goPushIdBean.setPushId(JPushInterface.getRegistrationID(this));
        final Gson gson = new Gson();
        jsonParams = gson.toJson(goPushIdBean);
        Log.e("LoginActivity","bind push id params = "+jsonParams);
        String url = "user/bindPushId";
        params.put("appkey", Constant.getAppKey());//应用key
        params.put("userId", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));
        params.put("params", jsonParams);//请求参数
        kjHttp.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(final String t) {
                super.onSuccess(t);
                // The raw reply is logged before decoding.
                Log.e("LoginActivity","bind push t = "+t);
                String json = "";
                try {
                    String escaped = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    json = URLDecoder.decode(escaped, "utf-8");
                    // The parsed code is not used for any decision, and any exception from
                    // decoding or parsing is caught without a message, so the bind result never
                    // reaches the user.
                    BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
                    backRespondBean.getCode().equals("0000");

                } catch (Exception e) {

                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A failed bind only runs the superclass handler, with no message and no retry.
                super.onFailure(errorNo, strMsg);
            }


        });

    }
    /**
     * 查询注册通道是否开启
     */
    private void isregister(){
        // Asks "set/startPage" whether sign-up is open before opening RegisterActivity. It shows
        // no loading dialog, so several taps can send several requests.
        HttpConfig.TIMEOUT = 8000;//自定义请求超时的时间
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        final KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();
        String jsonParams = "";
        final Gson gson = new Gson();
        // The params value is an empty string here; no JSON body is built for this request.
        String url = "set/startPage";
        params.put("appkey", Constant.getAppKey());//应用key
        params.put("params", jsonParams);//请求参数
        // The key is "loginName", but the value sent is the stored userId, which is empty before
        // any login.
        params.put("loginName", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("vaildToken", "");
        params.put("accessToken", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));
        kjHttp.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(final String t) {
                super.onSuccess(t);
                String json = "";
                try {
                    String escaped = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    json = URLDecoder.decode(escaped, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            RespWelcomeBean respWelcomeBean = gson.fromJson(jsonObject.getString("data"), RespWelcomeBean.class);
                            Log.e("data", jsonObject.getString("data"));
                            // Only an isOpen of exactly 1 counts as open; 0, 2 or any other value
                            // is treated as closed.
                            if (respWelcomeBean.getIsOpen() == 1) {
                                isRegister = 1;
                            } else {
                                isRegister = 2;
                            }
                            // Decided straight from the value just set, so the field only keeps
                            // the last answer.
                            if (isRegister == 1) {
                                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            } else {
                                // Shown when the server says success but isOpen is not 1. Server
                                // error codes show the server message instead.
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "当前注册通道未开启", Snackbar.LENGTH_SHORT);
                                View view = snackbar.getView();
                                view.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                                snackbar.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                        snackbar.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                    snackbar.show();
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_login), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(LoginActivity.this,R.color.snackbarcolor));
                snackbar.show();
            }
        });

    }
    /**
     * 适配android 6.0权限管理机制
     */
    TelephonyManager telephonyMgr;
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Local copy so the stages below can move forward without changing the value the system
        // passed in.
        int requestCodeTag=requestCode;
        if (requestCode == 1) {
            if (ActivityCompat.checkSelfPermission(this, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
                // false after a denial usually means the user chose not to be asked again. Asking
                // again would show nothing, so the user is sent to this app's settings page
                // instead.
                if (!shouldShowRequestPermissionRationale(PERMISSIONS[0])) {
                    final android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("提示");
                    alertDialog.setMessage("请在权限管理中开启获取手机信息权限，否则无法使用。");
                    alertDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                }
                            });
                    alertDialog.show();
                } else {
                    // The user denied but can still be asked, so the whole array is requested
                    // again with code 1, and this callback runs again.
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                }
            } else {
                // Phone-state access is granted, so the device ID is read and the location stage
                // is checked next in this same call.
                requestCodeTag=2;
                telephonyMgr = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                imei=telephonyMgr.getDeviceId();//电话识别码
            }
        } else {
            // Stages 2 and 3 are asked with READ_PHONE_STATE already granted, so the device ID is
            // read here too.
            telephonyMgr = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            imei=telephonyMgr.getDeviceId();//电话识别码
        }
        // Stage 2 probes ACCESS_COARSE_LOCATION at index 1 only; the fine-location entry at index
        // 2 is never probed on its own.
        if (requestCodeTag==2) {
            if (ActivityCompat.checkSelfPermission(this, PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(PERMISSIONS[1])) {
                    final android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("提示");
                    alertDialog.setMessage("请在权限管理中开启定位权限，否则无法使用。");
                    alertDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                }
                            });
                    alertDialog.show();
                } else {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 2);
                }
            } else {
                // Location is granted, so the storage stage below is checked in the same call.
                requestCodeTag=3;
            }
        }
        if (requestCodeTag==3) {
            // Stage 3 probes READ_EXTERNAL_STORAGE at index 3 only. Once it is granted the chain
            // ends, and nothing else runs.
            if (ActivityCompat.checkSelfPermission(this, PERMISSIONS[3]) != PackageManager.PERMISSION_GRANTED) {
                if (!shouldShowRequestPermissionRationale(PERMISSIONS[3])) {
                    final android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle("提示");
                    alertDialog.setMessage("请在权限管理中开启读写手机存储权限，否则无法使用。");
                    alertDialog.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    startActivity(intent);
                                }
                            });
                    alertDialog.show();
                } else {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 3);
                }
            }

        }

    }
}
