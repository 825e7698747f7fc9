/*
 * Shows a courier's orders in three tabs (available, awaiting pickup, in delivery), loaded page by
 * page from the delivery/mainIndex endpoint. Tab clicks, the sort radio group, the swipe-refresh
 * gesture, the list's load-more footer and a vehicle-changed broadcast all set the shared fields
 * orderState, sortType and pageNo and then call homepage. homepage posts those fields and either
 * replaces or appends the adapter's rows. Tabs switch only when the stored verification status is
 * 4; other statuses open city selection or show a message. A reply code of 1000 unbinds the push
 * id, clears preferences and returns to login.
 */
package com.garrono.tssps.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.activity.CityListActivity;
import com.garrono.tssps.activity.LoginActivity;
import com.garrono.tssps.activity.MainActivity;
import com.garrono.tssps.activity.OrderdetailsActivity;
import com.garrono.tssps.activity.VehicleManageActivity;
import com.garrono.tssps.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.GoPushIdBean;
import com.garrono.tssps.bean.ReqHomeBean;
import com.garrono.tssps.bean.RespHomeBean;
import com.garrono.tssps.utils.CommonUtil;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.PublicWay;
import com.garrono.tssps.utils.Single;
import com.garrono.tssps.view.XListView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class OrderFragment extends BaseFragemnt implements View.OnClickListener {

    /**
     * Inflated in onCreateView; every findViewById and every Snackbar anchor in this class goes
     * through it, so it must exist before initView or homepage run.
     */
    private View rootView;
    /**
     * Assigned in onCreateView and again in initView from the same id, so both lookups refer to
     * the same widget.
     */
    private XListView order_listview;
    private TextView message_textview;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    /**
     * Reassigned in initView, so the adapter that homepage updates is the one wrapped in the
     * animation adapter, not the one first set in onCreateView.
     */
    private OAdapter oAdapter;
    /**
     * Starts as the list handed to both adapters; each successful reply points this field at the
     * fetched page, which is then passed to replaceList or addList.
     */
    private List<RespHomeBean.IsOrderListBean> orderList = new ArrayList<>();
    /**
     * 1-based page index sent with each request; every full reload resets it to 1 and only
     * load-more increments it.
     */
    private int pageNo = 1;
    /**
     * Sent as the page size; the server's echoed pageNo times pageSize decides when load-more is
     * switched off.
     */
    private int pageSize = 10;
    private String orderState = "1";//1：可接订单、2待取任务、3配送中
    private String sortType = "1";// 1：时间、2：距离
    /**
     * Each tab has a clickable container, icon, label and underline; onClick highlights one set
     * and dims the other two.
     */
    private LinearLayout ll_available;
    private LinearLayout ll_wait_pick;
    private LinearLayout ll_sending;
    private ImageView iv_available;
    private ImageView iv_wait_pick;
    private ImageView iv_sending;
    private TextView tv_available;
    private TextView tv_wait_pick;
    private TextView tv_sending;
    private View line_available;
    private View line_wait_pick;
    private View line_sending;
    /**
     * Sort choice between time and distance, visible only while the available tab is selected.
     */
    private RadioGroup rg_sort;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_order, null);
        // Adds the host activity to the shared PublicWay list each time this view is created.
        PublicWay.activityList.add(getActivity());
        order_listview = (XListView) rootView.findViewById(R.id.order_listview);
        message_textview = (TextView) rootView.findViewById(R.id.message_textview);
        ll_available = (LinearLayout) rootView.findViewById(R.id.ll_available);
        ll_wait_pick = (LinearLayout) rootView.findViewById(R.id.ll_wait_pick);
        ll_sending = (LinearLayout) rootView.findViewById(R.id.ll_sending);
        iv_available = (ImageView) rootView.findViewById(R.id.iv_available);
        iv_wait_pick = (ImageView) rootView.findViewById(R.id.iv_wait_pick);
        iv_sending = (ImageView) rootView.findViewById(R.id.iv_sending);
        tv_available = (TextView) rootView.findViewById(R.id.tv_available);
        tv_wait_pick = (TextView) rootView.findViewById(R.id.tv_wait_pick);
        tv_sending = (TextView) rootView.findViewById(R.id.tv_sending);
        line_available = rootView.findViewById(R.id.line_available);
        line_wait_pick = rootView.findViewById(R.id.line_wait_pick);
        line_sending = rootView.findViewById(R.id.line_sending);
        rg_sort = (RadioGroup) rootView.findViewById(R.id.rg_sort);
        // Both sort buttons also force orderState back to 1, because the sort group is only shown
        // on the available tab.
        rg_sort.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_time:
                        sortType = "1";
                        orderState = "1";
                        pageNo = 1;

                        // Reloads from page 1 replacing all rows, then jumps to the top and
                        // re-enables load-more, which a previous last page may have turned off.
                        homepage(false);
                        order_listview.setSelection(0);
                        order_listview.setPullLoadEnable(true);
                        mSwipeRefreshWidget.setRefreshing(true);
                        break;
                    case R.id.rb_distance:
                        sortType = "2";
                        orderState = "1";
                        pageNo = 1;

                        homepage(false);
                        order_listview.setSelection(0);
                        order_listview.setPullLoadEnable(true);
                        mSwipeRefreshWidget.setRefreshing(true);
                        break;
                }
            }
        });

        ll_available.setOnClickListener(this);
        ll_wait_pick.setOnClickListener(this);
        ll_sending.setOnClickListener(this);
        // This adapter is replaced by initView at the end of this method, before any data arrives.
        oAdapter = new OAdapter(getActivity(), orderList);
        order_listview.setAdapter(oAdapter);
        order_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A null or empty static vehicle list on MainActivity blocks opening the details
                // screen and offers the vehicle guide dialog instead.
                if (MainActivity.mVehicleList != null) {
                    if (MainActivity.mVehicleList.size() < 1) {
                        showVehicleGuideDialog();
                    } else {
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The row object is taken from the list view rather than from the
                        // orderList field, so it matches the row the adapter is currently showing.
                        intent.putExtra("orderId", ((RespHomeBean.IsOrderListBean) adapterView.getItemAtPosition(position)).getId());
                        intent.setClass(getActivity(), OrderdetailsActivity.class);
                        // The stored location and the current tab state travel with the order id
                        // as extras.
                        intent.putExtra("latitude", MainActivity.latitude);
                        intent.putExtra("longitude", MainActivity.longitude);
                        intent.putExtra("orderState", orderState);
                        OrderFragment.this.startActivity(intent);
                    }
                } else {
                    showVehicleGuideDialog();
                }
            }
        });
        // Any BROADCAST_VEHICLE_CHANGED broadcast reloads the list with the current filters.
        // onDestroy() unregisters this receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(MainActivity.BROADCAST_VEHICLE_CHANGED);
        getActivity().registerReceiver(receiver, filter);
        // Runs last because it reads rootView and replaces the adapter set above with the animated
        // wrapper.
        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void initView() {
        // The swipe layout wraps the list; its spinner also serves as the loading indicator that
        // homepage switches on and off.
        mSwipeRefreshWidget = (SwipeRefreshLayout) rootView.findViewById(R.id.item_card);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.circle, R.color.main_color, R.color.triangle,
                R.color.main_color);
        mOnRefreshListener myRefresh = new mOnRefreshListener();
        mSwipeRefreshWidget.setOnRefreshListener(myRefresh);
        order_listview = (XListView) rootView.findViewById(R.id.order_listview);
        oAdapter = new OAdapter(getActivity(), orderList);
        // The animation wrapper delays its first row animation by 500 ms and is given the list
        // view it animates.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(oAdapter);
        swingBottomInAnimationAdapter.setInitialDelayMillis(500);
        swingBottomInAnimationAdapter.setAbsListView(order_listview);
        order_listview.setAdapter(swingBottomInAnimationAdapter);
        order_listview.setPullLoadEnable(true);
        // The list's own pull-to-refresh is off; refreshing goes through the SwipeRefreshLayout,
        // so only the XListView's load-more footer is used.
        order_listview.setPullRefreshEnable(false);
        order_listview.setXListViewListener(new mXListViewListener());
    }

    @Override
    public void onClick(View view) {
        // Each tab repeats the same gate on the stored isIdentification value, read with a default
        // of 0: 4 loads the tab, 1 or 3 opens CityListActivity, 2 shows a pending-review message,
        // and any other value, including the default 0, shows a network-failure message.
        switch (view.getId()) {
            case R.id.ll_available: {
                if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0) == 4) {
                    // 调用接口
                    //{1未认证;2审核中;3已拒绝;4已认证}
                    Glide.with(this).load(R.mipmap.icon_order_available_hl).dontAnimate().into(iv_available);
                    Glide.with(this).load(R.mipmap.icon_order_wait_pick_nm).dontAnimate().into(iv_wait_pick);
                    Glide.with(this).load(R.mipmap.icon_order_sending_nm).dontAnimate().into(iv_sending);
                    tv_available.setTextColor(getResources().getColor(R.color.main_color));
                    tv_wait_pick.setTextColor(getResources().getColor(R.color.text_color));
                    tv_sending.setTextColor(getResources().getColor(R.color.text_color));
                    line_available.setVisibility(View.VISIBLE);
                    line_wait_pick.setVisibility(View.INVISIBLE);
                    line_sending.setVisibility(View.INVISIBLE);
                    rg_sort.setVisibility(View.VISIBLE);
                    // The sort mode follows whichever radio button is still checked, so coming
                    // back to this tab keeps the earlier choice.
                    if (rg_sort.getCheckedRadioButtonId() == R.id.rb_time) {
                        sortType = "1";
                    } else {
                        sortType = "2";
                    }
                    // A full reload of the available tab from page 1, after the tab visuals are
                    // updated.
                    orderState = "1";
                    pageNo = 1;

                    homepage(false);
                    order_listview.setSelection(0);
                    order_listview.setPullLoadEnable(true);
                    mSwipeRefreshWidget.setRefreshing(true);
                } else if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0) == 1) {
                    //未认证
                    Intent intent = new Intent(getActivity(), CityListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0) == 2) {
                    //审核中
                    Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.fragment_order), "配送员认证中，请等待。", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                    snackbar.show();
                } else if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0) == 3) {
                    //已拒绝
                    Intent intent = new Intent(getActivity(), CityListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    if (rootView != null) {
                        Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.fragment_order), "网络连接失败，请重试！", Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                        snackbar.show();
                    }
                }
            }
            break;

            case R.id.ll_wait_pick: {
                if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0) == 4) {
                    // 调用接口
                    //{1未认证;2审核中;3已拒绝;4已认证}
                    Glide.with(this).load(R.mipmap.icon_order_available_nm).dontAnimate().into(iv_available);
                    Glide.with(this).load(R.mipmap.icon_order_wait_pick_hl).dontAnimate().into(iv_wait_pick);
                    Glide.with(this).load(R.mipmap.icon_order_sending_nm).dontAnimate().into(iv_sending);
                    tv_available.setTextColor(getResources().getColor(R.color.text_color));
                    tv_wait_pick.setTextColor(getResources().getColor(R.color.main_color));
                    tv_sending.setTextColor(getResources().getColor(R.color.text_color));
                    line_available.setVisibility(View.INVISIBLE);
                    line_wait_pick.setVisibility(View.VISIBLE);
                    line_sending.setVisibility(View.INVISIBLE);
                    rg_sort.setVisibility(View.GONE);
                    // The pickup and delivery tabs have no sort control, so sortType is fixed at 1
                    // for their requests.
                    sortType = "1";
                    orderState = "2";
                    pageNo = 1;

                    homepage(false);
                    order_listview.setSelection(0);
                    order_listview.setPullLoadEnable(true);
                    mSwipeRefreshWidget.setRefreshing(true);
                } else if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0) == 1) {
                    //未认证
                    Intent intent = new Intent(getActivity(), CityListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0) == 2) {
                    //审核中
                    Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.fragment_order), "配送员认证中，请等待。", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                    snackbar.show();
                } else if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0) == 3) {
                    //已拒绝
                    Intent intent = new Intent(getActivity(), CityListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.fragment_order), "网络连接失败，请重试！", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                    snackbar.show();
                }
            }
            break;

            case R.id.ll_sending: {
                if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0) == 4) {
                    // 调用接口
                    //{1未认证;2审核中;3已拒绝;4已认证}
                    Glide.with(this).load(R.mipmap.icon_order_available_nm).dontAnimate().into(iv_available);
                    Glide.with(this).load(R.mipmap.icon_order_wait_pick_nm).dontAnimate().into(iv_wait_pick);
                    Glide.with(this).load(R.mipmap.icon_order_sending_hl).dontAnimate().into(iv_sending);
                    tv_available.setTextColor(getResources().getColor(R.color.text_color));
                    tv_wait_pick.setTextColor(getResources().getColor(R.color.text_color));
                    tv_sending.setTextColor(getResources().getColor(R.color.main_color));
                    line_available.setVisibility(View.INVISIBLE);
                    line_wait_pick.setVisibility(View.INVISIBLE);
                    line_sending.setVisibility(View.VISIBLE);
                    rg_sort.setVisibility(View.GONE);
                    sortType = "1";
                    // Switching tabs changes orderState before homepage runs, and getView reads
                    // the same field, so rows rendered afterwards use this tab's layout rules.
                    orderState = "3";
                    pageNo = 1;

                    homepage(false);
                    order_listview.setSelection(0);
                    order_listview.setPullLoadEnable(true);
                    mSwipeRefreshWidget.setRefreshing(true);
                } else if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0) == 1) {
                    //未认证
                    Intent intent = new Intent(getActivity(), CityListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0) == 2) {
                    //审核中
                    Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.fragment_order), "配送员认证中，请等待。", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                    snackbar.show();
                } else if (getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0) == 3) {
                    //已拒绝
                    Intent intent = new Intent(getActivity(), CityListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.fragment_order), "网络连接失败，请重试！", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                    snackbar.show();
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Swipe gesture handler: it re-enables load-more, resets to page 1 and replaces all rows
     * through homepage.
     */
    public class mOnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            order_listview.setPullLoadEnable(true);
            pageNo = 1;

            homepage(false);
        }
    }

    /**
     * Drives the XListView footer; its onRefresh stays empty because initView disables the list's
     * own pull refresh.
     */
    public class mXListViewListener implements XListView.IXListViewListener {

        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            // Hides the swipe spinner before homepage turns it on again, then requests the next
            // page and appends it; for example, after a first page of 10 rows pageNo becomes 2.
            mSwipeRefreshWidget.setRefreshing(false);
            pageNo++;

            homepage(true);
        }
    }

    /**
     * Keeps a reference to the given list rather than a copy; addList changes that list in place,
     * while replaceList swaps the reference.
     */
    public class OAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<RespHomeBean.IsOrderListBean> orderList;

        public OAdapter(Context context, List<RespHomeBean.IsOrderListBean> orderList) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.orderList = orderList;
        }

        public void addList(List<RespHomeBean.IsOrderListBean> orderList) {
            // Appends to whichever list is current, which after a replaceList is the page list
            // from the last full reload; callers must call notifyDataSetChanged afterwards, as
            // homepage does.
            this.orderList.addAll(orderList);
        }

        public void replaceList(List<RespHomeBean.IsOrderListBean> orderList) {
            // Swaps only the reference, so later changes to the passed list show up in the adapter
            // directly.
            this.orderList = orderList;
        }

        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, not order ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is made on every call but kept only when a fresh row is inflated; a
            // recycled convertView brings back its own holder from its tag.
            ViewHolderNew holder = new ViewHolderNew();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_order_list_new, parent, false);

                holder.tv_vehicle_name = (TextView) convertView.findViewById(R.id.tv_vehicle_name);

                holder.tv_order_create_time = (TextView) convertView.findViewById(R.id.tv_order_create_time);
                holder.iv_direct = (ImageView) convertView.findViewById(R.id.iv_direct);
                holder.iv_tip = (ImageView) convertView.findViewById(R.id.iv_tip);
                holder.iv_goods_type = (ImageView) convertView.findViewById(R.id.iv_goods_type);
                holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                holder.tv_distance_pick = (TextView) convertView.findViewById(R.id.tv_distance_pick);
                holder.tv_distance_post = (TextView) convertView.findViewById(R.id.tv_distance_post);
                holder.tv_address_pick = (TextView) convertView.findViewById(R.id.tv_address_pick);
                holder.tv_address_post = (TextView) convertView.findViewById(R.id.tv_address_post);
                holder.tv_info_pick = (TextView) convertView.findViewById(R.id.tv_info_pick);
                holder.tv_info_post = (TextView) convertView.findViewById(R.id.tv_info_post);

                holder.tv_order_receiving = (TextView) convertView.findViewById(R.id.tv_order_receiving);
                holder.tv_arrive_time = (TextView) convertView.findViewById(R.id.tv_arrive_time);

                holder.tv_remark = (TextView) convertView.findViewById(R.id.tv_remark);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolderNew) convertView.getTag();
            }
            // Pickup side: sender address, sender name and phone, and activeDistance; the delivery
            // side below uses the receiver fields and getInstance. Both distances get the
            // kilometre suffix.
            holder.tv_address_pick.setText(CommonUtil.FilterStr(orderList.get(position).getSendAddress()));
            String sendUserName = orderList.get(position).getSendUserName();
            String sendUserPhone = orderList.get(position).getSendUserPhone();
            holder.tv_info_pick.setText(new StringBuilder().append(sendUserName).append(" ").append(sendUserPhone).toString());
            holder.tv_distance_pick.setText(new StringBuilder().append(orderList.get(position).getActiveDistance()).append("公里").toString());
            holder.tv_address_post.setText(CommonUtil.FilterStr(orderList.get(position).getAddress()));
            String receiveUserName = orderList.get(position).getUserName();
            String receiveUserPhone = orderList.get(position).getUserPhone();
            holder.tv_info_post.setText(new StringBuilder().append(receiveUserName).append(" ").append(receiveUserPhone).toString());
            holder.tv_distance_post.setText(new StringBuilder().append(orderList.get(position).getInstance()).append("公里").toString());

            String vehicleName = orderList.get(position).getDisToolsName();
            // The vehicle label is hidden when the order names no vehicle, whether the name is
            // null or empty.
            if (!TextUtils.isEmpty(vehicleName)) {
                holder.tv_vehicle_name.setVisibility(View.VISIBLE);
                holder.tv_vehicle_name.setText(new StringBuilder().append(vehicleName).append("订单").toString());
            } else {
                holder.tv_vehicle_name.setVisibility(View.GONE);
            }

            String createTime = orderList.get(position).getCreateTime();
            // orderType 1, 2 and 3 select the send, pickup or shop label and icon; any other value
            // shows a server-error label and does not set the type icon.
            if (orderList.get(position).getOrderType().equals("1")) {
                holder.tv_order_create_time.setText(new StringBuilder().append("寄件订单 ").append(createTime).toString());
                Glide.with(getActivity()).load(R.mipmap.icon_goods_send).into(holder.iv_goods_type);
            } else if (orderList.get(position).getOrderType().equals("2")) {
                holder.tv_order_create_time.setText(new StringBuilder().append("取件订单 ").append(createTime).toString());
                Glide.with(getActivity()).load(R.mipmap.icon_goods_pick).into(holder.iv_goods_type);
            } else if (orderList.get(position).getOrderType().equals("3")) {
                holder.tv_order_create_time.setText(new StringBuilder().append("商城订单 ").append(createTime).toString());
                Glide.with(getActivity()).load(R.mipmap.icon_goods_shop).into(holder.iv_goods_type);
            } else {
                holder.tv_order_create_time.setText("服务器异常");
            }

            // Shop orders show postAmount as given; all other orders show a sum computed here as
            // doubles.
            if (orderList.get(position).getOrderType().equals("3")) {
                holder.tv_money.setText(new StringBuilder().append("￥").append(orderList.get(position).getPostAmount()).toString());
            } else {
                if (orderList.get(position).getIsDirectSend().equals("1")) {
                    //直送就是 跑腿费+配送费+小费+带封天气 这么多钱
                    double tip = Double.valueOf(orderList.get(position).getTip().trim());
                    double directSend = Double.valueOf(orderList.get(position).getDirectSendAmount());
                    double commission = orderList.get(position).getCommission();
                    double badWeather;
                    // A blank or empty badWeather counts as zero instead of being parsed.
                    if (!TextUtils.isEmpty(orderList.get(position).getBadWeather().trim())) {
                        badWeather = Double.valueOf(orderList.get(position).getBadWeather().trim());
                    } else {
                        badWeather = 0.00;
                    }
                    double amount = tip + directSend + commission + badWeather;
                    holder.tv_money.setText(new StringBuilder().append("￥").append(amount).toString());
                } else {
                    //其他情况下就是 小费+配送费+带封天气 这么多钱
                    double tip = Double.valueOf(orderList.get(position).getTip());
                    double commission = orderList.get(position).getCommission();
                    double badWeather;
                    if (!TextUtils.isEmpty(orderList.get(position).getBadWeather().trim())) {
                        badWeather = Double.valueOf(orderList.get(position).getBadWeather().trim());
                    } else {
                        badWeather = 0.00;
                    }
                    double amount = tip + commission + badWeather;
                    holder.tv_money.setText(new StringBuilder().append("￥").append(amount).toString());
                }
            }
            // Only the available tab shows the take-order label; the awaiting-pickup tab shows a
            // remark line, but only when remarks are non-empty.
            if (orderState.equals("1")) {
                holder.tv_order_receiving.setVisibility(View.VISIBLE);
                holder.tv_remark.setVisibility(View.GONE);
            } else if (orderState.equals("2")) {
                holder.tv_order_receiving.setVisibility(View.GONE);
                if (orderList.get(position).getRemarks().equals("")) {
                    holder.tv_remark.setVisibility(View.GONE);
                } else {
                    holder.tv_remark.setVisibility(View.VISIBLE);
                    holder.tv_remark.setText(new StringBuilder().append("备注：").append(orderList.get(position).getRemarks()).toString());
                }
            } else {
                holder.tv_order_receiving.setVisibility(View.GONE);
                holder.tv_remark.setVisibility(View.GONE);
            }

            // isNowSend 1 shows send-now text in grey; 2 shows the expected pickup time in red.
            if (orderList.get(position).getIsNowSend().equals("1")) {//立即送出
                holder.tv_arrive_time.setText("立即送出");
                holder.tv_arrive_time.setTextColor(Color.parseColor("#7e7c7a"));//正常颜色
            } else if (orderList.get(position).getIsNowSend().equals("2")) {//预计取件
                holder.tv_arrive_time.setText(new StringBuilder().append("预计取件：").append(orderList.get(position).getSendTime()).toString());
                holder.tv_arrive_time.setTextColor(getResources().getColor(R.color.red));//红色提醒
            }

            // The direct-send and tip markers use INVISIBLE rather than GONE, so they keep their
            // space in the row.
            if (orderList.get(position).getIsDirectSend().equals("1")) {
                holder.iv_direct.setVisibility(View.VISIBLE);
            } else {
                holder.iv_direct.setVisibility(View.INVISIBLE);
            }
            if (orderList.get(position).getIsTip() == 1) {
                holder.iv_tip.setVisibility(View.VISIBLE);
            } else {
                holder.iv_tip.setVisibility(View.INVISIBLE);
            }

            // Contact lines are hidden on the available tab and shown on the pickup and delivery
            // tabs.
            if (orderState.equals("1")) {
                holder.tv_info_pick.setVisibility(View.GONE);
                holder.tv_info_post.setVisibility(View.GONE);
            } else if (orderState.equals("2")) {
                holder.tv_info_pick.setVisibility(View.VISIBLE);
                holder.tv_info_post.setVisibility(View.VISIBLE);
            } else if (orderState.equals("3")) {
                holder.tv_info_pick.setVisibility(View.VISIBLE);
                holder.tv_info_post.setVisibility(View.VISIBLE);
            }


            return convertView;
        }

    }

    /**
     * Cache of row views, stored in each row's tag by getView so recycled rows skip the lookups.
     */
    public class ViewHolderNew {
        private TextView tv_vehicle_name;
        private TextView tv_order_create_time;
        private ImageView iv_direct;
        private ImageView iv_tip;
        private ImageView iv_goods_type;
        private TextView tv_money;

        private TextView tv_distance_pick;
        private TextView tv_distance_post;
        private TextView tv_address_pick;
        private TextView tv_address_post;
        private TextView tv_info_pick;
        private TextView tv_info_post;

        private TextView tv_order_receiving;
        private TextView tv_arrive_time;

        private TextView tv_remark;
    }

    /**
     * With isAdd true the fetched page is appended (load-more); with false it replaces all rows.
     * Callers set orderState, sortType and pageNo first, because the request is built from them
     * here. The call does nothing when the fragment is not attached, since it needs getActivity
     * for preferences.
     */
    public void homepage(final boolean isAdd) {
        if (!isAdded()) {
            return;
        }
        // The list stays hidden while loading and becomes visible again only in onSuccess;
        // onFailure keeps it hidden.
        order_listview.setVisibility(View.GONE);
        mSwipeRefreshWidget.setRefreshing(true);
        HttpParams params = new HttpParams();
        ReqHomeBean reqHomeBean = new ReqHomeBean();

        // userId and ToolsId fall back to empty strings when they are not stored.
        reqHomeBean.setUserId(getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        reqHomeBean.setOrderState(orderState);

        reqHomeBean.setSortType(sortType);
        reqHomeBean.setPageNo(pageNo);
        reqHomeBean.setPageSize(pageSize);
        // Coordinates are read from static fields on MainActivity at the moment the request is
        // built.
        reqHomeBean.setLongitude(String.valueOf(MainActivity.longitude));
        reqHomeBean.setLatitude(String.valueOf(MainActivity.latitude));
        reqHomeBean.setToolsId(getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("ToolsId", ""));

        final Gson gson = new Gson();
        final String jsonParams = gson.toJson(reqHomeBean);
        final String url = "delivery/mainIndex";
        // The JSON request body goes into the params field, next to the app key and the stored
        // login credentials.
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonParams);
        params.put("userId", getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("accessToken", ""));
        Log.e("MainActivity", "首页请求参数 ：" + jsonParams);
        Single.getInstance().post(Constant.getServiceUrl() + url, params, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                order_listview.setVisibility(View.VISIBLE);
                // The spinner stops and the list is shown before parsing, so a later parse error
                // still leaves the list visible.
                mSwipeRefreshWidget.setRefreshing(false);
                try {
                    System.out.println("首页接口----返回值：" + t);
                    // escape stray '%' that isn't part of a percent-encoding before decoding
                    String json = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(json, BackRespondBean.class);
                    // 0000 means success, 1000 forces a re-login, and any other code shows the
                    // server's msg in a Snackbar.
                    if (backRespondBean.getCode().equals("0000")) {
                        System.out.println("首页接口----成功：" + backRespondBean.getMsg());
                        // Errors while parsing data are printed and end a pending load-more;
                        // the adapter keeps whatever rows it already had.
                        try {
                            // The reply is parsed twice: the data field is taken out as a string
                            // and then mapped into RespHomeBean.
                            JSONObject jsonObject = new JSONObject(json);
                            // 获取data
                            String data = jsonObject.getString("data");

                            RespHomeBean respHomeBean = gson.fromJson(data, RespHomeBean.class);

                            // The field now points at this page's list, and the adapter receives
                            // that same list below.
                            orderList = respHomeBean.getIsOrderList();
                            // A reply without the list field is an empty page; the adapter needs a list.
                            if (orderList == null) {
                                orderList = new ArrayList<>();
                            }

                            // An empty page switches load-more off at once.
                            if (orderList == null || orderList.size() == 0 || orderList.equals("[]")) {
                                order_listview.setPullLoadEnable(false);
                            } else if (respHomeBean.getPageNo() * respHomeBean.getPageSize() >= respHomeBean.getCount()) {
                                order_listview.setPullLoadEnable(false);
                            }
                            // Appending adds this page to the adapter's current list; replacing
                            // makes the adapter show only this page.
                            if (isAdd) {
                                oAdapter.addList(orderList);
                            } else {
                                oAdapter.replaceList(orderList);
                            }
                            oAdapter.notifyDataSetChanged();
                            mSwipeRefreshWidget.setRefreshing(false);
                            // Ends the footer's loading state whether this call was a load-more or
                            // a full reload.
                            order_listview.stopLoadMore();
                            // The message line above the list is set from mssContext of the same
                            // reply.
                            message_textview.setText(respHomeBean.getMssContext());

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            order_listview.stopLoadMore();
                        }
                    } else if (backRespondBean.getCode().equals("1000")) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                        alertDialog.setTitle("温馨提示");
                        alertDialog.setMessage("您的账号在其它地方登录，注意账号安全，请重新登录。");
                        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // unBindPushId reads userId and accessToken while it builds its
                                // request, so it must run before the preferences are cleared on
                                // the next line.
                                unBindPushId();//解绑
                                getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).edit().clear().commit();
                                // NEW_TASK together with CLEAR_TASK removes the existing task, so
                                // login starts with no screens behind it.
                                Intent intent = new Intent(getActivity(), LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        });
                        // The dialog cannot be cancelled, so the user can only leave it through
                        // the OK button, which logs them out.
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    } else {
                        // Snackbar.make needs an anchor view, so a missing fragment_order view
                        // means no message is shown.
                        if (rootView != null && rootView.findViewById(R.id.fragment_order) != null) {
                            Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.fragment_order), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                            View view = snackbar.getView();
                            view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                            snackbar.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (rootView != null && rootView.findViewById(R.id.fragment_order) != null) {
                        Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.fragment_order), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                        snackbar.show();
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (rootView != null && rootView.findViewById(R.id.fragment_order) != null) {
                    // On a failed request the list stays hidden and only the message is shown.
                    order_listview.setVisibility(View.GONE);
                    mSwipeRefreshWidget.setRefreshing(false);
                    Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.fragment_order), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.snackbarcolor));
                    snackbar.show();
                }
            }

        });
    }

    /**
     * Sends an empty pushId for the stored user through a separate KJHttp client; the reply is
     * decoded, but neither result leads to any action.
     */
    private void unBindPushId() {
        // TIMEOUT is set on the HttpConfig class, not on the config object below, so the 8000
        // value is not limited to this request.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;// 缓存
        KJHttp kjp = new KJHttp(config);
        HttpParams params = new HttpParams();

        GoPushIdBean goPushIdBean = new GoPushIdBean();
        goPushIdBean.setUserId(getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        goPushIdBean.setPushId("");

        final Gson gson = new Gson();
        final String jsonParams = gson.toJson(goPushIdBean);
        Log.e("LoginActivity", "bind push id params = " + jsonParams);
        final String url = "user/bindPushId";
        params.put("appkey", Constant.getAppKey());
        params.put("userId", getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getActivity().getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("accessToken", ""));
        params.put("params", jsonParams);
        kjp.post(Constant.getServiceUrl() + url, params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.e("SettingActivity", "Bind push t = " + t);
                try {
                    String json = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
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

    /**
     * Shown when no vehicle is registered; it cannot be cancelled, and the confirm button opens
     * VehicleManageActivity.
     */
    private void showVehicleGuideDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("选择交通工具").setMessage("您还没有上传交通工具，请前往交通工具管理页面提交相关认证。").setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                AlertDialog alertDialog = builder.create();
                alertDialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(getActivity(), VehicleManageActivity.class);
                startActivity(intent);
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MainActivity.BROADCAST_VEHICLE_CHANGED.equals(intent.getAction())) {
                // Resetting pageNo and re-enabling load-more before homepage makes this reload
                // replace every row.
                pageNo = 1;
                order_listview.setPullLoadEnable(true);
                homepage(false);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView and uses the activity that is still attached
        // when onDestroy runs.
        getActivity().unregisterReceiver(receiver);
    }
}
