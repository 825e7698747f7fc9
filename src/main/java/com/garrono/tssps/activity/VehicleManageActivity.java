/*
 * Shows the signed-in user's registered vehicles and lets them open the edit screen for a vehicle
 * or delete one. checkOwnVehicleState posts a request with the stored user id and access token,
 * decodes the reply and hands the vehicle list to makeVehicle, which rebuilds one
 * ItemVehicleManageView row per vehicle. Each row's remove option goes through
 * showRemoveConfirmDialog to deleteVehicle, which reloads the list after the server reports
 * success. A broadcast receiver, registered in onCreate and released in onDestroy, reloads the
 * list whenever the add-or-modify action arrives. onCreate must call initView before initData,
 * because the reply handler writes into ll_container.
 */
package com.garrono.tssps.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.BackVehicleManagerBean;
import com.garrono.tssps.bean.GoUserIdBean;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.ShapeLoadingDialog;
import com.garrono.tssps.utils.Single;
import com.garrono.tssps.view.ItemVehicleManageView;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * Implements View.OnClickListener so the empty-state image and the toolbar description icon share
 * one onClick, which tells them apart by view id.
 */
public class VehicleManageActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_container;
    /**
     * Clicking it opens VehicleAddedActivity through onClick.
     */
    private ImageView iv_empty;//没有交通工具时显示该控件

    /**
     * The receiver compares the incoming action with this exact string, so a sender must use the
     * same value for the reload to happen.
     */
    public static final String BROADCAST_VEHICLE_ADD_OR_MODIFY_OK = "com.ss.vehicle_add_or_modify_ok";//修改或添加交通工具成功后的广播

    /**
     * It reloads the list even while another screen is on top, because it stays registered until
     * onDestroy rather than only while visible.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BROADCAST_VEHICLE_ADD_OR_MODIFY_OK.equals(intent.getAction())) {
                checkOwnVehicleState();//刷新数据
            }
        }
    };
    /**
     * Replaced by a new dialog on every checkOwnVehicleState call; the reply callbacks dismiss
     * whichever dialog this field holds at that moment.
     */
    private ShapeLoadingDialog shapeLoadingDialog;//加载中
    /**
     * Holds the list from the latest successful load; each load replaces it rather than merging.
     */
    private List<BackVehicleManagerBean.BackAllVehicleListBean> allVehicleListBeanList;//所有交通工具列表

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call, otherwise the lookups in initToolbar and initView
        // return null.
        setContentView(R.layout.activity_vehicle_manage);

        //注册一个广播监听器,监听交通工具的变化情况
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_VEHICLE_ADD_OR_MODIFY_OK);
        // Paired with unregisterReceiver in onDestroy; dropping either side leaks the receiver or
        // stops reloads after edits.
        registerReceiver(receiver, intentFilter);
        //初始化toolbar、view和数据
        initToolbar();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解开广播
        unregisterReceiver(receiver);
    }

    private void initView() {
        iv_empty = (ImageView) findViewById(R.id.iv_empty);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        iv_empty.setOnClickListener(this);
    }

    private void initData() {
        checkOwnVehicleState();//检查数据状态
    }

    /**
     * Shows a non-dismissable loading dialog, then posts appkey, userId, accessToken and a JSON
     * "params" body holding only the user id. A missing stored value is sent as an empty string.
     */
    public void checkOwnVehicleState() {
        //dialog
        shapeLoadingDialog = new ShapeLoadingDialog(VehicleManageActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpParams httpParams = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        SharedPreferences mShareds = getSharedPreferences("TUSOUSOU", Activity.MODE_PRIVATE);
        String userID = mShareds.getString("userId", "");
        final Gson gson = new Gson();
        goUserIdBean.setUserId(userID);
        String userIdJson = gson.toJson(goUserIdBean);

        String cmd = "distools/getRegisterToolsInfo";
        httpParams.put("appkey", Constant.getAppKey());
        httpParams.put("userId", mShareds.getString("userId", ""));
        httpParams.put("accessToken", mShareds.getString("accessToken", ""));
        httpParams.put("params", userIdJson);

        // The callbacks run after the request finishes, so every branch dismisses the loading
        // dialog, whether the call succeeds, throws or fails.
        Single.getInstance().post(Constant.getServiceUrl() + cmd, httpParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    System.out.println("交通工具----返回值：" + t);
                    // Any "%" not followed by two hex digits is escaped to "%25" first, so
                    // URLDecoder does not throw on it. For example "50%off" becomes "50%25off" and
                    // then decodes back to "50%off". URLDecoder also turns every "+" into a space.
                    String decodeString = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    // The reply is parsed for its code and message first. The vehicle payload is
                    // pulled out later from the same decoded text.
                    BackRespondBean backRespondBean = gson.fromJson(decodeString, BackRespondBean.class);

                    // Only the code "0000" counts as success. Any other code shows the server's
                    // own message and leaves the current rows unchanged.
                    if ("0000".equals(backRespondBean.getCode())) {
                        System.out.println("交通工具管理页面接口----成功：" + backRespondBean.getMsg());

                        JSONObject jsonObject = new JSONObject(decodeString);
                        // getString throws if the reply has no "data" field. That exception, and
                        // any thrown while building rows in makeVehicle, lands in the catch below.
                        BackVehicleManagerBean mbackVehicleManagerBean = gson.fromJson(jsonObject.getString("data"), BackVehicleManagerBean.class);
                        allVehicleListBeanList = mbackVehicleManagerBean.getdTA();
                        //交通工具
                        makeVehicle(allVehicleListBeanList);
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.id_vehiclemanager), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(VehicleManageActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    shapeLoadingDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.id_vehiclemanager), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(VehicleManageActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();

                //网络请求失败
                Snackbar snackbar = Snackbar.make(findViewById(R.id.id_vehiclemanager), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(VehicleManageActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    //动态生成交通工具
    private void makeVehicle(final List<BackVehicleManagerBean.BackAllVehicleListBean> allVehicleListBeanList) {
        // An empty list only hides the container. Old rows are not removed, but they are not
        // visible either.
        if (allVehicleListBeanList.size() == 0) {
            ll_container.setVisibility(View.GONE);
        } else {
            ll_container.setVisibility(View.VISIBLE);
            // Clearing before adding keeps a reload from appending a second copy of every row.
            ll_container.removeAllViews();

            for (int i = 0; i < allVehicleListBeanList.size(); i++) {

                // A final copy of the index, so the listeners created in this pass can read the
                // matching element when they are clicked later.
                final int j = i;

                final ItemVehicleManageView mItemVehicleManageView = new ItemVehicleManageView(this);
                mItemVehicleManageView.setVehicleName(allVehicleListBeanList.get(j).getToolsName());
                mItemVehicleManageView.setReason(allVehicleListBeanList.get(j).getAuditingResult());
                mItemVehicleManageView.setVehicleIcon(allVehicleListBeanList.get(j).getToolsPic());

                //设置交通工具的审核状态和是否能修改  2->isvalid==2已下线 3.审核状态：1 审核中 2 审核通过 3未通过
                if ("2".equals(allVehicleListBeanList.get(j).getIsValid())) {
                    mItemVehicleManageView.setStatus("已下线");
                    mItemVehicleManageView.setOptionEnable(false);

                } else {
                    // The raw state code is set first and then replaced by a label in every branch
                    // below. Only state "1" disables the options; "2", "3" and any unknown code
                    // leave them enabled.
                    mItemVehicleManageView.setStatus(allVehicleListBeanList.get(j).getAuditingState());
                    if (allVehicleListBeanList.get(j).getAuditingState().equals("1")) {
                        mItemVehicleManageView.setStatus("审核中");
                        mItemVehicleManageView.setOptionEnable(false);
                    } else if (allVehicleListBeanList.get(j).getAuditingState().equals("2")) {
                        mItemVehicleManageView.setStatus("审核通过");
                        mItemVehicleManageView.setOptionEnable(true);
                    } else if (allVehicleListBeanList.get(j).getAuditingState().equals("3")) {
                        mItemVehicleManageView.setStatus("审核未通过");
                        mItemVehicleManageView.setOptionEnable(true);
                    } else {
                        mItemVehicleManageView.setStatus("未知状态");
                        mItemVehicleManageView.setOptionEnable(true);
                    }
                }
                // The listener reads from the list passed into this call. The next load replaces
                // the field, but this loop also rebuilds every row, so the rows and their list
                // stay matched.
                mItemVehicleManageView.setOnOptionClickListener(new ItemVehicleManageView.OnOptionClickListener() {
                    @Override
                    public void onModifyClick() {
                        Intent modifyIntent = new Intent(VehicleManageActivity.this, VehicleModifyActivity.class);
                        // The "toolsId" extra carries getDisToolsId, while the record's getId goes
                        // separately under "id".
                        modifyIntent.putExtra("toolsId", allVehicleListBeanList.get(j).getDisToolsId());
                        modifyIntent.putExtra("toolsName", allVehicleListBeanList.get(j).getToolsName());
                        modifyIntent.putExtra("toolsPic", allVehicleListBeanList.get(j).getToolsPic());
                        modifyIntent.putExtra("drivLicencePic1", allVehicleListBeanList.get(j).getDrivLicencePic1());
                        modifyIntent.putExtra("drivLicencePic2", allVehicleListBeanList.get(j).getDrivLicencePic2());
                        modifyIntent.putExtra("traveLicencePic", allVehicleListBeanList.get(j).getTraveLicencePic());
                        modifyIntent.putExtra("userCarPic", allVehicleListBeanList.get(j).getUserCarPic());
                        modifyIntent.putExtra("id", allVehicleListBeanList.get(j).getId());
                        modifyIntent.putExtra("disMoneyId", allVehicleListBeanList.get(j).getDisMoneyId());


                        // This screen refreshes afterwards only if the
                        // BROADCAST_VEHICLE_ADD_OR_MODIFY_OK broadcast is received.
                        VehicleManageActivity.this.startActivity(modifyIntent);
                    }

                    @Override
                    public void onRemoveClick() {
                        // Passes the record's getId, not getDisToolsId. deleteVehicle sends this
                        // value as toolsId.
                        showRemoveConfirmDialog(allVehicleListBeanList.get(j).getId());
                    }
                });


                ll_container.addView(mItemVehicleManageView);
            }


        }
    }

    //初始化toolbar，并设置title
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The framework title is blanked so that only the custom toolbar_title TextView shows the
        // heading.
        toolbar.setTitle("");
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        ImageView iv_desc = (ImageView) findViewById(R.id.iv_desc);
        toolbarTitle.setText("交通工具管理");
        iv_desc.setVisibility(View.VISIBLE);
        iv_desc.setOnClickListener(this);
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        // The up arrow this enables arrives as android.R.id.home in onOptionsItemSelected, which
        // finishes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //home键设置
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the home item it handled itself. Every other item goes to the
        // superclass, which decides the result.
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }
        return returnValue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_empty:
                Intent intent = new Intent(VehicleManageActivity.this, VehicleAddedActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_desc:
                showVehicleDescDialog();
                break;
            default:
                break;
        }
    }

    /**
     * A closable dialog with static guidance text, opened from the toolbar description icon.
     */
    private void showVehicleDescDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String msg = "1.每种交通工具只能添加一次，需要等待管理员审核。\n"
                + "2.每次修改后也需要等待管理员审核。\n"
                + "3.审核通过后才能正常开工接单。\n"
                + "4.添加多个交通工具后可自行切换，查看相对应订单类型。";
        builder.setTitle("添加交通工具说明").setMessage(msg).setCancelable(true)
                .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.create().dismiss();
                    }
                });

        builder.create().show();
    }

    //点击删除并弹出dialog
    private void showRemoveConfirmDialog(final String toolsId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must press cancel or delete; tapping outside or pressing
        // back does not close it.
        builder.setTitle("确认要删除此交通工具信息吗？")
                .setMessage("")
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.create().dismiss();
                    }
                })
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete request is only sent from this positive button, so nothing is
                        // removed without confirmation.
                        deleteVehicle(toolsId);
                    }
                });

        builder.create().show();
    }

    //开始删除交通工具操作，接口调用
    private void deleteVehicle(final String toolsId) {
        HttpParams httpParams = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        SharedPreferences mShareds = getSharedPreferences("TUSOUSOU", Activity.MODE_PRIVATE);
        String userID = mShareds.getString("userId", "");
        final Gson gson = new Gson();
        goUserIdBean.setUserId(userID);
        goUserIdBean.setToolsId(toolsId);

        String userIdJson = gson.toJson(goUserIdBean);
        String cmd = "distools/delTools";
        httpParams.put("appkey", Constant.getAppKey());
        httpParams.put("userId", mShareds.getString("userId", ""));
        httpParams.put("accessToken", mShareds.getString("accessToken", ""));
        httpParams.put("params", userIdJson);

        Single.getInstance().post(Constant.getServiceUrl() + cmd, httpParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    System.out.println("交通工具----返回值：" + t);
                    // Uses the same escape-then-decode step as the load request, so a lone "%" in
                    // the reply does not throw.
                    String decodeString = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(decodeString, BackRespondBean.class);

                    if ("0000".equals(backRespondBean.getCode())) {
                        System.out.println("交通工具接口----成功：" + backRespondBean.getMsg());
                        Snackbar snackbarok = Snackbar.make(findViewById(R.id.id_vehiclemanager), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbarok.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(VehicleManageActivity.this, R.color.snackbarcolor));
                        snackbarok.show();
                        // Reloads the whole list from the server instead of removing the row
                        // locally, so the rows show what the server now holds.
                        checkOwnVehicleState();
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.id_vehiclemanager), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(VehicleManageActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.id_vehiclemanager), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(VehicleManageActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                //网络请求失败
                Snackbar snackbar = Snackbar.make(findViewById(R.id.id_vehiclemanager), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(VehicleManageActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }
}
