/*
 * Runs the password reset screen in three modes chosen by the "forgetpass" intent extra: "1" lets
 * the user type any phone number, while "2" and "3" lock the field to the phone number saved in
 * the "TUSOUSOU" preferences. Button taps are checked by onClick, which either requests an SMS
 * code through getcode() or submits the new password through forgetreal() for mode "1" or forget()
 * for the others. Each request posts form fields to the service with KJHttp and URL-decodes the
 * JSON reply into a BackRespondBean, where code "0000" means success. A successful reset clears
 * the saved preferences and opens LoginActivity. A Handler counts the 60-second resend delay down
 * in the code link's text.
 */
package com.garrono.tssps.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.GoPushIdBean;
import com.garrono.tssps.bean.ReqForgetpassBean;
import com.garrono.tssps.bean.SendCodeBean;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.PublicWay;
import com.garrono.tssps.utils.ShapeLoadingDialog;
import com.google.gson.Gson;

import java.net.URLDecoder;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class ForgetpassActivity extends BaseActivity implements View.OnClickListener{
    ImageView eye1_imageview,eye2_imageview;
    TextView getcode_textview;
    EditText newpass_edittext,newpass1_edittext,code_edittext;
    EditText phone_edittext;
    Button confirm_button;
    /**
     * Tap counters for the two eye icons; only their parity matters, and they keep growing for the
     * life of the activity.
     */
    int eye1Clicks=0,eye2Clicks=0;
    /**
     * Overwritten from the trimmed field text at the start of every onClick, so the checks and
     * forgetreal() always see what is currently typed.
     */
    String phone,newpass,newpass1,verificationcode;
    ShapeLoadingDialog shapeLoadingDialog;
    /**
     * A value of 60 means idle: getcode is only allowed then, and the handler puts 60 back once
     * the countdown reaches zero.
     */
    private int countSeconds = 60; // 60s 倒计时
    // 正则表达式
    private String telRegex = "[1][34578]\\d{9}";//验证手机号
    /**
     * matches() must consume the whole string, so "abc12" (5 characters) and "abc_123"
     * (underscore) are rejected, while "abc123" passes.
     */
    private String pasRegex = "^[a-zA-Z0-9]{6,16}$";//验证密码
    Intent intent;
    /**
     * Static, so it outlives this activity; it is only set after a successful reset in mode "3".
     */
    public static boolean firstLoginPasswordChanged = false;
    /**
     * Created on the main thread during construction, so its messages run on the UI thread and it
     * may touch getcode_textview directly. Each message moves the countdown one step and schedules
     * the next.
     */
    private Handler mCountHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Trace: startCountBack shows "60S" and sends the first message, which drops the count
            // to 59. Later messages arrive 1000 ms apart and reach 0, and one more message then
            // resets the count. The link stays locked for about 61 seconds in all.
            if (countSeconds > 0) {
                --countSeconds;
                getcode_textview.setText(countSeconds + "s后重新获取");
                mCountHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                // Re-arms the guard in onClick so another code can be requested; no further
                // message is queued, so the loop stops here.
                countSeconds = 60;// 每次倒计时结束后，重置为60s
                getcode_textview.setText("重新获取");
            }
        };
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed message; otherwise the loop would keep updating a view of a
        // destroyed activity every second.
        mCountHandler.removeCallbacksAndMessages(null);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpass);
        // Registers this activity in a shared static list held by PublicWay.
        PublicWay.activityList.add(this);
        initToolbar();
        getcode_textview= (TextView) findViewById(R.id.getcode_textview);
        confirm_button= (Button) findViewById(R.id.confirm_button);
        phone_edittext= (EditText) findViewById(R.id.phone_edittext);
        code_edittext= (EditText) findViewById(R.id.code_edittext);
        newpass_edittext= (EditText) findViewById(R.id.newpass_edittext);
        newpass1_edittext= (EditText) findViewById(R.id.newpass1_edittext);
        eye1_imageview= (ImageView) findViewById(R.id.eye1_imageview);
        eye2_imageview= (ImageView) findViewById(R.id.eye2_imageview);
        getcode_textview.setOnClickListener(this);
        confirm_button.setOnClickListener(this);
        phone_edittext.setOnClickListener(this);
        code_edittext.setOnClickListener(this);
        newpass_edittext.setOnClickListener(this);
        newpass1_edittext.setOnClickListener(this);
        eye1_imageview.setOnClickListener(this);
        eye2_imageview.setOnClickListener(this);
        // The extra must be present, since it is dereferenced without a null check. Modes "2" and
        // "3" reset the password of the phone number already saved.
        if(getIntent().getStringExtra("forgetpass").equals("2")||getIntent().getStringExtra("forgetpass").equals("3")){
            // Falls back to an empty string when no phone is stored, which the confirm checks then
            // reject as an empty number.
            phone_edittext.setText(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userPhone", ""));
            phone_edittext.setFocusable(false);
            phone_edittext.setFocusableInTouchMode(false);
            phone_edittext.setClickable(false);
        }else {
            //手机号可点击修改
            phone_edittext.setFocusable(true);
            phone_edittext.setFocusableInTouchMode(true);
            phone_edittext.setClickable(true);
        }
    }
    private void initToolbar() {
        // Hides the toolbar's own title and shows the text in the separate toolbar_title view
        // instead.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText("修改密码");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean ret = false;
        // The up arrow enabled in initToolbar just closes this screen.
        if(id == android.R.id.home){
            finish();
            ret = true;
        }else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
    @Override
    public void onClick(View v) {
        // All four fields are read on every click, even eye taps, so the later checks use current
        // trimmed text.
        phone=phone_edittext.getText().toString().trim();
        newpass=newpass_edittext.getText().toString().trim();
        newpass1=newpass1_edittext.getText().toString().trim();
        verificationcode=code_edittext.getText().toString().trim();
        switch (v.getId()){
            case R.id.getcode_textview:
                // Any value other than 60 means a countdown is running, so a second code request
                // is refused.
                if (countSeconds==60){
                    if("".equals(phone)){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "手机号码不能为空", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                        snackbar.show();
                    }else if(!phone.matches(telRegex)){
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "请输入正确的手机号码", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                        snackbar.show();
                    }else {
                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves the link usable.
                        getcode();
                    }
                }else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "不能重复发送验证码", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    snackbar.show();
                }
                break;
            case R.id.confirm_button:
                // The checks run in a fixed order and only the first failure is shown, so the user
                // fixes one problem at a time.
                if("".equals(phone)){
                    Log.e("tag","mobile="+phone);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "手机号码不能为空", Snackbar.LENGTH_SHORT);
                    View view=snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    snackbar.show();
                }else if(!phone.matches(telRegex)){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "请输入正确的手机号码", Snackbar.LENGTH_SHORT);
                    View view=snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    snackbar.show();
                } else if(!newpass.matches(pasRegex)||!newpass1.matches(pasRegex)){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "请输入6-16位的密码", Snackbar.LENGTH_SHORT);
                    View view=snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    snackbar.show();
                }else if(newpass.equals(phone_edittext.getText().subSequence(3, phone_edittext.length()).toString())){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "密码不能设置手机号码后8位", Snackbar.LENGTH_SHORT);
                    View view=snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    snackbar.show();
                } else if(!newpass1.equals(newpass)){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "密码输入不一致", Snackbar.LENGTH_SHORT);
                    View view=snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    snackbar.show();
                } else if(verificationcode.equals("")){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "验证码不能为空", Snackbar.LENGTH_SHORT);
                    View view=snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    snackbar.show();
                } else{
                    // Mode "1" resets by phone number alone; modes "2" and "3" send the stored
                    // user id through forget().
                    if(getIntent().getStringExtra("forgetpass").equals("1")){
                        forgetreal();
                    }else{
                        forget();
                    }
                }
                break;
            case R.id.eye1_imageview:
                // Even counts show the password and odd counts hide it, so the first tap shows it.
                // The shown state sets the visible-password variation alone, without the text
                // class.
                if (eye1Clicks%2==0){
                    eye1_imageview.setImageResource(R.mipmap.eye_open);
                    newpass_edittext.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else {
                    eye1_imageview.setImageResource(R.mipmap.eye_close);
                    newpass_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                eye1Clicks++;
                break;
            case R.id.eye2_imageview:
                // Same show and hide toggle as the first eye icon, applied to the confirmation
                // field.
                if (eye2Clicks%2==0){
                    eye2_imageview.setImageResource(R.mipmap.eye_open);
                    newpass1_edittext.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else {
                    eye2_imageview.setImageResource(R.mipmap.eye_close);
                    newpass1_edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                eye2Clicks++;
                break;
            default:
                break;
        }
    }
    private void startCountBack() {
        // Runs the start on the UI thread because getcode's success callback calls this method;
        // the handler then takes over the timing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first frame shows the full 60; the message sent right after replaces it with
                // 59 straight away.
                getcode_textview.setText(countSeconds + "S");
                mCountHandler.sendEmptyMessage(0);
            }
        });
    }
    private void getcode() {
        // A new non-cancellable loading dialog per request; both callbacks dismiss it before doing
        // anything else.
        shapeLoadingDialog = new ShapeLoadingDialog(ForgetpassActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false); // 设置点击loading对话框其他位置时不取消
        shapeLoadingDialog.show();
        //设置请求网络过期时间
        HttpConfig.TIMEOUT = 8000;//8s
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0; // 缓存过期时间(0不缓存)
        KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();
        SendCodeBean sendCodeBean = new SendCodeBean();
        // Sends the trimmed field text, which onClick has just checked against telRegex.
        sendCodeBean.setPhoneNum(phone_edittext.getText().toString().trim());
        // A fixed user type value is sent with every code request.
        sendCodeBean.setUserType("2");

        //Gson
        final Gson gson = new Gson();
        String jsonParams = gson.toJson(sendCodeBean);

        String app_url = "user/sendCode";

        //添加公共参数
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonParams);
        params.put("userId", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));

        // The full address is the service base URL with the endpoint path appended.
        kjHttp.post(Constant.getServiceUrl().concat(app_url), params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {

                    // A '%' not followed by two hex digits would make URLDecoder throw, so it is
                    // escaped first: "50%off" becomes "50%25off" and decodes back to "50%off".
                    // URLDecoder also turns '+' into a space.
                    String escaped = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");//避码错误
                    String json = URLDecoder.decode(escaped, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
                    // Any other code shows the server's msg text, so the wording comes from the
                    // server.
                    if (backRespondBean.getCode().equals("0000")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "验证码已发送，请注意查收", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ForgetpassActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        // Called here so the resend link is locked only after the server has
                        // accepted the request.
                        startCountBack();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ForgetpassActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Catches both decoding errors and a reply that Gson cannot map, and reports
                    // either one as a network problem.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(ForgetpassActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Transport errors dismiss the dialog and show a generic retry message; the
                // countdown is not started.
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(ForgetpassActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    private void forget() {
        // Submits the reset for the user whose id and token are saved, in modes "2" and "3".
        shapeLoadingDialog = new ShapeLoadingDialog(ForgetpassActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false); // 设置点击loading对话框其他位置时不取消
        shapeLoadingDialog.show();
        //设置请求网络过期时间
        HttpConfig.TIMEOUT = 8000;//8s
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0; // 缓存过期时间(0不缓存)
        KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();
        ReqForgetpassBean reqForgetpassBean = new ReqForgetpassBean();
        // Password type 1 is used here and type 3 in forgetreal(); the id sent with each also
        // differs.
        reqForgetpassBean.setPasswordType(1);
        // Uses the saved user id, not the phone field, to identify the account.
        reqForgetpassBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        reqForgetpassBean.setAuthCode(code_edittext.getText().toString().trim());
        // Reads the confirmation field, which equals newpass_edittext after onClick's checks.
        reqForgetpassBean.setNewPassword(newpass1_edittext.getText().toString().trim());

        //Gson
        final Gson gson = new Gson();
        String jsonParams = gson.toJson(reqForgetpassBean);

        String app_url = "user/setPassword";

        //添加公共参数
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonParams);
        params.put("userId", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));

        kjHttp.post(Constant.getServiceUrl().concat(app_url), params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {

                    String escaped = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");//避码错误
                    String json = URLDecoder.decode(escaped, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        // commit() writes the cleared preferences synchronously, so the login
                        // screen started next finds no saved session.
                        getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit().clear().commit();
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "密码修改成功，请重新登录！", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ForgetpassActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        // Both branches open LoginActivity; mode "3" also raises the static
                        // firstLoginPasswordChanged flag.
                        if (getIntent().getStringExtra("forgetpass").equals("3")) {
                            intent=new Intent(ForgetpassActivity.this,LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            // Set after finish(); the static field keeps its value after this
                            // activity is gone.
                            firstLoginPasswordChanged=true;
                        }else {
                            intent=new Intent(ForgetpassActivity.this,LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    } else if(backRespondBean.getCode().equals("1000")){
                        //帐号出现异常，做登出操作
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ForgetpassActivity.this,
                                R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                        alertDialog.setTitle("温馨提示");
                        alertDialog.setMessage("您的账号在其它地方登录，注意账号安全，请重新登录。");
                        //不可以返回，必须点击按钮
                        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // unBindPushId() builds its request from the saved userId and
                                // accessToken, so it must run before the preferences are cleared;
                                // reversing the two calls would send empty credentials.
                                dialog.dismiss();

                                //清理PushID
                                unBindPushId();

                                //登出
                                getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit().clear().commit();
                                //跳转至登录页面
                                Intent intent = new Intent(ForgetpassActivity.this,LoginActivity.class)
                                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                // NEW_TASK with CLEAR_TASK removes every activity in the task, so
                                // back cannot return to this screen.
                                startActivity(intent);
                                finish();
                            }
                        });

                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }else {
                        // Codes other than "0000" and "1000" show the server's message and keep
                        // the user on this screen.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ForgetpassActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(ForgetpassActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(ForgetpassActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    /**
     * Asks the server to unbind this device's push id by binding an empty one; used only in the
     * logout path of forget().
     */
    private void unBindPushId() {
        //设置请求网络过期时间
        HttpConfig.TIMEOUT = 8000; //8s
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0; // 缓存过期时间(0不缓存)
        KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();

        GoPushIdBean goPushIdBean = new GoPushIdBean();
        goPushIdBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        // An empty push id is sent so the server holds no push target for this user.
        goPushIdBean.setPushId("");

        //Gson
        final Gson gson = new Gson();
        String jsonParams = gson.toJson(goPushIdBean);
        // Logs the JSON body, including the user id, under the LoginActivity tag.
        Log.e("LoginActivity","bind push id params = " + jsonParams);
        String app_url = "user/bindPushId";

        //添加公共参数
        params.put("appkey", Constant.getAppKey());
        params.put("userId", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));
        params.put("params", jsonParams);

        // Runs with no loading dialog, and its result does not affect the flow; the caller clears
        // preferences and navigates without waiting for it.
        kjHttp.post(Constant.getServiceUrl().concat(app_url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.e("SettingActivity", "Bind push t = " + t);
                try {
                    // Uses the same decoding steps as the other replies, but neither outcome
                    // changes anything here and any exception is swallowed.
                    String escaped = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");//避码错误
                    String json = URLDecoder.decode(escaped, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                    } else {
                    }

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }
    private void forgetreal() {
        // Submits the reset in mode "1", identifying the account by the typed phone number.
        shapeLoadingDialog = new ShapeLoadingDialog(ForgetpassActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false); // 设置点击loading对话框其他位置时不取消
        shapeLoadingDialog.show();
        //设置请求网络过期时间
        HttpConfig.TIMEOUT = 8000;//8s
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0; // 缓存过期时间(0不缓存)
        KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();
        ReqForgetpassBean reqForgetpassBean = new ReqForgetpassBean();
        // Password type 3 pairs with the phone number sent as userId below.
        reqForgetpassBean.setPasswordType(3);
        // phone is the trimmed field value that onClick has just checked, so the server receives
        // an 11-digit number as the id.
        reqForgetpassBean.setUserId(phone);
        reqForgetpassBean.setAuthCode(code_edittext.getText().toString().trim());
        reqForgetpassBean.setNewPassword(newpass1_edittext.getText().toString().trim());

        //Gson
        final Gson gson = new Gson();
        String jsonParams = gson.toJson(reqForgetpassBean);

        String app_url = "user/setPassword";

        //添加公共参数
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonParams);
        // The saved userId and accessToken are still sent as form fields, as empty strings when
        // nothing is stored.
        params.put("userId", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));

        kjHttp.post(Constant.getServiceUrl().concat(app_url), params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {

                    String escaped = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");//避码错误
                    String json = URLDecoder.decode(escaped, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        // Clears any saved session after a reset by phone number, just as forget()
                        // does.
                        getSharedPreferences("TUSOUSOU", MODE_PRIVATE).edit().clear().commit();
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "密码修改成功，请重新登录！", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ForgetpassActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        // Unlike forget(), this path never sets firstLoginPasswordChanged and has
                        // no "1000" branch, so that code shows the server's message.
                        intent=new Intent(ForgetpassActivity.this,LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ForgetpassActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(ForgetpassActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_forgetpass), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(ForgetpassActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }
}
