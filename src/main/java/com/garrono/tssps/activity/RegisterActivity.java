/*
 * Runs the registration screen: it validates a phone number, two matching passwords, a
 * verification code and the agreement tick, then calls the server's code-sending and registering
 * endpoints. A single click handler takes in every tap, first reading all the text fields into the
 * string fields and then choosing the action by view id. After a code is sent, a Handler counts
 * down from 60 once per second and blocks a new request until it resets. Both requests use the
 * same pattern: show a loading dialog, post form parameters with the bean as JSON, then repair and
 * URL-decode the reply before parsing it with Gson.
 */
package com.garrono.tssps.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.ReqRegisterBean;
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

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private TextView getcode_textview, protocol_textveiw;
    private Button register_button;
    private EditText phone_edittext, password_edittext, password1_edittext, code_edittext, invitationcode_edittext;
    private ImageView eye1_imageview, eye2_imageview,agree_imageview;
    private Context context;
    /**
     * Snapshots of the trimmed inputs, refreshed at the start of every click, whichever view was
     * tapped.
     */
    private String phone, pass, pass1, verificationcode, invitationcode;
    /**
     * Used with String.matches, so the whole text must fit: 11 digits, a leading 1, then one of 3,
     * 4, 5, 7 or 8. For example, "13912345678" passes and "12912345678" fails.
     */
    private  String telRegex="[1][34578]\\d{9}";
    /**
     * Allows 6 to 16 ASCII letters or digits only, so "abc123" passes and "abc12" (5 characters)
     * or a password with a space or symbol fails.
     */
    private  String pasRegex="^[a-zA-Z0-9]{6,16}$";
    /**
     * The value 60 means no countdown is running, and the get-code branch uses it as its gate; the
     * Handler lowers it and puts it back to 60 at the end.
     */
    private int countSeconds = 60;
    /**
     * Click counts whose parity decides visibility: an even count before the tap shows the
     * password, and an odd count hides it again.
     */
    private int eye1Clicks=0,eye2Clicks=0;
    /**
     * Starts true, so the agreement counts as accepted until the user taps the tick off.
     */
    private boolean isAgree=true;
    /**
     * Replaced by each request and dismissed from that request's callbacks.
     */
    private ShapeLoadingDialog shapeLoadingDialog;

    /**
     * Adds this screen to PublicWay.activityList and keeps itself in context, which startCountBack
     * casts back to an Activity.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        PublicWay.activityList.add(this);
        context = this;
        initToolbar();

        getcode_textview = (TextView) findViewById(R.id.getcode_textview);
        register_button = (Button) findViewById(R.id.register_button);
        protocol_textveiw=(TextView) findViewById(R.id.protocol_textveiw);

        phone_edittext = (EditText) findViewById(R.id.phone_edittext);
        password_edittext = (EditText) findViewById(R.id.password_edittext);
        password1_edittext = (EditText) findViewById(R.id.password1_edittext);
        code_edittext = (EditText) findViewById(R.id.code_edittext);
        invitationcode_edittext=(EditText) findViewById(R.id.invitationcode_edittext);

        eye1_imageview = (ImageView) findViewById(R.id.eye1_imageview);
        eye2_imageview = (ImageView) findViewById(R.id.eye2_imageview);
        agree_imageview=(ImageView) findViewById(R.id.agree_imageview);

        // Every clickable view reports to onClick, which tells them apart by id; an id with no
        // case falls through to default and does nothing.
        getcode_textview.setOnClickListener(this);
        register_button.setOnClickListener(this);
        protocol_textveiw.setOnClickListener(this);
        phone_edittext.setOnClickListener(this);
        eye1_imageview.setOnClickListener(this);
        eye2_imageview.setOnClickListener(this);
        agree_imageview.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running countdown stops with the screen.
        mCountHandler.removeCallbacksAndMessages(null);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        textView.setText("注册");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose android.R.id.home selection onOptionsItemSelected turns into
        // finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Handles the toolbar's up arrow by closing the screen and returning true; any other item goes
     * to the superclass and its result is returned.
     */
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
        // All five fields are read before the switch, so the validation below always sees the
        // current text.
        phone = phone_edittext.getText().toString().trim();
        pass = password_edittext.getText().toString().trim();
        pass1 = password1_edittext.getText().toString().trim();
        verificationcode=code_edittext.getText().toString().trim();
        invitationcode=invitationcode_edittext.getText().toString().trim();

        switch (view.getId()) {
            case R.id.eye1_imageview:
                // setInputType replaces the whole type, so TYPE_CLASS_TEXT has to be combined with
                // each variation. Otherwise the field would lose its text class.
                if (eye1Clicks%2==0)
                {
                    eye1_imageview.setImageResource(R.mipmap.eye_open);
                    password_edittext.setInputType(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else {
                    eye1_imageview.setImageResource(R.mipmap.eye_close);
                    password_edittext.setInputType(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                }
                eye1Clicks++;
                break;
            case R.id.eye2_imageview:
                if (eye2Clicks%2==0) {
                    eye2_imageview.setImageResource(R.mipmap.eye_open);
                    password1_edittext.setInputType(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }else {
                    eye2_imageview.setImageResource(R.mipmap.eye_close);
                    password1_edittext.setInputType(EditorInfo.TYPE_CLASS_TEXT|EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                }
                eye2Clicks++;
                break;
            case R.id.getcode_textview:
                // Only while no countdown runs (countSeconds is 60) is a new code requested;
                // during a countdown the tap just shows a warning.
                if (countSeconds == 60) {
                    if ("".equals(phone)) {
                        Log.e("tag", "mobile=" + phone);
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "手机号码不能为空", Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                        snackbar.show();
                    }else if (!phone.matches(telRegex)) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "请输入正确的手机号码", Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        getcode();
                    }
                } else {

                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "不能重复发送验证码", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    snackbar.show();
                }
                break;
            case R.id.agree_imageview:
                isAgree=!isAgree;
                if (isAgree){
                    agree_imageview.setImageResource(R.mipmap.checkbox_round_light);
                }else {
                    agree_imageview.setImageResource(R.mipmap.checkbox_round_dark);

                }
                break;
            case R.id.protocol_textveiw:
                    // FLAG_ACTIVITY_NEW_TASK is set on an explicit intent that opens the agreement
                    // screen.
                    Intent intent=new Intent();
                    intent.setClass(this,AgreeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                break;
            case R.id.register_button:
                // The checks run in a fixed order and only the first failing one shows its
                // message; register() runs only when every check passes.
                if ("".equals(phone)) {
                    Log.e("tag", "mobile=" + phone);
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "手机号码不能为空", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    snackbar.show();
                }else if (!phone.matches(telRegex)) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "请输入正确的手机号码", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    snackbar.show();
                }else if(!pass.matches(pasRegex)||!pass1.matches(pasRegex)) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "请输入6-16位的密码", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    snackbar.show();
                }else  if (!pass1.equals(pass)) {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "密码输入不一致", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    snackbar.show();
                }else if(verificationcode.equals("")){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "验证码不能为空", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    snackbar.show();
                } else if (!isAgree){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "请勾选用户使用协议", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    snackbar.show();
                }
                else  {
                    register();
                }
                break;
            default:
                break;

        }
    }

    //开启计时器
    private void startCountBack() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getcode_textview.setText(countSeconds + "S");
                // The first message has no delay, so handleMessage right away lowers 60 to 59, and
                // the "60S" text is replaced almost at once.
                mCountHandler.sendEmptyMessage(0);

            }
        });
    }

    /***
     * 启动一个Handler 在Hander中修改时间
     ***/
    private Handler mCountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message lowers the count by one and schedules the next after 1000 ms. From 60
            // the count reaches 0 about 59 seconds later, and the message a second after that
            // resets it to 60, which allows a new request.
            if (countSeconds > 0) {
                --countSeconds;
                getcode_textview.setText(countSeconds + "s后重新获取");
                mCountHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                // Resetting to 60 is what lets the get-code branch in onClick accept a request
                // again.
                countSeconds = 60;
                getcode_textview.setText("重新获取");
            }
        }
    };

    //获取验证码
    private void getcode() {
        // Blocks touches outside the dialog while the code request is running; both callbacks
        // dismiss it.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        // TIMEOUT is a static field, so setting it here changes the 8000 ms timeout for every
        // later HttpConfig, not just this one.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        // A cache time of zero, so each press makes a fresh request rather than reusing an earlier
        // reply.
        config.cacheTime = 0;
        KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();

        SendCodeBean sendCodeBean = new SendCodeBean();
        // Reads the field again rather than the phone snapshot; both hold the same trimmed text
        // that passed the phone check.
        sendCodeBean.setPhoneNum(phone_edittext.getText().toString().trim());
        sendCodeBean.setUserType("2");

        final Gson gson = new Gson();
        String jsonParams = gson.toJson(sendCodeBean);

        String url = "user/sendCode";
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonParams);
        // Stored login values are sent as form fields; with nothing saved, getString returns the
        // empty-string default.
        params.put("loginName", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));
        kjHttp.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // The dialog is dismissed before parsing, so a parse failure still closes it.
                shapeLoadingDialog.dismiss();
                try {
                    // URLDecoder.decode throws on a % not followed by two hex digits, so a lone %
                    // is first escaped. For example, "50%" becomes "50%25" and decodes back to
                    // "50%". Note that decoding also turns '+' into a space.
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String json = URLDecoder.decode(t, "utf-8");

                    BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
                    // Only the code "0000" counts as success; a reply without a code fails with an
                    // exception, which the catch below reports as a network problem.
                    if (backRespondBean.getCode().equals("0000")) {

                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "验证码已发送，请注意查收", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                        snackbar.show();

                        // The countdown starts only after the server accepts the request, so a
                        // failed send leaves countSeconds at 60 and the user can retry at once.
                        startCountBack();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "发送失败，请点击再次发送", Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Any decoding or parsing error ends up here and is shown as a connection
                    // message rather than the server's own text.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Transport failures close the dialog and show a generic message; errorNo and
                // strMsg are only passed to the superclass.
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    //注册
    private void register() {
        // Uses the same request pattern as getcode, with the register endpoint and a registration
        // bean.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();

        ReqRegisterBean reqRegisterBean = new ReqRegisterBean();
        reqRegisterBean.setPhone(phone_edittext.getText().toString().trim());
        reqRegisterBean.setPassWord(password_edittext.getText().toString().trim());
        reqRegisterBean.setAuthCode(code_edittext.getText().toString().trim());
        reqRegisterBean.setInvitationCode(invitationcode_edittext.getText().toString().trim());
        // The user type here is the int 3, while the code request sends the string "2"; the two
        // beans carry different values and types.
        reqRegisterBean.setUserType(3);

        final Gson gson = new Gson();
        String jsonParams = gson.toJson(reqRegisterBean);

        String url = "user/register";
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonParams);
        params.put("loginName", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));
        kjHttp.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String json = URLDecoder.decode(t, "utf-8");

                    BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
                    // On success the message is shown and the screen is closed at once, so the
                    // Snackbar may vanish with the activity.
                    if (backRespondBean.getCode().equals("0000")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "注册成功", Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        finish();
                    } else {
                        // On failure the server's own message is shown, unlike the code request,
                        // which uses a fixed text.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_register), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(RegisterActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }
}
