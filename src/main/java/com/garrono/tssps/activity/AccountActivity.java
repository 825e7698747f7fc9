/*
 * Shows the user's account balance and coin count, and offers three operations on them: cash
 * withdrawal, converting coins into balance, and sending coins to another phone number. Each
 * onResume calls balance(), which posts to account/find and fills the fields balance, sousou,
 * percentage, baozhengjin, tixianbaifenbi and minAmount. The popups read these fields to preview
 * and validate input, so their checks use whatever the last successful query returned. Withdrawal
 * hands the amount and payType to ApplicationForCashActivity, while conversion and sending go
 * through transferAndPresentation, which calls balance() again on success. A server code of 1000
 * from the balance query unbinds the push id, clears the stored preferences and returns to
 * LoginActivity.
 */
package com.garrono.tssps.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.GoPushIdBean;
import com.garrono.tssps.bean.GoTransferAndPresentationBean;
import com.garrono.tssps.bean.GoUserIdBean;
import com.garrono.tssps.bean.RespBalanceBean;
import com.garrono.tssps.utils.CashierInputFilter;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.PublicWay;
import com.garrono.tssps.utils.ShapeLoadingDialog;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Description：账户管理
 */

public class AccountActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity so the logout dialog's inner callback can build the LoginActivity intent
     * without qualifying the outer class.
     */
    private Context context;
    /**
     * Shared by every navigation in this class; each path assigns a fresh Intent before starting
     * an activity.
     */
    private Intent intent;
    /**
     * Only popupWindow_withdraw assigns this field. The transform and send popups declare a local
     * of the same name, so the field always refers to the withdraw popup, which makesure dismisses
     * before leaving.
     */
    private PopupWindow popupWindow_leaveType;
    private TextView withdraw_textview,sscointransform_textview;//我要提现,飕飕币转换,
    private TextView sscoinsend_textview,accountdetail_textview;//飕飕币转让，账户明细
    private TextView sousoucoin_textview, balance_textview;
    private TextView percentage_textview;
    /**
     * Re-bound each time their popup is inflated, so the listeners of the current popup read the
     * views of that popup.
     */
    private EditText et_number_tixian, et_phone_zhuanrang,et_sousou_zhuanrang,et_sousou_tixian;
    /**
     * Created anew on every transferAndPresentation call; both of that request's callbacks dismiss
     * it.
     */
    private ShapeLoadingDialog shapeLoadingDialog;

    /**
     * String.matches needs the whole input to fit: 11 digits, the first is 1 and the second is one
     * of 3, 4, 5, 7 or 8. For example, 13812345678 passes and 12812345678 fails.
     */
    private String telRegex = "[1][34578]\\d{9}";
    /**
     * Reset to 1 whenever the withdraw popup opens and changed by its two icon listeners, then
     * passed unchanged as the payType extra.
     */
    private int payType = 1; // 1 ： 支付宝  2 ： 微信
    /**
     * Filled by balance() and left at 0 until the first successful query, so a popup opened before
     * then validates against zero. percentage is the coin-to-balance rate: balance gained = coins
     * × percentage.
     */
    private double balance = 0, sousou = 0 ,percentage=0;
    /**
     * Lower bound used only by the conversion popup's confirm check, and shown in its message.
     */
    private double minAmount;//提现最低额度
    /**
     * Integer part of the server's bond amount; the withdraw confirm compares shijiyue against it.
     */
    private int baozhengjin;
    /**
     * Fee rate as a fraction, shown multiplied by 100 as a percent, so 0.01 is displayed as 1.0%.
     */
    private double tixianbaifenbi;
    /**
     * Holds the amount parsed when withdraw confirm passes its checks.
     */
    private double withdrawmoney;
    /**
     * Balance left after the withdrawal, as last computed by the withdraw text watcher. Confirm
     * reads it without recomputing, so it reflects the last non-empty entry that passed the
     * watcher's balance check.
     */
    private double shijiyue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the labels and wires the four action views to this class's onClick. The account
        // figures are loaded in onResume rather than here, so they load on first display and again
        // on every return.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        context = this;
        PublicWay.activityList.add(this);
        sousoucoin_textview = (TextView) findViewById(R.id.sousoucoin_textview);
        balance_textview = (TextView) findViewById(R.id.balance_textview);
        withdraw_textview = (TextView) findViewById(R.id.withdraw_textview);
        sscointransform_textview = (TextView) findViewById(R.id.sscointransform_textview);
        sscoinsend_textview = (TextView) findViewById(R.id.sscoinsend_textview);
        percentage_textview = (TextView) findViewById(R.id.percentage_textview);
        accountdetail_textview = (TextView) findViewById(R.id.accountdetail_textview);
        withdraw_textview.setOnClickListener(this);
        sscointransform_textview.setOnClickListener(this);
        sscoinsend_textview.setOnClickListener(this);
        accountdetail_textview.setOnClickListener(this);
        initToolbar();

    }

    @Override
    protected void onResume() {
        // Querying on each resume refreshes the figures after coming back from
        // ApplicationForCashActivity or BillActivity.
        super.onResume();
        balance();
    }

    private void initToolbar(){
        // The toolbar's own title is blanked so that only the toolbar_title view shows text; the
        // up arrow enabled below is handled in onOptionsItemSelected.
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView  toolbar_title = (TextView)findViewById(R.id.toolbar_title);
        toolbar_title.setText("账户管理");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;

        // The up arrow closes this screen. Any other item goes to the superclass, whose result is
        // returned.
        switch(item.getItemId()) {
            case android.R.id.home:  //触发了返回键要做的事情
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);

        }

        return ret;
    }
    @Override
    public void onClick(View view) {
        // The three money actions share one gate on isIdentification from the TUSOUSOU
        // preferences. A value of 4 opens the popup, 2 shows a waiting message, and any other
        // value, including the default 0 when the key is missing, asks the user to complete
        // verification first.
        switch (view.getId()) {
            case R.id.withdraw_textview:
                if(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0)==4) {
                    popupWindow_withdraw();
                }else if(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0)==2){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_account), "实名认证中，请等待。", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }else{
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_account), "请先完成实名认证", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
                break;
            case R.id.sscointransform_textview:
                if(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0)==4) {
                    popupWindow_transform();
                }else if(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0)==2){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_account), "实名认证中，请等待。", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }else{
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_account), "请先完成实名认证", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();

                }
                break;
            case R.id.sscoinsend_textview:
                if(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0)==4) {
                    popupWindow_send();
                }else if(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0)==2){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_account), "实名认证中，请等待。", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }else{
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_account), "请先完成实名认证", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
                break;
            // The account detail view opens BillActivity with no verification check.
            case R.id.accountdetail_textview:
                intent = new Intent(this, BillActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void makesure() {
        // Reached only from the withdraw confirm when shijiyue is below baozhengjin. The dialog
        // warns that the bond will no longer be met, and setCancelable(false) forces a choice of
        // one of the two buttons.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("提现后账户余额小于"+baozhengjin+"元，将失去配送员资格，是否确认提现？");
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Closes both the dialog and the withdraw popup, then starts
                // ApplicationForCashActivity with the same extras as the direct path in the
                // withdraw confirm.
                dialogInterface.dismiss();
                popupWindow_leaveType.dismiss();
                intent = new Intent(AccountActivity.this, ApplicationForCashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The amount is read from the edit field when the positive button is tapped, not
                // from withdrawmoney.
                intent.putExtra("money", et_number_tixian.getText().toString());
                intent.putExtra("payType", payType); // 1 ： 支付宝  2 ： 微信
                startActivity(intent);
            }
        });
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Only the dialog closes, so the withdraw popup stays open and the amount can be
                // edited.
                dialogInterface.dismiss();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    private void popupWindow_transform(){// 飕飕币转换成余额
        // Popup that converts coins into balance.
        final View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_transform, null);
        et_sousou_tixian = (EditText) view.findViewById(R.id.et_sousou);
        // CashierInputFilter keeps its limits in static fields that all three popups share, and
        // the withdraw popup sets other values (Integer.MAX_VALUE and 2 decimals). These are
        // therefore set again here, before the filter is created: at most 999999 with 4 decimals.
        CashierInputFilter.MAX_VALUE = 999999;
        CashierInputFilter.POINTER_LENGTH = 4;
        et_sousou_tixian.setFilters(new InputFilter[]{new CashierInputFilter()});
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        final TextView tv_balance = (TextView) view.findViewById(R.id.tv_balance);

        // A local variable shadows the field, and the listeners below capture it, so this popup
        // never becomes the field makesure dismisses.
        final PopupWindow popupWindow_leaveType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow_leaveType.setAnimationStyle(R.style.AnimationPreview);
        // A background drawable is given together with outside-touchable, so that on the Android
        // versions this support library targets, a touch outside the popup dismisses it.
        popupWindow_leaveType.setBackgroundDrawable(new ColorDrawable());
        popupWindow_leaveType.setOutsideTouchable(true);
        popupWindow_leaveType.setFocusable(true);
        popupWindow_leaveType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_leaveType.showAtLocation((View) findViewById(R.id.activity_account), Gravity.BOTTOM,0,0);
        // The shared dismiss listener restores window opacity, however the popup is closed:
        // cancel, confirm or outside touch.
        popupWindow_leaveType.setOnDismissListener(new poponDismissListener());
        // Dims the activity window to 60% opacity while the popup is shown.
        backgroundAlpha(0.6f);

        et_sousou_tixian.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Live preview. Empty text shows 0.00; otherwise coins × percentage is rounded
                // half-up to two places. For example, 100 coins at 0.35 gives 35.0, because
                // doubleValue drops the trailing zero.
                if(s.toString().equals("")){
                    tv_balance.setText("飕飕币转换成余额：￥0.00");
                }else {
                    BigDecimal bd = new BigDecimal(Double.parseDouble(s.toString())*percentage);
                    tv_balance.setText("飕飕币转换成余额：￥"+bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_leaveType.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order, and the first failing one shows its message: empty,
                // zero, more than sousou, below minAmount. Example with sousou 50 and minAmount
                // 10: 60 reports insufficient coins before the minimum is checked, and 5 reports
                // the minimum.
                if (et_sousou_tixian.getText().toString().equals("")) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_withdraw), "请输入提现飕飕币", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else if (Double.parseDouble((et_sousou_tixian.getText().toString())) == 0) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_withdraw), "提现飕飕币不能为0", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else if (Double.parseDouble((et_sousou_tixian.getText().toString())) > sousou) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_withdraw), "飕飕币不足", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else if (Double.parseDouble((et_sousou_tixian.getText().toString())) < minAmount) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_withdraw), "飕飕币最小提现额为"+minAmount, Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
                else{
                    // Only input that passes all four checks reaches here. The popup closes,
                    // restoring opacity through its dismiss listener, and the request is sent with
                    // turnoverType 2 and an empty phone.
                    popupWindow_leaveType.dismiss();
                    transferAndPresentation(2, et_sousou_tixian.getText().toString(), "");
                }
            }
        });
    }
    private void popupWindow_send(){// 转送
        // Popup that sends coins to another phone number. It is built like the conversion popup,
        // with the same 999999 and 4-decimal coin filter; the phone field has no filter.
        final View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_send, null);
        et_phone_zhuanrang = (EditText) view.findViewById(R.id.et_phone);
        et_sousou_zhuanrang = (EditText) view.findViewById(R.id.et_sousou);
        CashierInputFilter.MAX_VALUE = 999999;
        CashierInputFilter.POINTER_LENGTH = 4;
        et_sousou_zhuanrang.setFilters(new InputFilter[]{new CashierInputFilter()});
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        final PopupWindow popupWindow_leaveType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow_leaveType.setAnimationStyle(R.style.AnimationPreview);
        popupWindow_leaveType.setBackgroundDrawable(new ColorDrawable());
        popupWindow_leaveType.setOutsideTouchable(true);
        popupWindow_leaveType.setFocusable(true);
        popupWindow_leaveType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_leaveType.showAtLocation((View) findViewById(R.id.activity_account), Gravity.BOTTOM,0,0);
        popupWindow_leaveType.setOnDismissListener(new poponDismissListener());
        backgroundAlpha(0.6f);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_leaveType.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: phone format, empty amount, zero, more than sousou. Unlike
                // conversion, there is no minAmount check.
                if (!et_phone_zhuanrang.getText().toString().matches(telRegex)) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_send), "请输入正确的手机号", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else if (et_sousou_zhuanrang.getText().toString().equals("")) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_send), "请输入转让飕飕币", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }else if (Double.parseDouble((et_sousou_zhuanrang.getText().toString())) == 0) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_send), "转让飕飕币不能为0", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else if (Double.parseDouble((et_sousou_zhuanrang.getText().toString())) > sousou) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_send), "飕飕币不足", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else {
                    // Sends turnoverType 1 together with the entered phone.
                    popupWindow_leaveType.dismiss();
                    transferAndPresentation(1, et_sousou_zhuanrang.getText().toString(), et_phone_zhuanrang.getText().toString());
                }
            }
        });
    }
    private void popupWindow_withdraw() {
        // Reset on every opening, so a previous selection does not carry over into a new
        // withdrawal.
        payType = 1;
        final View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_withdraw, null);
        et_number_tixian = (EditText) view.findViewById(R.id.et_number);
        // Money amounts allow two decimals and no practical upper limit. Because these statics are
        // shared, this overrides whatever the coin popups last set.
        CashierInputFilter.MAX_VALUE = Integer.MAX_VALUE; // 最大输入数
        CashierInputFilter.POINTER_LENGTH = 2; // 小数点后的位数
        et_number_tixian.setFilters(new InputFilter[]{new CashierInputFilter()});
        final ImageView iv_alipay = (ImageView) view.findViewById(R.id.iv_alipay);
        final ImageView iv_wechart = (ImageView) view.findViewById(R.id.iv_wechart);



        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        TextView zhuyi_textview = (TextView) view.findViewById(R.id.zhuyi_textview);
        TextView tixianbaifenbi_textview = (TextView) view.findViewById(R.id.tixianbaifenbi_textview);
        final TextView yue_textview = (TextView) view.findViewById(R.id.yue_textview);
        final TextView shouxufei_textview = (TextView) view.findViewById(R.id.shouxufei_textview);
        // Assigned to the field, not a local, so makesure can dismiss this popup after its dialog
        // is confirmed.
        popupWindow_leaveType = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow_leaveType.setAnimationStyle(R.style.AnimationPreview);
        popupWindow_leaveType.setBackgroundDrawable(new ColorDrawable());
        popupWindow_leaveType.setOutsideTouchable(true);
        popupWindow_leaveType.setFocusable(true);
        popupWindow_leaveType.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow_leaveType.showAtLocation((View) findViewById(R.id.activity_account), Gravity.BOTTOM, 0, 0);
        popupWindow_leaveType.setOnDismissListener(new poponDismissListener());
        backgroundAlpha(0.6f);

        // 根据余额判断状态
        yue_textview.setText("提现后余额：￥"+balance);
        // Fills the bond warning with baozhengjin, and the fee label with tixianbaifenbi converted
        // to a percent.
        zhuyi_textview.setText("注意：配送员账户需预留"+baozhengjin+"元保证金，如强制提现后金额低于"+baozhengjin+"元，将取消配送员资格。");
        tixianbaifenbi_textview.setText("提现手续费百分比："+(tixianbaifenbi*100)+"%");
        et_number_tixian.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Decides who pays the fee. fee = amount × tixianbaifenbi, and its coin equivalent
                // is fee / percentage. If that fits in sousou, the fee is charged in coins and
                // only the amount must fit the balance; otherwise the fee is added to the amount.
                // When percentage is 0, the division gives Infinity or NaN, the comparison is
                // false, and the balance branch is taken.
                if (s.toString().equals("")) {
                    yue_textview.setText("提现后余额：￥"+balance);
                }else if (((Double.parseDouble(s.toString()) * tixianbaifenbi)/percentage) <= sousou) {
                    Log.e("手续费扣飕飕币","手续费扣飕飕币");
                    // 手续费扣飕飕币
                    if (Double.parseDouble(String.valueOf(s)) > balance) {

                        // Removing the last character with setText fires this watcher again with
                        // the shorter text, so trimming repeats until the value fits. The cursor
                        // is then moved to the end. Example: balance 50, typing 501 leaves 50.
                        et_number_tixian.setFilters(new InputFilter[]{new CashierInputFilter()});
                        et_number_tixian.setText(String.valueOf(s).subSequence(0, String.valueOf(s).length() - 1));
                        et_number_tixian.setSelection(et_number_tixian.getText().toString().length());
                        Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_withdraw), "余额不足", Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        // Example: balance 500 and amount 200 give shijiyue 300, because the fee
                        // comes out of the coins.
                        shijiyue = balance - Double.parseDouble(s.toString());
                        BigDecimal bdyue = new BigDecimal(shijiyue);
                        BigDecimal bd = new BigDecimal(Double.parseDouble(s.toString())*tixianbaifenbi);
                        BigDecimal bdsousou = new BigDecimal((Double.parseDouble(s.toString())*tixianbaifenbi)/percentage);
                        yue_textview.setText("提现后余额：￥" + bdyue.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());
                    }

                } else {
                    Log.e("手续费扣余额","手续费扣余额");
                    // Balance-fee branch: amount plus fee must not exceed balance. Example:
                    // balance 500, rate 0.01, typing 496 gives 496 + 4.96 = 500.96, so the text is
                    // trimmed to 49. Then 49 + 0.49 fits, and shijiyue = 500 − 49 − 0.49 = 450.51.
                    if(Double.parseDouble(String.valueOf(s))+Double.parseDouble(s.toString())*tixianbaifenbi > balance) {
                        et_number_tixian.setFilters(new InputFilter[]{new CashierInputFilter()});
                        et_number_tixian.setText(String.valueOf(s).subSequence(0, String.valueOf(s).length() - 1));
                        et_number_tixian.setSelection(et_number_tixian.getText().toString().length());
                        Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_withdraw), "余额不足", Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                        snackbar.show();

                    }else{
                        // Both the amount and the fee leave the balance in this branch; the result
                        // is what the confirm compares against the bond.
                        shijiyue = balance - Double.parseDouble(s.toString())-(Double.parseDouble(s.toString())*tixianbaifenbi);
                        BigDecimal bdyue = new BigDecimal(shijiyue);
                        BigDecimal bd = new BigDecimal(Double.parseDouble(s.toString())*tixianbaifenbi);
                        BigDecimal bdsousou = new BigDecimal((Double.parseDouble(s.toString())*tixianbaifenbi)/percentage);
                        yue_textview.setText("提现后余额：￥"+bdyue.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue());


                    }
                }
            }
        });
        // The two icons act as a radio pair: each sets payType and swaps the light and dark
        // checkbox images.
        iv_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 1;
                iv_alipay.setImageResource(R.mipmap.checkbox_round_light);
                iv_wechart.setImageResource(R.mipmap.checkbox_round_dark);
            }
        });
        iv_wechart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payType = 2;
                iv_wechart.setImageResource(R.mipmap.checkbox_round_light);
                iv_alipay.setImageResource(R.mipmap.checkbox_round_dark);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow_leaveType.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm checks in order: empty, zero, amount above balance. The fee is not added
                // here; the watcher has already trimmed entries whose fee would not fit.
                if (et_number_tixian.getText().toString().equals("")) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_withdraw), "请输入提现金额", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else if (Double.parseDouble(et_number_tixian.getText().toString()) == 0) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_withdraw), "提现金额不能为0", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else if (Double.parseDouble((et_number_tixian.getText().toString())) > balance) {
                    Snackbar snackbar = Snackbar.make(view.findViewById(R.id.popupwindow_withdraw), "余额不足", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                } else {
                    withdrawmoney=Double.parseDouble(et_number_tixian.getText().toString());
                    // Example: with baozhengjin 300, shijiyue 298 opens the confirmation dialog,
                    // while 300 or more goes straight to ApplicationForCashActivity with the money
                    // and payType extras.
                    if(shijiyue<baozhengjin){
                        makesure();
                    }else {
                        popupWindow_leaveType.dismiss();
                        intent = new Intent(AccountActivity.this, ApplicationForCashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("money", et_number_tixian.getText().toString());
                        intent.putExtra("payType", payType); // 1 ： 支付宝  2 ： 微信
                        startActivity(intent);
                    }
                }
            }
        });

    }

    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window: 0.6 while a popup is shown, 1 again when
        // it is dismissed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 查询账户余额
     */
    private void balance() {
        // HttpConfig.TIMEOUT is static, so it is set before each request in this class. cacheTime
        // 0 on the new config makes every call reach the network instead of replaying a cached
        // reply.
        org.kymjs.kjframe.http.HttpConfig.TIMEOUT = 8000;
        org.kymjs.kjframe.http.HttpConfig config = new org.kymjs.kjframe.http.HttpConfig();
        config.cacheTime = 0; //设置缓存时间
        final KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        // The userId from preferences goes both into the JSON params and as a separate form field;
        // a missing key yields an empty string.
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        final Gson gson = new Gson();
        String jsonParams = gson.toJson(goUserIdBean);
        System.out.println("余额查询接口----输入值：" + jsonParams);
        final String url = "account/find";
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonParams);
        params.put("userId", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("accessToken", ""));

        System.out.println("余额查询接口----地址：" + Constant.getServiceUrl().concat(url));
        // Posts appkey, the JSON params, userId and accessToken; the callbacks run the UI updates
        // below.
        kjHttp.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    System.out.println("余额查询接口----返回值：" + t);
                    // Any % not followed by two hex digits becomes %25 before decoding, so
                    // URLDecoder does not throw on a stray percent sign. For example, 50%off
                    // becomes 50%25off and decodes back to 50%off.
                    t = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    // 0000 is success, 1000 means the account logged in elsewhere, and any other
                    // code shows the server's message.
                    if (backRespondBean.getCode().equals("0000")) {
                        // 用户信息
                        System.out.println("余额查询接口----成功：" + backRespondBean.getMsg());

                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            // 账号信息
                            RespBalanceBean respBalanceBean = gson.fromJson(jsonObject.getString("data"), RespBalanceBean.class);
                            // Fields are assigned one after another. If a conversion fails midway,
                            // the outer catch shows the network message, fields already assigned
                            // keep their new values and the rest keep their old ones.
                            balance = Double.parseDouble(respBalanceBean.getBalance());
                            System.out.print("balance========"+balance);
                            sousou = Double.parseDouble(respBalanceBean.getSsMoney());
                            percentage=respBalanceBean.getPercentage();
                            // Keeps the digits before the first dot, so 300.00 becomes 300. Text
                            // with no dot gives indexOf -1, substring throws, and the outer catch
                            // handles it.
                            baozhengjin=Integer.parseInt(respBalanceBean.getBondMoney().substring(0,respBalanceBean.getBondMoney().indexOf(".")));
                            tixianbaifenbi= Double.parseDouble(respBalanceBean.getPercent());
                            // Labels show the doubles' default text, so 12.5 is displayed as 12.5
                            // and 100 as 100.0.
                            sousoucoin_textview.setText("" + sousou);
                            balance_textview.setText("￥" + balance);
                            percentage_textview.setText("当前汇率："+percentage);
                            // Parsed after the labels are set, so a failure here leaves the labels
                            // updated but minAmount unchanged.
                            minAmount=Double.parseDouble(respBalanceBean.getMinAmount());
                            System.out.print("minAmount========"+minAmount);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (backRespondBean.getCode().equals("1000")) {
                        // 异地登录
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(AccountActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                        alertDialog.setTitle("温馨提示");
                        alertDialog.setMessage("您的账号在其它地方登录，注意账号安全，请重新登录。");
                        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // unBindPushId reads userId and accessToken from preferences while
                                // building its request, so it must run before clear() wipes them.
                                // CLEAR_TASK with NEW_TASK then leaves LoginActivity as the only
                                // activity in a fresh task.
                                dialogInterface.dismiss();
                                unBindPushId();
                                getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).edit().clear().commit();
                                intent = new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                    else {
                        // Any other code shows the server's own message in the snackbar.
                        System.out.println("余额查询接口----失败：" + backRespondBean.getMsg());
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_account), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Covers decoding, JSON parsing and number conversion errors; they all show
                    // the same network message.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_account), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Transport-level failure: the figures keep their previous values.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_account), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });

    }


    /**
     * 解除绑定
     */
    private void unBindPushId() {

        // Sends an empty push id to user/bindPushId for the current user. The response is decoded
        // and parsed, but nothing acts on its result and exceptions are swallowed, so the logout
        // flow continues whatever the server answers.
        org.kymjs.kjframe.http.HttpConfig.TIMEOUT = 8000;
        org.kymjs.kjframe.http.HttpConfig config = new org.kymjs.kjframe.http.HttpConfig();
        config.cacheTime = 0; //设置缓存时间
        final KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoPushIdBean goPushIdBean = new GoPushIdBean();
        goPushIdBean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        goPushIdBean.setPushId("");
        final Gson gson = new Gson();
        String jsonParams = gson.toJson(goPushIdBean);
        Log.e("LoginActivity", "bind push id params = " + jsonParams);
        final String url = "user/bindPushId";
        params.put("appkey", Constant.getAppKey());
        params.put("userId", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("accessToken", ""));
        params.put("params", jsonParams);
        kjHttp.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.e("SettingActivity", "Bind push t = " + t);
                try {
                    t = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        //修改成功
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

    private void transferAndPresentation(final int turnoverType, final String ssTurnoverCount, final String phone){
        // Shared by coin sending (turnoverType 1, with phone) and coin conversion (turnoverType 2,
        // empty phone); userType is always 3. The loading dialog is shown before the request, and
        // the first step of each callback dismisses it.
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        org.kymjs.kjframe.http.HttpConfig.TIMEOUT = 8000;
        org.kymjs.kjframe.http.HttpConfig config = new org.kymjs.kjframe.http.HttpConfig();
        config.cacheTime = 0; //设置缓存时间
        final KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoTransferAndPresentationBean goTransferAndPresentationBean=new GoTransferAndPresentationBean();
        // Unlike balance(), the userId travels only inside the JSON params, with no separate
        // userId form field.
        goTransferAndPresentationBean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        goTransferAndPresentationBean.setTurnoverType(turnoverType);
        goTransferAndPresentationBean.setSsTurnoverCount(ssTurnoverCount);
        goTransferAndPresentationBean.setPhone(phone);
        goTransferAndPresentationBean.setUserType(3);
        final Gson gson = new Gson();
        String jsonParams = gson.toJson(goTransferAndPresentationBean);
        // The leading slash is kept as written and concatenated straight onto the service URL.
        final String url = "/user/ssWithdrawals";
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonParams);
        params.put("accessToken", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("accessToken", ""));
        kjHttp.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    t = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    // On success, the server's message is shown and balance() runs again, so the
                    // coin count, balance and rate reflect the operation.
                    if (backRespondBean.getCode().equals("0000")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_account), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        balance();
                    } else {
                        // Non-success codes, including 1000, only show the server's message here;
                        // the logout flow exists only in balance().
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_account), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_account), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_account), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(AccountActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }
    /**
     * Shared by all three popups, so any way of dismissing them brings the dimmed activity window
     * back to full opacity.
     */
    public class poponDismissListener implements PopupWindow.OnDismissListener{
        //设置popupwindow取消的监听器
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);//在dismiss中恢复透明度
        }
    }
}
