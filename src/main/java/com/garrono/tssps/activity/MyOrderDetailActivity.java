/*
 * Shows the details of one order in a screen opened with an "orderId" intent extra. onCreate binds
 * the layout and sets up a toolbar with an up arrow, and initView looks up every view, attaches
 * the product list adapter and starts orderDetails last. orderDetails posts the signed-in user's
 * id and access token, read from the "TUSOUSOU" shared preferences, to the order detail endpoint.
 * On a "0000" reply it hands the order's product list to the adapter and fills labels, a summed
 * delivery fee and the visibility of optional rows from the response. The list field is shared
 * between the response callback and the adapter.
 */
package com.garrono.tssps.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.ReqOrderDetilsBean;
import com.garrono.tssps.bean.RespOrderDetailBean;
import com.garrono.tssps.utils.CommonUtil;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.MyListView;
import com.garrono.tssps.utils.PublicWay;
import com.garrono.tssps.utils.ShapeLoadingDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 我的订单详情
 *
 */
public class MyOrderDetailActivity extends BaseActivity {
    /**
     * Every view field below is bound once in initView and filled only by the orderDetails success
     * callback, so all of them must be bound before the request is started.
     */
    private MyListView mlv_commodity;
    private TextView tv_goodInformation;
    private TextView name_textview;
    private TextView phone_textview;
    private TextView address_textview;
    private TextView sendname_textview;
    private TextView sendphone_textview;
    private TextView sendaddress_textview;
    private TextView tv_remark;
    private TextView tv_orderCode;
    private TextView tv_songda;
    private TextView tv_qujian;
    private TextView tv_jiedan;
    private TextView tv_yuyuetime;
    private TextView tv_tools_name;
    private TextView tuojiwuleixing_textview;
    private TextView goodsweight_textview;
    private TextView tv_peisong;
    private TextView tv_ticheng;
    private TextView tv_zhinazhisong;
    private TextView tv_xiaofei;
    private TextView tv_bad_weather;
    private TextView tv_koufen1;
    private TextView tv_koufen2;
    private TextView tv_kouqian1;
    private TextView tv_kouqian2;
    /**
     * These rows wrap the score-deduction, money-deduction, commission and bad-weather lines; the
     * callback and initView toggle whole rows rather than single labels.
     */
    private LinearLayout koufen_linearlayout;
    private LinearLayout kouqian_linearlayout;
    private LinearLayout ticheng_linearlayout;
    private LinearLayout bad_weather_linearlayout;

    /**
     * Product rows of a mall order; null until a successful reply arrives, which the adapter's
     * getCount treats as an empty list.
     */
    private List<RespOrderDetailBean.ProductListBean> list;

    private LinearLayout ll_xiaofei;
    private LinearLayout ll_zhinazhisong;
    private LinearLayout tuojiwuleixing_linearlaout;
    private LinearLayout zhongliang_linearlaout;
    private ShapeLoadingDialog shapeLoadingDialog;
    private TextView tv_ordertype;

    /**
     * Order matters: setContentView must run before any findViewById, and initView issues the
     * network request as its last step so the callback finds every view ready.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_detail);
        // Adds this activity to the static activityList held by PublicWay.
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
    }

    /**
     * Clears the built-in toolbar title and shows "订单详情" in a separate toolbar_title TextView
     * instead; enabling the home button produces the android.R.id.home item handled in
     * onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText("订单详情");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Binds views, attaches the adapter before any data exists, sets the commission row visibility
     * by user type and then requests the order.
     */
    private void initView() {
        ll_zhinazhisong = (LinearLayout)findViewById(R.id.ll_zhinazhisong);
        ll_xiaofei = (LinearLayout)findViewById(R.id.ll_xiaofei);
        tuojiwuleixing_linearlaout = (LinearLayout)findViewById(R.id.tuojiwuleixing_linearlaout);
        zhongliang_linearlaout = (LinearLayout)findViewById(R.id.zhongliang_linearlaout);
        tv_orderCode = (TextView) findViewById(R.id.tv_orderCode);
        tv_songda = (TextView) findViewById(R.id.tv_songda);
        tv_qujian = (TextView) findViewById(R.id.tv_qujian);
        tv_jiedan = (TextView) findViewById(R.id.tv_jiedan);
        tv_yuyuetime = (TextView) findViewById(R.id.tv_yuyuetime);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        sendname_textview = (TextView) findViewById(R.id.sendname_textview);
        sendphone_textview = (TextView) findViewById(R.id.sendphone_textview);
        sendaddress_textview = (TextView) findViewById(R.id.sendaddress_textview);
        name_textview = (TextView) findViewById(R.id.name_textview);
        phone_textview = (TextView) findViewById(R.id.phone_textview);
        address_textview = (TextView) findViewById(R.id.address_textview);
        tv_goodInformation = (TextView) findViewById(R.id.tv_goodInformation);
        tv_zhinazhisong = (TextView) findViewById(R.id.tv_zhinazhisong);
        tv_xiaofei = (TextView) findViewById(R.id.tv_xiaofei);
        tuojiwuleixing_textview = (TextView) findViewById(R.id.tuojiwuleixing_textview);
        goodsweight_textview = (TextView) findViewById(R.id.goodsweight_textview);
        tv_peisong = (TextView) findViewById(R.id.tv_peisong);
        tv_ticheng = (TextView) findViewById(R.id.tv_ticheng);
        tv_bad_weather = (TextView) findViewById(R.id.tv_bad_weather);
        tv_koufen1 = (TextView) findViewById(R.id.tv_koufen1);
        tv_koufen2 = (TextView) findViewById(R.id.tv_koufen2);
        tv_kouqian1 = (TextView) findViewById(R.id.tv_kouqian1);
        tv_kouqian2 = (TextView) findViewById(R.id.tv_kouqian2);
        koufen_linearlayout = (LinearLayout) findViewById(R.id.koufen_linearlayout);
        kouqian_linearlayout = (LinearLayout) findViewById(R.id.kouqian_linearlayout);
        ticheng_linearlayout = (LinearLayout) findViewById(R.id.ticheng_linearlayout);
        bad_weather_linearlayout = (LinearLayout) findViewById(R.id.bad_weather_linearlayout);

        tv_ordertype = (TextView)findViewById(R.id.tv_ordertype);
        mlv_commodity = (MyListView) findViewById(R.id.lv_myListview);
        tv_tools_name = (TextView) findViewById(R.id.tv_tools_name);
        // The adapter is attached while list is still null; getCount then returns 0, and the
        // callback later calls notifyDataSetChanged on this same adapter via getAdapter().
        MyAdapter myAdapter = new MyAdapter();
        mlv_commodity.setAdapter(myAdapter);
        // Only user types "3" and "4" make the commission row visible; for any other value,
        // including a missing one read as "", this code leaves the row at whatever visibility the
        // layout gives it.
        if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userType", "").equals("3")) {
            ticheng_linearlayout.setVisibility(View.VISIBLE);
        } else if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userType", "").equals("4")) {
            ticheng_linearlayout.setVisibility(View.VISIBLE);
        }
        // Started after the adapter and all view fields are set, because the success callback
        // writes to them.
        orderDetails();
    }

    /**
     * 订单详情
     */
    public void orderDetails() {
        // A fresh client per call with an 8000 ms timeout; cacheTime 0 keeps a cached reply from
        // being reused, so each call fetches current order data.
        HttpConfig conf = new HttpConfig();
        conf.TIMEOUT = 8000;// 超时  8s
        conf.cacheTime = 0;
        final KJHttp kjh = new KJHttp(conf);
        HttpParams params = new HttpParams();
        // The request body is this bean serialized to JSON and sent as the "params" field; the
        // order id comes from the intent extra, and page size 100 with page 1 asks for up to 100
        // product rows in one reply.
        ReqOrderDetilsBean reqOrderDetilsBean = new ReqOrderDetilsBean();
        reqOrderDetilsBean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        reqOrderDetilsBean.setOrderId(getIntent().getStringExtra("orderId"));
        reqOrderDetilsBean.setPageNo("1");
        reqOrderDetilsBean.setPageSize("100");
        final Gson gson = new Gson();
        final String json = gson.toJson(reqOrderDetilsBean);
        String url = "order/sendOrderDetail";// 服务器的地址
        // Besides the JSON body, the form carries the app key plus userId and accessToken again as
        // separate fields; an absent preference sends an empty string.
        params.put("appkey", Constant.getAppKey());
        params.put("params", json);
        params.put("userId", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("accessToken", ""));
        // The endpoint path is appended to the configured service base URL.
        kjh.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // URLDecoder throws IllegalArgumentException on a "%" not followed by two hex
                    // digits, so each such stray "%" is first escaped to "%25". Example: "50%off"
                    // becomes "50%25off", which decodes back to "50%off", while "%E4%B8%AD" is
                    // left alone and decodes as UTF-8.
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");
                    // The envelope is parsed first only to read its code; any code other than
                    // "0000" makes the callback return without changing the screen.
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            // The "data" member is taken out as a string and parsed again by Gson
                            // into the detail bean.
                            JSONObject jsonObject = new JSONObject(t);
                            String data = jsonObject.getString("data");
                            RespOrderDetailBean respOrderDetailBean = gson.fromJson(data, RespOrderDetailBean.class);
                            // Swapping the list reference alone does not redraw the rows; the
                            // notifyDataSetChanged call that follows makes the adapter re-read
                            // getCount and the items.
                            list = respOrderDetailBean.getProductList();
                            ((BaseAdapter) mlv_commodity.getAdapter()).notifyDataSetChanged();
                            // Order types "1" and "2" (send and pickup) hide the product list and
                            // show weight and goods-type rows; type "3" (mall) does the reverse.
                            // Any other type leaves the visibility of all four views and the type
                            // label unchanged.
                            if (respOrderDetailBean.getOrderType().equals("1")){
                                tv_ordertype.setText("寄件订单");
                                mlv_commodity.setVisibility(View.GONE);
                                goodsweight_textview.setVisibility(View.VISIBLE);
                                // Weight is shown with a "KG" suffix, for example 2.5 becomes
                                // "2.5KG".
                                goodsweight_textview.setText(respOrderDetailBean.getWeight()+"KG");
                                tuojiwuleixing_linearlaout.setVisibility(View.VISIBLE);
                                zhongliang_linearlaout.setVisibility(View.VISIBLE);
                            }else if (respOrderDetailBean.getOrderType().equals("2")){
                                tv_ordertype.setText("取件订单");
                                mlv_commodity.setVisibility(View.GONE);
                                goodsweight_textview.setVisibility(View.VISIBLE);
                                goodsweight_textview.setText(respOrderDetailBean.getWeight()+"KG");
                                tuojiwuleixing_linearlaout.setVisibility(View.VISIBLE);
                                zhongliang_linearlaout.setVisibility(View.VISIBLE);
                            }else if (respOrderDetailBean.getOrderType().equals("3")){
                                tv_ordertype.setText("商城订单");
                                mlv_commodity.setVisibility(View.VISIBLE);
                                goodsweight_textview.setVisibility(View.GONE);
                                tuojiwuleixing_linearlaout.setVisibility(View.GONE);
                                zhongliang_linearlaout.setVisibility(View.GONE);
                            }
                            // "1" shows "send now"; "2" shows the scheduled pickup time from
                            // getSendTime. Other values leave the label as it was.
                            if (respOrderDetailBean.getIsNowSend().equals("1")) {
                                tv_yuyuetime.setText("立即送出");
                            } else if (respOrderDetailBean.getIsNowSend().equals("2")) {
                                tv_yuyuetime.setText("预约取件时间：" + respOrderDetailBean.getSendTime());
                            }
                            tv_orderCode.setText(respOrderDetailBean.getOrderCode());
                            tv_jiedan.setText(respOrderDetailBean.getReceiveTime());
                            tv_qujian.setText(respOrderDetailBean.getPostTime());
                            tv_songda.setText(respOrderDetailBean.getArriveTime());
                            sendname_textview.setText(respOrderDetailBean.getSendUserName());
                            sendphone_textview.setText(respOrderDetailBean.getSendUserPhone());
                            // Both addresses pass through CommonUtil.FilterStr before display,
                            // unlike names and phone numbers which are shown as received.
                            sendaddress_textview.setText(CommonUtil.FilterStr(respOrderDetailBean.getSendAddress()));
                            name_textview.setText(respOrderDetailBean.getUserName());
                            phone_textview.setText(respOrderDetailBean.getUserPhone());
                            address_textview.setText(CommonUtil.FilterStr(respOrderDetailBean.getAddress()));
                            tv_tools_name.setText(respOrderDetailBean.getDisToolsName());
                            // getCommission is a number, so the commission label uses Java's
                            // double-to-string form, for example 12.5 shows as "￥12.5".
                            tv_ticheng.setText("￥" + respOrderDetailBean.getCommission());

                            // The delivery fee shown is commission plus tip plus bad-weather fee,
                            // plus the direct-send fee only when isDirectSend is "1". Example:
                            // commission 5.0, tip "2.00", bad weather "", direct send "3" gives
                            // 5.0 + 2.0 + 0.0 + 3.0 = 10.0, shown as "￥10.0".
                            double commission;
                            double tip;
                            double badWeather;
                            double directSend = 0.00;
                            commission = respOrderDetailBean.getCommission();
                            // An empty tip counts as 0. A non-numeric tip throws
                            // NumberFormatException, which the outer catch swallows, leaving every
                            // later field unset.
                            tip = TextUtils.isEmpty(respOrderDetailBean.getTip()) ? 0.00 : Double.valueOf(respOrderDetailBean.getTip());
                            // A missing bad-weather fee counts as 0 in the total too.
                            if (!TextUtils.isEmpty(respOrderDetailBean.getBadWeather())) {
                                badWeather = Double.valueOf(respOrderDetailBean.getBadWeather());
                            } else {
                                badWeather = 0.00;
                            }
                            // The direct-send fee is parsed only in this branch, so its value is
                            // not read when the order is not direct-send.
                            if (respOrderDetailBean.getIsDirectSend().equals("1")){
                                directSend = Double.valueOf(respOrderDetailBean.getDirectSend());
                                double allprice = commission + tip + badWeather + directSend;
                                tv_peisong.setText("￥" + allprice);
                            }else {
                                double allprice = commission + tip + badWeather;
                                tv_peisong.setText("￥" + allprice);
                            }

                            // An empty remark is replaced by "无" (none) so the row never shows a
                            // blank value.
                            if (respOrderDetailBean.getRemarks().equals("")) {
                                tv_remark.setText("无");
                            } else {
                                tv_remark.setText(respOrderDetailBean.getRemarks());
                            }
                            // Codes "1" to "5" map to fixed goods-type labels; any other code
                            // leaves the label untouched.
                            if (respOrderDetailBean.getCommoditiesType().equals("1")){
                                tuojiwuleixing_textview.setText("食品饮料");
                            }else if (respOrderDetailBean.getCommoditiesType().equals("2")){
                                tuojiwuleixing_textview.setText("鲜花蛋糕");
                            }else if (respOrderDetailBean.getCommoditiesType().equals("3")){
                                tuojiwuleixing_textview.setText("文件数码");
                            }else if (respOrderDetailBean.getCommoditiesType().equals("4")){
                                tuojiwuleixing_textview.setText("水果生鲜");
                            }else if (respOrderDetailBean.getCommoditiesType().equals("5")){
                                tuojiwuleixing_textview.setText("其他");
                            }

                            // The tip row is hidden only when the tip string is exactly "0.00".
                            // Otherwise tipType 1 shows the tip as a count of 飕飕币 and tipType 2 as
                            // a yuan amount; other tip types show the row with whatever text it
                            // already had.
                            if (respOrderDetailBean.getTip().equals("0.00")) {
                                ll_xiaofei.setVisibility(View.GONE);
                                tv_xiaofei.setVisibility(View.GONE);
                            } else {
                                ll_xiaofei.setVisibility(View.VISIBLE);
                                tv_xiaofei.setVisibility(View.VISIBLE);
                                if (respOrderDetailBean.getTipType() == 1) {
                                    tv_xiaofei.setText("飕飕币" + respOrderDetailBean.getTip() + "个");
                                } else if (respOrderDetailBean.getTipType() == 2) {
                                    tv_xiaofei.setText("￥" + respOrderDetailBean.getTip());
                                }
                            }

                            // Direct-send row visibility follows the same isDirectSend flag that
                            // decided whether its fee entered the total above.
                            if (respOrderDetailBean.getIsDirectSend().equals("1")){
                                ll_zhinazhisong.setVisibility(View.VISIBLE);
                                tv_zhinazhisong.setVisibility(View.VISIBLE);
                                tv_zhinazhisong.setText("￥" + respOrderDetailBean.getDirectSend());
                            }else {
                                ll_zhinazhisong.setVisibility(View.GONE);
                                tv_zhinazhisong.setVisibility(View.GONE);
                            }

                            // The bad-weather row is hidden for an empty value or the exact string
                            // "0.00", matching the empty-as-zero rule used in the total.
                            if (TextUtils.isEmpty(respOrderDetailBean.getBadWeather()) || respOrderDetailBean.getBadWeather().equals("0.00")) {
                                bad_weather_linearlayout.setVisibility(View.GONE);
                                tv_bad_weather.setVisibility(View.GONE);
                            } else {
                                bad_weather_linearlayout.setVisibility(View.VISIBLE);
                                tv_bad_weather.setVisibility(View.VISIBLE);
                                tv_bad_weather.setText("￥" + respOrderDetailBean.getBadWeather());
                            }

                            // Row visibility for deductions: all four empty hides both rows; only
                            // money present shows the money row; only scores present shows the
                            // score row. When both a score and a money deduction are present none
                            // of these branches matches and both rows keep their current
                            // visibility.
                            if (respOrderDetailBean.getDeducScoreReceive().equals("") && respOrderDetailBean.getDeducScoreSend().equals("")
                                    && respOrderDetailBean.getDeducMoneyReceive().equals("") && respOrderDetailBean.getDeducMoneySend().equals("")) {
                                koufen_linearlayout.setVisibility(View.GONE);
                                kouqian_linearlayout.setVisibility(View.GONE);
                            } else if (respOrderDetailBean.getDeducScoreReceive().equals("") && respOrderDetailBean.getDeducScoreSend().equals("")) {
                                koufen_linearlayout.setVisibility(View.GONE);
                                kouqian_linearlayout.setVisibility(View.VISIBLE);
                            } else if (respOrderDetailBean.getDeducMoneyReceive().equals("") && respOrderDetailBean.getDeducMoneySend().equals("")) {
                                koufen_linearlayout.setVisibility(View.VISIBLE);
                                kouqian_linearlayout.setVisibility(View.GONE);
                            }
                            if (!respOrderDetailBean.getDeducScoreReceive().equals("") || !respOrderDetailBean.getDeducScoreSend().equals("")
                                    || !respOrderDetailBean.getDeducMoneyReceive().equals("") || !respOrderDetailBean.getDeducMoneySend().equals("")) {
                                // With any deduction present, each deduction line is shown only
                                // when its own field is non-empty. Score deductions are shown in
                                // points and money deductions in yuan.
                                if (respOrderDetailBean.getDeducScoreReceive().equals("")) {
                                    tv_koufen1.setVisibility(View.GONE);
                                } else {
                                    tv_koufen1.setVisibility(View.VISIBLE);
                                    tv_koufen1.setText("未按规定时间取件扣" + respOrderDetailBean.getDeducScoreReceive() + "分");
                                }
                                if (respOrderDetailBean.getDeducScoreSend().equals("")) {
                                    tv_koufen2.setVisibility(View.GONE);
                                } else {
                                    tv_koufen2.setVisibility(View.VISIBLE);
                                    tv_koufen2.setText("未按规定时间送达扣" + respOrderDetailBean.getDeducScoreSend() + "分");
                                }
                                if (respOrderDetailBean.getDeducMoneyReceive().equals("")) {
                                    tv_kouqian1.setVisibility(View.GONE);
                                } else {
                                    tv_kouqian1.setVisibility(View.VISIBLE);
                                    tv_kouqian1.setText("未按规定时间取件扣" + respOrderDetailBean.getDeducMoneyReceive() + "元");
                                }
                                if (respOrderDetailBean.getDeducMoneySend().equals("")) {
                                    tv_kouqian2.setVisibility(View.GONE);
                                } else {
                                    tv_kouqian2.setVisibility(View.VISIBLE);
                                    tv_kouqian2.setText("未按规定时间送达扣" + respOrderDetailBean.getDeducMoneySend() + "元");
                                }
                            }

                        } catch (JSONException e) {
                            // A JSON failure here is only logged; fields filled before it stay
                            // filled and the rest stay as they were.
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    // Catches anything thrown while decoding, parsing or filling views, such as a
                    // failed number parse or a missing field, and only logs it, so the screen
                    // stops updating at the point of failure.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A failed request only reaches the superclass; this screen shows no message and
                // keeps its unfilled views.
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    /**
     * Feeds the mall order's products to the list view, reading the activity's list field on every
     * call so it follows whatever reference the callback last assigned.
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returning 0 for a null list lets the adapter be attached before the reply arrives.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids of their own, so the position doubles as the id.
            return position;
        }

        /**
         * Inflates a row only when no recycled view is given and stores its child views in a
         * ViewHolder tag; recycled rows reuse the holder and are overwritten with the product at
         * the requested position.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            LayoutInflater inflater = getLayoutInflater();
            if (view == null) {
                view = inflater.inflate(R.layout.listview_item_commodity, viewGroup, false);
                holder = new ViewHolder();
                holder.iv_picture = (ImageView) view.findViewById(R.id.iv_picture);
                holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
                holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
                holder.tv_count = (TextView) view.findViewById(R.id.tv_count);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Product pictures are loaded from the service base URL plus the picture path in the
            // product bean, with a placeholder drawable shown until loading finishes.
            Glide.with(MyOrderDetailActivity.this).load(Constant.getServiceUrl() + list.get(position).getPicture())
                    .placeholder(R.drawable.edittext_bg).into(holder.iv_picture);
            // Prefixing "" turns the name into a string, so a null name shows as "null" rather
            // than failing.
            holder.tv_name.setText("" + list.get(position).getProductName());
            holder.tv_price.setText("￥" + list.get(position).getAmount());
            holder.tv_count.setText("x" + list.get(position).getProductNum());
            return view;
        }
    }

    /**
     * Holds one row's child views so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder {
        TextView tv_name;
        TextView tv_price;
        TextView tv_count;
        ImageView iv_picture;
    }

    /**
     * The home item is the toolbar's up arrow enabled in initToolbar; it closes this screen, and
     * the event still goes on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
