/*
 * Shows one delivery order to a courier and moves it through its states by server calls. onCreate
 * reads the user and order ids, then queues handler messages that set up the map and bind the
 * views. Each onResume fetches the order details and the courier's current-order status. The
 * details callback fills the views, stores the pickup and delivery coordinates, draws markers and
 * riding routes on the Baidu map, and picks which action buttons show for the order state. The
 * accept, start and finish buttons call receiveOrder with flags "1", "2" and "3", gated by work
 * status, server data and a 500 m distance check, and each success reloads the details.
 */
package com.garrono.tssps.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.GoPushIdBean;
import com.garrono.tssps.bean.GoUserIdBean;
import com.garrono.tssps.bean.ReqOrderDetilsBean;
import com.garrono.tssps.bean.ReqReceiveOrderBean;
import com.garrono.tssps.bean.RespIsOrderAndZhiBean;
import com.garrono.tssps.bean.RespOrderDetailBean;
import com.garrono.tssps.bean.RespTakeTimeBean;
import com.garrono.tssps.dialog.CodeDialog;
import com.garrono.tssps.dialog.LogoutDialog;
import com.garrono.tssps.utils.BikingRouteOverlay;
import com.garrono.tssps.utils.CommonUtil;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.PublicWay;
import com.garrono.tssps.utils.ShapeLoadingDialog;
import com.garrono.tssps.utils.Single;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRoutePlanOption;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 类名称：OrderdetailsActivity
 * 类描述：订单详情
 */
public class OrderdetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The view fields below are null until initial() runs from the handler message queued in
     * onCreate. The success callback of orderDetails writes into most of them, so binding must
     * happen before that callback arrives.
     */
    private TextView ordercode_textview;
    private TextView money_textview;
    private TextView name_textview;
    private TextView phone_textview;
    private TextView address_textview;
    private TextView juli_textview;
    private TextView toolsname_textview;
    private TextView weight_textview;
    private TextView receivetime_textview;
    private TextView time_textview;
    private TextView time1_textview;
    private TextView time2_textview;
    private TextView sendname_textview;
    private TextView sendphone_textview;
    private TextView sendaddress_textview;
    private TextView tv_activeDistance;
    private TextView tv_instance;
    private TextView ordertype_textview;
    private TextView goods_textview;
    private TextView earnmoney_textview;
    private TextView jijianaddress;
    private TextView shoujianaddress;
    private TextView goodsweight_textview;
    private TextView remark_textview;
    private TextView list_textview;
    private TextView bad_weather_textview;
    private TextView tip_textview;
    private TextView directSend_textview;
    private TextView hasfinish_textview;
    /**
     * Action buttons for the order flow. orderDetails shows at most one group for a given order
     * state (receive, start, or sendcode plus finish), and onClick sends each one to its own
     * request path.
     */
    private Button receive_button;
    private Button start_button;
    private Button sendcode_button;
    private Button finish_button;
    /**
     * Found directly in onCreate rather than in initial(), because onResume, onPause and onDestroy
     * forward lifecycle calls to it, and initMap reads it from the first handler message.
     */
    private MapView bmapView;
    private BaiduMap baiduMap;
    private LinearLayout zhinazhisong_linearlayout;
    private LinearLayout xiaofei_linearlayout;
    private LinearLayout ticheng_linearlayout;
    private LinearLayout bad_weather_linearlayout;
    private RelativeLayout receivetime_relativelayout;
    private RelativeLayout guidingqujianshijian_relativelayout;
    private RelativeLayout guidingsongdashijian_relativelayout;
    private RelativeLayout tuojiwuleixing_relativelayout;
    private RelativeLayout zhongliang_relativelayout;
    /**
     * Radius in metres, so getDistance returns metres. The "< 500" checks on the start and finish
     * buttons therefore mean half a kilometre.
     */
    private double EARTH_RADIUS = 6378137.0;
    /**
     * Created lazily in initMap and shared by both riding searches, the pickup leg and the
     * delivery leg. Both results arrive at the one listener that initPlan installs, and onDestroy
     * destroys it.
     */
    private RoutePlanSearch routePlanSearch;
    /**
     * The first option plans from the position passed in the Intent to the pickup point
     * (setLocation). The second plans from the pickup point to the delivery point (setLocation1).
     */
    private BikingRoutePlanOption bikingRoutePlanOption;
    private BikingRoutePlanOption bikingRoutePlanOption1;
    private PlanNode startNode;
    private PlanNode endNode;
    private PlanNode startNode1;
    private PlanNode endNode1;
    /**
     * Holds only the marker added last. Each initOverlay method overwrites it, so after a load it
     * refers to the delivery marker.
     */
    private Marker marker;
    //网络请求用到的参数
    private String userId, userType, orderId, orderFlag;
    //弹窗
    private CodeDialog codeDialog;
    //等待控件
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * 6-second cooldown on the receive button, created only for order state "3". Its onFinish sets
     * the field back to null so a later load can create a new one.
     */
    private CountDownTimer timer;
    /**
     * 60-second cooldown on the send-code button. It is also reset to null in onFinish, and
     * onDestroy cancels both timers so no tick touches views after destruction.
     */
    private CountDownTimer mTimer;
    //寄件位置经纬度
    private double latitudeji, longitudeji;
    //收货人经纬度
    private double latitudeshou, longitudeshou;
    //我的经纬度
    private double longitude, latitude;
    //距离
    private double juli;
    //商品列表
    private List<RespOrderDetailBean.ProductListBean> list;
    /**
     * A new adapter is built each time the goods dialog opens, always wrapping the current list
     * field.
     */
    private OrderdetailsAdapter orderdetailsAdapter;
    //取消订单
    private Button cancel_button;
    //接直单
    RespIsOrderAndZhiBean respIsOrderAndZhiBean;
    //订单详情
    RespOrderDetailBean respOrderDetailBean;


    /**
     * Bound to the main thread's looper because it is created with the activity. sendEmptyMessage
     * queues the work, so initMap (what 100) and initial (what 101) run after onCreate returns, in
     * the order they were posted.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100:
                    initMap();
                    break;
                case 101:
                    initial();
                    break;
                default:
                    break;

            }
        }

    };

    /**
     * Entry point: stores the ids the requests need, copies the courier position from
     * MainActivity's static fields, sets up the toolbar, and defers map and view setup to the
     * handler.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderdetails);
        PublicWay.activityList.add(this);
        // All values come from the "TUSOUSOU" preferences file and default to "" when missing. The
        // request methods read userId and accessToken from the same file again instead of using
        // these fields.
        userId = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", "");
        orderId = getIntent().getStringExtra("orderId");
        userType = getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userType", "");
        bmapView = (MapView) findViewById(R.id.bmapView);
        // A snapshot of MainActivity's position taken at creation. orderDetails sends it to the
        // server, and the start and finish handlers copy it again before their distance checks.
        latitude = MainActivity.latitude;
        longitude = MainActivity.longitude;
        initToolbar();
        // Message 100 is handled before 101, so the map exists before the views are bound.
        handler.sendEmptyMessage(100);
        handler.sendEmptyMessage(101);
    }

    /**
     * Runs on every return to the foreground. Details and courier status are therefore refetched
     * each time, and the map is re-centred, while initMap's null check keeps the one
     * RoutePlanSearch instance.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bmapView.onResume();   //activity生命周期中的调用bmapView的
        initMap();
        // orderDetails replaces respOrderDetailBean and redraws the screen. isOrder replaces
        // respIsOrderAndZhiBean, which the receive button checks before accepting.
        orderDetails();
        isOrder();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bmapView.onPause();  //activity生命周期中的调用bmapView的
    }

    /**
     * Tears down the map view and the route search. It also cancels any running countdowns so
     * their onTick and onFinish calls stop after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bmapView.onDestroy();  //activity生命周期中销毁bmapView的
        routePlanSearch.destroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    //初始化地图
    private void initMap() {
        // Obtains the map from the view on each call. The marker and route methods later add
        // overlays to the same map object through the baiduMap field.
        baiduMap = bmapView.getMap(); //获取baidumap
        baiduMap.setMapType(1);//设置地图类型
        // The null check keeps repeated calls from onResume from creating extra search instances.
        // Only one listener and one destroy call apply to the shared instance.
        if (routePlanSearch == null) {
            routePlanSearch = RoutePlanSearch.newInstance();
        }
        //设置地图显示的经度、纬度
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(getIntent().getDoubleExtra("latitude", 0.0), getIntent().getDoubleExtra("longitude", 0.0)));
        //地图使用动画，显示定位的位置
        baiduMap.animateMapStatus(mMapStatusUpdate);
    }

    /**
     * The toolbar's own title is blanked and the heading goes into a separate TextView. Enabling
     * home-as-up shows the back arrow that onOptionsItemSelected handles.
     */
    private void initToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("订单详情");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        // 获取ActionBar
        ActionBar mActionBar = getSupportActionBar();
        // 设置显示或隐藏图标
        mActionBar.setDisplayHomeAsUpEnabled(true);
    }

    //返回键
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home arrow is handled here, by finishing the activity. Every other item falls
        // through to the superclass, whose result is returned.
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Binds every view, sets the first visibility of the contact fields from the Intent's order
     * state, and registers this activity as the click listener. Server data later overrides much
     * of this in orderDetails.
     */
    private void initial() {
        //控件绑定
        ordercode_textview = (TextView) findViewById(R.id.ordercode_textview);
        money_textview = (TextView) findViewById(R.id.money_textview);
        name_textview = (TextView) findViewById(R.id.name_textview);
        phone_textview = (TextView) findViewById(R.id.phone_textview);
        address_textview = (TextView) findViewById(R.id.address_textview);
        receivetime_textview = (TextView) findViewById(R.id.receivetime_textview);
        time_textview = (TextView) findViewById(R.id.time_textview);
        time1_textview = (TextView) findViewById(R.id.time1_textview);
        time2_textview = (TextView) findViewById(R.id.time2_textview);
        sendname_textview = (TextView) findViewById(R.id.sendname_textview);
        sendphone_textview = (TextView) findViewById(R.id.sendphone_textview);
        sendaddress_textview = (TextView) findViewById(R.id.sendaddress_textview);
        ordertype_textview = (TextView) findViewById(R.id.ordertype_textview);
        goods_textview = (TextView) findViewById(R.id.goods_textview);
        earnmoney_textview = (TextView) findViewById(R.id.earnmoney_textview);
        jijianaddress = (TextView) findViewById(R.id.jijianaddress);
        shoujianaddress = (TextView) findViewById(R.id.shoujianaddress);
        goodsweight_textview = (TextView) findViewById(R.id.goodsweight_textview);
        remark_textview = (TextView) findViewById(R.id.remark_textview);
        tip_textview = (TextView) findViewById(R.id.tip_textview);
        directSend_textview = (TextView) findViewById(R.id.directSend_textview);
        bad_weather_textview = (TextView) findViewById(R.id.bad_weather_textview);
        list_textview = (TextView) findViewById(R.id.list_textview);
        receive_button = (Button) findViewById(R.id.receive_button);
        start_button = (Button) findViewById(R.id.start_button);
        sendcode_button = (Button) findViewById(R.id.sendcode_button);
        finish_button = (Button) findViewById(R.id.finish_button);
        xiaofei_linearlayout = (LinearLayout) findViewById(R.id.xiaofei_linearlayout);
        zhinazhisong_linearlayout = (LinearLayout) findViewById(R.id.zhinazhisong_linearlayout);
        ticheng_linearlayout = (LinearLayout) findViewById(R.id.ticheng_linearlayout);
        bad_weather_linearlayout = (LinearLayout) findViewById(R.id.bad_weather_linearlayout);
        //订单已完成提示
        hasfinish_textview = (TextView) findViewById(R.id.hasfinish_textview);
        //接单时间布局
        receivetime_relativelayout = (RelativeLayout) findViewById(R.id.receivetime_relativelayout);
        //导航取件时间布局
        guidingqujianshijian_relativelayout = (RelativeLayout) findViewById(R.id.guidingqujianshijian_relativelayout);
        //导航送达时间布局
        guidingsongdashijian_relativelayout = (RelativeLayout) findViewById(R.id.guidingsongdashijian_relativelayout);
        //托寄物类型布局
        tuojiwuleixing_relativelayout = (RelativeLayout) findViewById(R.id.tuojiwuleixing_relativelayout);
        //重量布局
        zhongliang_relativelayout = (RelativeLayout) findViewById(R.id.zhongliang_relativelayout);

        juli_textview = (TextView) findViewById(R.id.juli_textview);
        weight_textview = (TextView) findViewById(R.id.weight_textview);
        //有效行程
        tv_activeDistance = (TextView) findViewById(R.id.tv_activeDistance);
        //订单预计行程
        tv_instance = (TextView) findViewById(R.id.tv_instance);

        toolsname_textview = (TextView) findViewById(R.id.toolsname_textview);
        cancel_button = (Button) findViewById(R.id.cancel_button);
        // Taken from the launching Intent, not the server. The caller must supply it, because
        // equals is called on it directly.
        String orderState = getIntent().getStringExtra("orderState");

        // State "1" hides both contact names and phones. "2" shows them plus the cancel button,
        // and "3" shows them without touching the cancel button. Any other value leaves the layout
        // defaults, and receiveOrder makes the contacts visible again once a request starts.
        if (orderState.equals("1")) {
            sendname_textview.setVisibility(View.INVISIBLE);
            sendphone_textview.setVisibility(View.INVISIBLE);
            name_textview.setVisibility(View.INVISIBLE);
            phone_textview.setVisibility(View.INVISIBLE);

        } else if (orderState.equals("2")) {
            sendname_textview.setVisibility(View.VISIBLE);
            sendphone_textview.setVisibility(View.VISIBLE);
            name_textview.setVisibility(View.VISIBLE);
            phone_textview.setVisibility(View.VISIBLE);
            cancel_button.setVisibility(View.VISIBLE);
        } else if (orderState.equals("3")) {
            sendname_textview.setVisibility(View.VISIBLE);
            sendphone_textview.setVisibility(View.VISIBLE);
            name_textview.setVisibility(View.VISIBLE);
            phone_textview.setVisibility(View.VISIBLE);

        }
        // User types "3" and "4" both reveal the commission row. Any other type leaves it as the
        // layout defines it, and the preference is read again here instead of from the userType
        // field.
        if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userType", "").equals("3")) {
            ticheng_linearlayout.setVisibility(View.VISIBLE);
        } else if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userType", "").equals("4")) {
            ticheng_linearlayout.setVisibility(View.VISIBLE);
        }

        // All of these land in onClick(View), which switches on the view id.
        phone_textview.setOnClickListener(this);
        address_textview.setOnClickListener(this);
        sendphone_textview.setOnClickListener(this);
        sendaddress_textview.setOnClickListener(this);
        jijianaddress.setOnClickListener(this);
        shoujianaddress.setOnClickListener(this);
        list_textview.setOnClickListener(this);
        receive_button.setOnClickListener(this);
        start_button.setOnClickListener(this);
        sendcode_button.setOnClickListener(this);
        finish_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);

    }

    //导航提示对话框

    public void dialog(final int destination) {
        final LogoutDialog logoutDialog = new LogoutDialog(this, getResources().getIdentifier("MyDialog", "style", getPackageName()));// 创建自定义样式dialog
        logoutDialog.showDialog("提示", "是否开启百度地图进行导航？");
        logoutDialog.getSure_button().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is cancelled before navigation starts, so it is not left on screen
                // when the map app opens.
                logoutDialog.cancel();
                if (destination == 1) {
                    qujiandaohang();
                } else if (destination == 2) {
                    shoujiandaohang();
                }
            }
        });
        logoutDialog.getCancel_button().setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logoutDialog.cancel();//取消dialog
            }
        });
    }

    //取件导航
    private void qujiandaohang() {
        // Builds an "intent:" URI for the Baidu map app and parses it with Intent.getIntent, the
        // older equivalent of Intent.parseUri(uri, 0). The origin is the position from the
        // launching Intent, the destination is the pickup coordinates, and the mode is riding.
        Intent intent = null;
        try {
            intent = Intent.getIntent("intent://map/direction?" +
                    "origin=latlng:" + getIntent().getDoubleExtra("latitude", 0.0) + "," + getIntent().getDoubleExtra("longitude", 0.0) + "|name:我的位置&" +   //起点
                    "destination=latlng:" + latitudeji + "," + longitudeji + "|name:终点&" +         //目的地
                    "mode=riding&" +          //导航路线方式
                    "region=哈尔滨&" +
                    "referer=Autohome|GasStation#Intent;" +
                    "scheme=bdapp;" +
                    "package=com.baidu.BaiduMap;" +
                    "end");
            // startActivity throws ActivityNotFoundException when nothing resolves the intent, so
            // the package is checked first and a snackbar is shown instead when it is absent.
            if (isInstalled("com.baidu.BaiduMap")) {
                startActivity(intent); //启动调用
            } else {
                final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "未检测到百度地图，请下载安装百度地图后使用！", Snackbar.LENGTH_SHORT);
                View v = bar.getView();
                v.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                bar.show();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    //送达导航
    private void shoujiandaohang() {
        // Same launch as qujiandaohang, but the route runs from the pickup coordinates to the
        // delivery coordinates. Both pairs stay 0.0 until orderDetails has parsed them.
        Intent intent = null;
        try {
            intent = Intent.getIntent("intent://map/direction?" +
                    "origin=latlng:" + latitudeji + "," + longitudeji + "|name:我的位置&" +   //起点
                    "destination=latlng:" + latitudeshou + "," + longitudeshou + "|name:终点&" +         //目的地
                    "mode=riding&" +          //导航路线方式
                    "region=哈尔滨&" +
                    "referer=Autohome|GasStation#Intent;" +
                    "scheme=bdapp;" +
                    "package=com.baidu.BaiduMap;" +
                    "end");
            if (isInstalled("com.baidu.BaiduMap")) {
                startActivity(intent); //启动调用
            } else {
                final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "未检测到百度地图，请下载安装百度地图后使用！", Snackbar.LENGTH_SHORT);
                View v = bar.getView();
                v.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                bar.show();
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    //判断百度地图应用是否安装
    private boolean isInstalled(String packageName) {
        try {
            return getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * One Intent is created per click, but only the two dial cases use it. The navigation, list,
     * order and cancel cases hand off to other methods.
     */
    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.sendphone_textview:
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call. The number is whatever the TextView shows, so it is empty before the
                // details load.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + sendphone_textview.getText().toString()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            // The sender address text and the pickup address label both open navigation 1. The
            // receiver address text and the delivery address label open navigation 2.
            case R.id.sendaddress_textview:
                dialog(1);
                break;
            case R.id.phone_textview:
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phone_textview.getText().toString()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.address_textview:
                dialog(2);
                break;
            case R.id.list_textview:
                GoodSetDialog();
                break;
            case R.id.jijianaddress:
                dialog(1);
                break;
            case R.id.shoujianaddress:
                dialog(2);
                break;
            case R.id.receive_button:
                // Acceptance is gated in this order: the preference "isIdentification" must equal
                // 4, then MainActivity.work must be true, then the courier status from isOrder
                // decides.
                if (getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getInt("isIdentification", 0) == 4) {
                    if (MainActivity.work) {
                        // If the status has not arrived yet, the click only requests it again. The
                        // courier has to press the button a second time once respIsOrderAndZhiBean
                        // is filled.
                        if (respIsOrderAndZhiBean == null) {
                            isOrder();
                        } else if (respIsOrderAndZhiBean.getIsOrders().equals("2")) {
                            orderFlag = "1";
                            receiveOrder(orderFlag);
                        } else if (respIsOrderAndZhiBean.getIsOrders().equals("1")) {
                            if (respIsOrderAndZhiBean.getIsDirect().equals("1")) {
                                final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "已接直拿直送订单，请完成订单后再接单！", Snackbar.LENGTH_SHORT);
                                View v = bar.getView();
                                v.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                                bar.show();
                            } else if (respIsOrderAndZhiBean.getIsDirect().equals("2")) {
                                // This branch reads respOrderDetailBean, so it relies on
                                // orderDetails having succeeded before the click.
                                if (respOrderDetailBean.getIsDirectSend().equals("1")) {
                                    final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "当前有未完成订单，不能接直拿直送订单！", Snackbar.LENGTH_SHORT);
                                    View v = bar.getView();
                                    v.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                                    bar.show();
                                } else if (respOrderDetailBean.getIsDirectSend().equals("2")) {
                                    orderFlag = "1";
                                    receiveOrder(orderFlag);
                                }
                            }
                        }
                    } else {
                        final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "请开工后再进行操作", Snackbar.LENGTH_SHORT);
                        View v = bar.getView();
                        v.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                        bar.show();
                    }

                } else {
                    final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "请先完成实名认证！", Snackbar.LENGTH_SHORT);
                    View v = bar.getView();
                    v.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    bar.show();
                }

                break;
            case R.id.start_button:
                if (MainActivity.work) {
                    // The position is copied from MainActivity again at click time, so the
                    // distance check uses the latest shared fix rather than the one taken in
                    // onCreate.
                    latitude = MainActivity.latitude;
                    longitude = MainActivity.longitude;
                    // A zero in either coordinate is taken as no fix yet and produces the
                    // "locating, try again" snackbar. A real position with a coordinate of exactly
                    // 0 would be rejected the same way.
                    if (0 != longitude && 0 != latitude) {
                        // getDistance takes longitude before latitude. For example, a pickup
                        // 0.004° of latitude north of the courier is about 445 m away and passes,
                        // while 0.005° is about 557 m and is refused.
                        if (getDistance(longitude, latitude, longitudeji, latitudeji) < 500) {
                            // The cancel button is hidden as soon as the start request is sent,
                            // before the server replies.
                            cancel_button.setVisibility(View.GONE);
                            orderFlag = "2";
                            receiveOrder(orderFlag);
                        } else {
                            latitude = MainActivity.latitude;
                            longitude = MainActivity.longitude;
                            final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "距离取件位置较远，请确认当前位置。", Snackbar.LENGTH_SHORT);
                            View v = bar.getView();
                            v.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                            bar.show();
                        }
                    } else {
                        latitude = MainActivity.latitude;
                        longitude = MainActivity.longitude;
                        final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "定位中，请稍后重试！", Snackbar.LENGTH_SHORT);
                        View v = bar.getView();
                        v.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                        bar.show();
                    }
                } else {
                    final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "请开工后再进行操作", Snackbar.LENGTH_SHORT);
                    View v = bar.getView();
                    v.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    bar.show();
                }
                break;
            case R.id.sendcode_button:
                if (MainActivity.work) {
                    // The code request is sent on every click while working. The countdown below
                    // is created only when none is running, and it blocks further clicks through
                    // setClickable(false) on each tick.
                    sendcode(orderId);
                    // 倒计时类的初始化   第一个参数表示总时间，第二个参数表示间隔时间。
                    if (mTimer == null) {
                        mTimer = new CountDownTimer(60 * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!OrderdetailsActivity.this.isFinishing()) {
                                    sendcode_button.setClickable(false);
                                    // Integer division truncates: a tick at 59,990 ms shows
                                    // "59s后获取", and a tick at 999 ms would show "0s".
                                    int remainTime = (int) (millisUntilFinished / 1000);
                                    sendcode_button.setText(remainTime + "s后获取");
                                    sendcode_button.setFocusable(true);
                                    sendcode_button.isFocusableInTouchMode();
                                }
                            }

                            //结束后回调
                            @Override
                            public void onFinish() {
                                // Clearing the field lets the next click build a fresh 60-second
                                // timer. The button text returns to its idle label.
                                mTimer = null;
                                sendcode_button.setClickable(true);
                                sendcode_button.setText("发送收货码");
                            }
                        };
                        mTimer.start();

                    }
                } else {
                    final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "请开工后再进行操作", Snackbar.LENGTH_SHORT);
                    View v = bar.getView();
                    v.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    bar.show();
                }
                break;
            case R.id.finish_button:
                System.out.print("送达距离》》》》》》》" + getDistance(longitude, latitude, longitudeshou, latitudeshou));
                if (MainActivity.work) {
                    latitude = MainActivity.latitude;
                    longitude = MainActivity.longitude;
                    // The position fields are refreshed when the dialog opens, not when it is
                    // confirmed. The confirm handler's distance check uses the fix from the moment
                    // the button was pressed.
                    if (0 != longitude && 0 != latitude) {
                        // Kept in a field because receiveOrder("3") reads the entered code from
                        // codeDialog.main_edittext after this dialog has been dismissed.
                        codeDialog = new CodeDialog(this, getResources().getIdentifier("MyDialog", "style", getPackageName()));// 创建自定义样式dialog
                        codeDialog.showDialog("请填写收货码", "");
                        codeDialog.getSure_button().setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                codeDialog.dismiss();
                                // Same 500 m rule as the start button, measured against the
                                // delivery coordinates. Only a pass submits flag "3" with the
                                // typed code.
                                if (getDistance(longitude, latitude, longitudeshou, latitudeshou) < 500) {
                                    orderFlag = "3";
                                    receiveOrder(orderFlag);
                                } else {
                                    // A failed check refreshes the position fields, and the dialog
                                    // stays dismissed. The courier must press finish again to
                                    // retry.
                                    latitude = MainActivity.latitude;
                                    longitude = MainActivity.longitude;
                                    final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "距离收件位置较远，请确认当前位置。", Snackbar.LENGTH_SHORT);
                                    View v2 = bar.getView();
                                    v2.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                                    bar.show();
                                }
                            }
                        });
                        codeDialog.getCancel_button().setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                codeDialog.dismiss();
                            }
                        });
                    } else {
                        latitude = MainActivity.latitude;
                        longitude = MainActivity.longitude;
                        final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "定位中，请稍后重试！", Snackbar.LENGTH_SHORT);
                        View v = bar.getView();
                        v.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                        bar.show();
                    }
                } else {
                    final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "请开工后再进行操作", Snackbar.LENGTH_SHORT);
                    View v = bar.getView();
                    v.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
                    bar.show();
                }
                break;
            case R.id.cancel_button:
                showalertdialog();
                break;
        }
    }

    /**
     * Modal confirmation, and setCancelable(false) means only the two buttons close it. Only the
     * positive button calls cancelorder.
     */
    private void showalertdialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderdetailsActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        alertDialog.setTitle("温馨提示");
        alertDialog.setMessage("取消订单将对您的信用积分和收益产生影响,确定取消订单?");
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                cancelorder();

            }
        });
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();

            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Posts the cancel request with a loading dialog that is assigned to the shared
     * shapeLoadingDialog field. Both callbacks dismiss whatever that field holds when they run.
     */
    private void cancelorder() {
        shapeLoadingDialog = new ShapeLoadingDialog(OrderdetailsActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpParams params = new HttpParams();
        ReqReceiveOrderBean reqReceiveOrderBean = new ReqReceiveOrderBean();
        reqReceiveOrderBean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        reqReceiveOrderBean.setOrderId(orderId);
        Gson gson = new Gson();
        String jsonParams = gson.toJson(reqReceiveOrderBean);
        // Every request here follows one shape: the endpoint path is appended to
        // Constant.getServiceUrl(), and the JSON body goes in the "params" form field next to
        // appkey, userId and accessToken.
        String url = "order/sendUserCancel";
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonParams);
        params.put("userId", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("accessToken", ""));

        Single.getInstance().post(Constant.getServiceUrl() + url, params, new HttpCallBack() {

            public void onSuccess(String t) {

                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // URLDecoder throws on a "%" that is not followed by two hex digits. Those are
                    // first rewritten as "%25", so "50%off" becomes "50%25off" and decodes back to
                    // "50%off", while a valid "%20" still decodes to a space. URLDecoder also
                    // turns "+" into a space.
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");
                    final BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    // Code "0000" is the success branch. The activity is finished and the server
                    // message is still shown on its root view. Any other code shows the server
                    // message and keeps the screen open.
                    if (backRespondBean.getCode().equals("0000")) {
                        System.out.println("取消订单----成功：" + backRespondBean.getMsg());
                        finish();
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), backRespondBean.getMsg(), Snackbar.LENGTH_LONG);
                            View v = bar.getView();
                            v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                            bar.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {

                        final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View v = bar.getView();
                        v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                        bar.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View v = bar.getView();
                    v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                    bar.show();
                }
            }

            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View v = bar.getView();
                v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                bar.show();
            }
        });
    }

    //商品列表
    private void GoodSetDialog() {

        // Lists the products from the most recent details response. If no list has been loaded,
        // the adapter's getCount returns 0 and the dialog opens empty.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(OrderdetailsActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        alertDialog.setTitle("商品列表");

        LayoutInflater inflater = LayoutInflater.from(OrderdetailsActivity.this);
        // Inflated with a null root because AlertDialog supplies the parent when setView attaches
        // it.
        View dialogView = inflater.inflate(R.layout.dialog_goodslist, null);

        ListView goodslist_listview = (ListView) dialogView.findViewById(R.id.goodslist_listview);
        orderdetailsAdapter = new OrderdetailsAdapter(OrderdetailsActivity.this, list);
        goodslist_listview.setAdapter(orderdetailsAdapter);
        goodslist_listview.setFocusable(false);
        alertDialog.setView(dialogView);


        alertDialog.show();
    }


    //订单详情
    public void orderDetails() {
        // A new loading dialog is created on every call, from onResume and after each successful
        // state change. The shared field always points at the newest one.
        shapeLoadingDialog = new ShapeLoadingDialog(OrderdetailsActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpParams params = new HttpParams();
        ReqOrderDetilsBean reqOrderDetilsBean = new ReqOrderDetilsBean();
        reqOrderDetilsBean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        // The order id is read from the Intent again rather than from the orderId field. The
        // position sent is the one last copied into the latitude and longitude fields.
        reqOrderDetilsBean.setOrderId(getIntent().getStringExtra("orderId"));
        reqOrderDetilsBean.setLatitude(String.valueOf(latitude));
        reqOrderDetilsBean.setLongitude(String.valueOf(longitude));
        Log.e("接到的ID", getIntent().getStringExtra("orderId"));
        // Page 1 with size 100 requests up to 100 product rows in one response.
        reqOrderDetilsBean.setPageNo("1");
        reqOrderDetilsBean.setPageSize("100");

        Gson gson = new Gson();
        String jsonParams = gson.toJson(reqOrderDetilsBean);
        System.out.println("订单详情接口----输入值：" + jsonParams);
        String url = "order/sendOrderDetail";
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonParams);
        params.put("userId", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("accessToken", ""));

        Single.getInstance().post(Constant.getServiceUrl() + url, params, new HttpCallBack() {

            public void onSuccess(String t) {

                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    System.out.println("订单详情接口----返回值：" + t);
                    // Same percent repair and URL-decoding as in cancelorder, applied before the
                    // response is parsed as JSON.
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");
                    final BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        System.out.println("订单详情接口----成功：" + backRespondBean.getMsg());
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            // The "data" object becomes the shared respOrderDetailBean. Its
                            // product list replaces the list field that GoodSetDialog shows.
                            respOrderDetailBean = gson.fromJson(jsonObject.getString("data"), RespOrderDetailBean.class);
                            list = respOrderDetailBean.getProductList();
                            // Types "1" and "2" show the weight rows and hide the product-list
                            // link. Type "3" does the reverse and also hides the tip row, but the
                            // tip check further down runs later and can show that row again.
                            if (respOrderDetailBean.getOrderType().equals("1")) {
                                ordertype_textview.setText("订单类型:寄件订单");
                                list_textview.setVisibility(View.GONE);
                                goodsweight_textview.setVisibility(View.VISIBLE);
                                goodsweight_textview.setText(respOrderDetailBean.getWeight() + "KG");
                                tuojiwuleixing_relativelayout.setVisibility(View.VISIBLE);
                                zhongliang_relativelayout.setVisibility(View.VISIBLE);
                            } else if (respOrderDetailBean.getOrderType().equals("2")) {
                                ordertype_textview.setText("订单类型:取件订单");
                                list_textview.setVisibility(View.GONE);
                                goodsweight_textview.setVisibility(View.VISIBLE);
                                goodsweight_textview.setText(respOrderDetailBean.getWeight() + "KG");
                                tuojiwuleixing_relativelayout.setVisibility(View.VISIBLE);
                                zhongliang_relativelayout.setVisibility(View.VISIBLE);
                            } else if (respOrderDetailBean.getOrderType().equals("3")) {
                                ordertype_textview.setText("订单类型:商城订单");
                                list_textview.setVisibility(View.VISIBLE);
                                goodsweight_textview.setVisibility(View.GONE);
                                tuojiwuleixing_relativelayout.setVisibility(View.GONE);
                                zhongliang_relativelayout.setVisibility(View.GONE);
                                xiaofei_linearlayout.setVisibility(View.GONE);
                            }
                            // isNowSend "1" shows the send-immediately text, and "2" shows the
                            // scheduled send time. Other values leave the previous text.
                            if (respOrderDetailBean.getIsNowSend().equals("1")) {
                                time_textview.setText("立即送出");
                            } else if (respOrderDetailBean.getIsNowSend().equals("2")) {
                                time_textview.setText(respOrderDetailBean.getSendTime());
                            }
                            tv_activeDistance.setText(respOrderDetailBean.getActiveDistance() + "公里");
                            tv_instance.setText(respOrderDetailBean.getInstance() + "公里");
                            ordercode_textview.setText(respOrderDetailBean.getOrderCode());
                            sendname_textview.setText(respOrderDetailBean.getSendUserName());
                            sendphone_textview.setText(respOrderDetailBean.getSendUserPhone());
                            sendaddress_textview.setText(CommonUtil.FilterStr(respOrderDetailBean.getSendAddress()));
                            name_textview.setText(respOrderDetailBean.getUserName());
                            phone_textview.setText(respOrderDetailBean.getUserPhone());
                            address_textview.setText(CommonUtil.FilterStr(respOrderDetailBean.getAddress()));
                            toolsname_textview.setText(respOrderDetailBean.getDisToolsName());
                            double commission = respOrderDetailBean.getCommission();
                            // An empty tip or bad-weather surcharge counts as 0. A non-numeric
                            // value throws NumberFormatException, which the outer catch only logs,
                            // so the rest of the screen is not filled.
                            double tip = TextUtils.isEmpty(respOrderDetailBean.getTip()) ? 0 : Double.valueOf(respOrderDetailBean.getTip());
                            double bad_weather = 0;
                            if (!TextUtils.isEmpty(respOrderDetailBean.getBadWeather())) {
                                bad_weather = Double.valueOf(respOrderDetailBean.getBadWeather());
                            } else {
                                bad_weather = 0;
                            }
                            double zhinazhisong = 0;
                            // The direct-send fee is added only when isDirectSend is "1". For
                            // example, commission 8.0, tip "2", bad weather "1.50" and direct send
                            // "3" give 14.5, shown as "￥14.50". The tip is added whatever its
                            // tipType.
                            if (respOrderDetailBean.getIsDirectSend().equals("1")) {
                                zhinazhisong = Double.valueOf(respOrderDetailBean.getDirectSend());
                                double allmoney = commission + tip + bad_weather + zhinazhisong;
                                money_textview.setText("￥" + String.format("%.2f", allmoney));
                            } else {
                                double allmoney = commission + tip + bad_weather;
                                money_textview.setText("￥" + String.format("%.2f", allmoney));
                            }
                            weight_textview.setText("重量:" + respOrderDetailBean.getWeight() + "kg");
                            // The earnings field shows the commission alone, without the tip,
                            // surcharge or direct-send fee that the total above includes.
                            earnmoney_textview.setText("￥" + String.format("%.2f", respOrderDetailBean.getCommission()));
                            // An empty remark shows the none text. Any other remark is shown in
                            // red.
                            if (respOrderDetailBean.getRemarks().equals("")) {
                                remark_textview.setText("无");
                            } else {
                                remark_textview.setTextColor(getResources().getColor(R.color.red));
                                remark_textview.setText(respOrderDetailBean.getRemarks());
                            }
                            // These must be parsed before the route and marker calls below, which
                            // read the four coordinate fields.
                            latitudeji = Double.parseDouble(respOrderDetailBean.getLatitudeJi());
                            longitudeji = Double.parseDouble(respOrderDetailBean.getLongitudeJi());
                            latitudeshou = Double.parseDouble(respOrderDetailBean.getLatitudeShou());
                            longitudeshou = Double.parseDouble(respOrderDetailBean.getLongitudeShou());

                            // Both riding searches report to the same listener. Each result draws
                            // its first route and zooms the map to it, so whichever arrives last
                            // sets the final zoom.
                            setLocation();
                            setLocation1();

                            // Three markers are added on every successful load: pickup, the start
                            // position from the Intent, and delivery.
                            initOverlay();
                            initOverlayStart();
                            initOverlayEnd();

                            // Distance in metres from MainActivity's current position to the
                            // pickup point. The text divides by 1000.0 without rounding, so 2500.0
                            // m shows as 2.5 km.
                            juli = getDistance(MainActivity.longitude, MainActivity.latitude, longitudeji, latitudeji);
                            System.out.print("juli_____________----------》》》》》》》" + juli);
                            // State "3" hides the receive-time and both deadline rows. "4" shows
                            // the receive time and the pickup deadline (passTime plus the
                            // pick-up-before suffix), and "5" shows it with the delivery deadline.
                            // Any other state shows only the receive time.
                            if (respOrderDetailBean.getOrderState().equals("3")) {
                                juli_textview.setVisibility(View.INVISIBLE);
                                juli_textview.setText("距您" + juli / 1000.0 + "公里");
                                receivetime_relativelayout.setVisibility(View.GONE);
                                guidingqujianshijian_relativelayout.setVisibility(View.GONE);
                                guidingsongdashijian_relativelayout.setVisibility(View.GONE);
                            } else if (respOrderDetailBean.getOrderState().equals("4")) {
                                juli_textview.setVisibility(View.INVISIBLE);
                                juli_textview.setText("距您" + juli / 1000.0 + "公里");
                                receivetime_relativelayout.setVisibility(View.VISIBLE);
                                receivetime_textview.setText(respOrderDetailBean.getReceiveTime());
                                guidingqujianshijian_relativelayout.setVisibility(View.VISIBLE);
                                guidingsongdashijian_relativelayout.setVisibility(View.GONE);
                                time1_textview.setText(respOrderDetailBean.getPassTime() + "前取件");

                            } else if (respOrderDetailBean.getOrderState().equals("5")) {
                                receivetime_relativelayout.setVisibility(View.VISIBLE);
                                receivetime_textview.setText(respOrderDetailBean.getReceiveTime());
                                guidingqujianshijian_relativelayout.setVisibility(View.GONE);
                                guidingsongdashijian_relativelayout.setVisibility(View.VISIBLE);
                                time2_textview.setText(respOrderDetailBean.getPassTime() + "前送达");

                            } else {
                                receivetime_relativelayout.setVisibility(View.VISIBLE);
                                receivetime_textview.setText(respOrderDetailBean.getReceiveTime());
                                guidingqujianshijian_relativelayout.setVisibility(View.GONE);
                                guidingsongdashijian_relativelayout.setVisibility(View.GONE);
                                juli_textview.setVisibility(View.INVISIBLE);
                            }

                            // Commodity codes "1" to "5" map to fixed category labels. Any other
                            // code leaves the previous text.
                            if (respOrderDetailBean.getCommoditiesType().equals("1")) {
                                goods_textview.setText("食品饮料");
                            } else if (respOrderDetailBean.getCommoditiesType().equals("2")) {
                                goods_textview.setText("鲜花蛋糕");
                            } else if (respOrderDetailBean.getCommoditiesType().equals("3")) {
                                goods_textview.setText("文件数码");
                            } else if (respOrderDetailBean.getCommoditiesType().equals("4")) {
                                goods_textview.setText("水果生鲜");
                            } else if (respOrderDetailBean.getCommoditiesType().equals("5")) {
                                goods_textview.setText("其他");
                            }
                            // Button layout per server state: "3" accept, "4" start, "5" send code
                            // and finish, "6" the completed note, "7" the same note with its text
                            // changed to the cancelled message. Any other state keeps the previous
                            // visibility.
                            if (respOrderDetailBean.getOrderState().equals("3")) {
                                receive_button.setVisibility(View.VISIBLE);
                                start_button.setVisibility(View.GONE);
                                sendcode_button.setVisibility(View.GONE);
                                finish_button.setVisibility(View.GONE);
                                hasfinish_textview.setVisibility(View.GONE);
                            } else if (respOrderDetailBean.getOrderState().equals("4")) {
                                receive_button.setVisibility(View.GONE);
                                start_button.setVisibility(View.VISIBLE);
                                sendcode_button.setVisibility(View.GONE);
                                finish_button.setVisibility(View.GONE);
                                hasfinish_textview.setVisibility(View.GONE);
                            } else if (respOrderDetailBean.getOrderState().equals("5")) {
                                receive_button.setVisibility(View.GONE);
                                start_button.setVisibility(View.GONE);
                                sendcode_button.setVisibility(View.VISIBLE);
                                finish_button.setVisibility(View.VISIBLE);
                                hasfinish_textview.setVisibility(View.GONE);
                            } else if (respOrderDetailBean.getOrderState().equals("6")) {
                                receive_button.setVisibility(View.GONE);
                                start_button.setVisibility(View.GONE);
                                sendcode_button.setVisibility(View.GONE);
                                finish_button.setVisibility(View.GONE);
                                hasfinish_textview.setVisibility(View.VISIBLE);
                            } else if (respOrderDetailBean.getOrderState().equals("7")) {
                                receive_button.setVisibility(View.GONE);
                                start_button.setVisibility(View.GONE);
                                sendcode_button.setVisibility(View.GONE);
                                finish_button.setVisibility(View.GONE);
                                hasfinish_textview.setVisibility(View.VISIBLE);
                                hasfinish_textview.setText("订单已取消");
                            }
                            // Compared as strings, so the row is hidden only for an empty value or
                            // exactly "0.00". A value such as "0" or "0.0" still shows the row.
                            if (!TextUtils.isEmpty(respOrderDetailBean.getBadWeather()) && !respOrderDetailBean.getBadWeather().equals("0.00")) {
                                bad_weather_linearlayout.setVisibility(View.VISIBLE);
                                bad_weather_textview.setVisibility(View.VISIBLE);
                                bad_weather_textview.setText("￥" + CommonUtil.stringToDoubleStr(respOrderDetailBean.getBadWeather()));
                            } else {
                                bad_weather_linearlayout.setVisibility(View.GONE);
                                bad_weather_textview.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(respOrderDetailBean.getTip()) && !respOrderDetailBean.getTip().equals("0.00")) {
                                xiaofei_linearlayout.setVisibility(View.VISIBLE);
                                tip_textview.setVisibility(View.VISIBLE);
                                // tipType 1 shows the raw value as a count of the in-app coin, and
                                // tipType 2 shows it as money through
                                // CommonUtil.stringToDoubleStr. Any other type makes the row
                                // visible with its old text.
                                if (respOrderDetailBean.getTipType() == 1) {
                                    tip_textview.setText("飕飕币" + respOrderDetailBean.getTip() + "个");
                                } else if (respOrderDetailBean.getTipType() == 2) {
                                    tip_textview.setText("￥" + CommonUtil.stringToDoubleStr(respOrderDetailBean.getTip()));
                                }
                            } else {
                                xiaofei_linearlayout.setVisibility(View.GONE);
                                tip_textview.setVisibility(View.GONE);
                            }
                            if (respOrderDetailBean.getIsDirectSend().equals("1")) {
                                zhinazhisong_linearlayout.setVisibility(View.VISIBLE);
                                directSend_textview.setVisibility(View.VISIBLE);
                                directSend_textview.setText("￥" + CommonUtil.stringToDoubleStr(respOrderDetailBean.getDirectSend()));
                            } else {
                                zhinazhisong_linearlayout.setVisibility(View.GONE);
                                directSend_textview.setVisibility(View.GONE);
                            }
                            if (respOrderDetailBean.getOrderState().equals("3")) {
                                // The null check means a reload during the countdown does not
                                // restart it. A fresh 6-second cooldown begins only after onFinish
                                // has cleared the field.
                                if (timer == null) {
                                    // 倒计时类的初始化   第一个参数表示总时间，第二个参数表示间隔时间。
                                    timer = new CountDownTimer(6 * 1000, 1000) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            if (!OrderdetailsActivity.this.isFinishing()) {
                                                receive_button.setClickable(false);
                                                // Ticks arrive just under each whole second, so
                                                // integer division shows 5 down to 1. For example,
                                                // 5,990 ms shows "5s后可接单".
                                                int remainTime = (int) (millisUntilFinished / 1000);
                                                receive_button.setText(remainTime + "s后可接单");
                                                receive_button.setBackgroundResource(R.drawable.button_grey);
                                                receive_button.setFocusable(true);
                                                receive_button.isFocusableInTouchMode();
                                            }
                                        }

                                        //结束后回调
                                        @Override
                                        public void onFinish() {
                                            // Clears the field and restores the clickable state,
                                            // label and background that onTick changed.
                                            timer = null;
                                            receive_button.setClickable(true);
                                            receive_button.setText("确认接单");
                                            receive_button.setBackgroundResource(R.drawable.selector_button_normal1);
                                        }
                                    };
                                    timer.start();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    } else if (backRespondBean.getCode().equals("1000")) {
                        // Code "1000" means the account was used elsewhere, as the message says.
                        // The only way out of this non-cancelable dialog is its confirm button.
                        // Other non-success codes do nothing here beyond dismissing the loader.
                        android.support.v7.app.AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(OrderdetailsActivity.this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
                        alertDialog.setTitle("温馨提示");
                        alertDialog.setMessage("您的账号在其它地方登录，注意账号安全，请重新登录。");
                        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                // Must run before the preferences are cleared, because
                                // unBindPushId reads userId and accessToken from them while
                                // building its request.
                                unBindPushId();
                                getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).edit().clear().commit();
                                // NEW_TASK together with CLEAR_TASK starts login in a fresh task
                                // and removes the activities of the current one.
                                Intent intent = new Intent(OrderdetailsActivity.this, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Unlike the other request methods, a failure here is only logged and shows no
            // snackbar. The loader is dismissed so the screen stays usable.
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                System.out.println("订单详情接口----返回值：" + strMsg);
                System.out.println("订单详情接口----返回值：" + errorNo);
                shapeLoadingDialog.dismiss();
            }
        });
    }

    private void unBindPushId() {

        // TIMEOUT is a static field of HttpConfig, so this sets it at class level rather than on
        // the instance built below.
        HttpConfig.TIMEOUT = 8000;              // 设置超时

        // A dedicated KJHttp with cacheTime 0 is used here instead of the shared Single client.
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.cacheTime = 0;               // 缓存时间
        KJHttp kjHttp = new KJHttp(httpConfig);

        HttpParams params = new HttpParams();
        GoPushIdBean goPushIdBean = new GoPushIdBean();
        goPushIdBean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        // An empty push id is sent to the bind endpoint to replace the account's current binding.
        // The reply is decoded but ignored, and failures are silent.
        goPushIdBean.setPushId("");
        Gson gson = new Gson();
        String jsonParams = gson.toJson(goPushIdBean);
        Log.e("LoginActivity", "bind push id params = " + jsonParams);
        String url = "user/bindPushId";
        params.put("appkey", Constant.getAppKey());
        params.put("userId", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("accessToken", ""));
        params.put("params", jsonParams);

        kjHttp.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {

            public void onSuccess(String t) {

                super.onSuccess(t);
                Log.e("SettingActivity", "Bind push t = " + t);
                try {
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                    }
                } catch (Exception e) {
                }
            }

            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }

        });
    }

    //接单
    private void receiveOrder(String orderFlag) {
        sendname_textview.setVisibility(View.VISIBLE);
        sendphone_textview.setVisibility(View.VISIBLE);
        name_textview.setVisibility(View.VISIBLE);
        phone_textview.setVisibility(View.VISIBLE);

        shapeLoadingDialog = new ShapeLoadingDialog(OrderdetailsActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpParams params = new HttpParams();
        ReqReceiveOrderBean reqReceiveOrderBean = new ReqReceiveOrderBean();
        reqReceiveOrderBean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        reqReceiveOrderBean.setOrderFlag(orderFlag);
        reqReceiveOrderBean.setOrderId(orderId);
        // Only the finish flag carries the code typed into codeDialog, so this relies on the
        // finish button having created that dialog. Other flags send an empty code.
        if (orderFlag.equals("3")) {
            reqReceiveOrderBean.setOrderMessageCode(codeDialog.main_edittext.getText().toString());
        } else {
            reqReceiveOrderBean.setOrderMessageCode("");
        }
        Gson gson = new Gson();
        String jsonParams = gson.toJson(reqReceiveOrderBean);
        String url = "order/updateOrderState";
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonParams);
        params.put("userId", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("accessToken", ""));

        Single.getInstance().post(Constant.getServiceUrl() + url, params, new HttpCallBack() {

            public void onSuccess(String t) {

                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");
                    final BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {
                        // On success the details are reloaded first, which rebuilds the buttons
                        // for the new state. The snackbar for the flag is then shown.
                        orderDetails();
                        try {
                            // For accept and start, "data" holds takeTime in minutes. A takeTime
                            // of 30 produces the message asking for pickup, or delivery, within 30
                            // minutes.
                            if (orderFlag.equals("1")) {
                                JSONObject jsonObject = new JSONObject(t);
                                RespTakeTimeBean respTakeTimeBean = gson.fromJson(jsonObject.getString("data"), RespTakeTimeBean.class);
                                final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "抢单成功，请在" + respTakeTimeBean.getTakeTime() + "分钟内取货", Snackbar.LENGTH_LONG);
                                View v = bar.getView();
                                v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                                bar.show();
                            } else if (orderFlag.equals("2")) {
                                JSONObject jsonObject = new JSONObject(t);
                                RespTakeTimeBean respTakeTimeBean = gson.fromJson(jsonObject.getString("data"), RespTakeTimeBean.class);
                                final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "开始配送，请" + respTakeTimeBean.getTakeTime() + "分钟内送达！", Snackbar.LENGTH_LONG);
                                View v = bar.getView();
                                v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                                bar.show();
                            } else if (orderFlag.equals("3")) {
                                // The code dialog was already dismissed in the confirm handler, so
                                // this second dismiss has no further visible effect.
                                codeDialog.dismiss();
                                final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "订单已完成！", Snackbar.LENGTH_SHORT);
                                View v = bar.getView();
                                v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                                bar.show();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {

                        // A rejection shows the server message and leaves the screen unchanged.
                        // Only a success triggers the reload.
                        final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View v = bar.getView();
                        v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                        bar.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View v = bar.getView();
                    v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                    bar.show();
                }
            }

            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View v = bar.getView();
                v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                bar.show();
            }
        });
    }

    //发送收货码
    private void sendcode(String orderId) {

        // Sends the receiver's code request without a loading dialog, through its own KJHttp
        // instance configured like the one in unBindPushId.
        HttpConfig.TIMEOUT = 8000;              // 设置超时
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.cacheTime = 0;               // 缓存时间
        KJHttp kjHttp = new KJHttp(httpConfig);

        HttpParams params = new HttpParams();
        ReqReceiveOrderBean reqReceiveOrderBean = new ReqReceiveOrderBean();
        reqReceiveOrderBean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        reqReceiveOrderBean.setOrderId(orderId);
        Gson gson = new Gson();
        String jsonParams = gson.toJson(reqReceiveOrderBean);
        String url = "order/sendOrderMssCode";
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonParams);
        params.put("userId", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("accessToken", ""));

        kjHttp.post(Constant.getServiceUrl() + url, params, new HttpCallBack() {

            public void onSuccess(String t) {

                super.onSuccess(t);
                try {
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    // Success and failure only show snackbars. The 60-second countdown started in
                    // onClick runs regardless of this result.
                    if (backRespondBean.getCode().equals("0000")) {
                        final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "收货码发送成功！", Snackbar.LENGTH_SHORT);
                        View v = bar.getView();
                        v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                        bar.show();
                    } else {
                        final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View v = bar.getView();
                        v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                        bar.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View v = bar.getView();
                    v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                    bar.show();
                }
            }

            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View v = bar.getView();
                v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                bar.show();
            }

        });
    }

    //判断是否有接直拿直送订单和已接单
    private void isOrder() {
        // Asks the server whether the courier already holds orders and whether one is direct-send.
        // The result lands in respIsOrderAndZhiBean, which the receive button checks.
        HttpParams params = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        goUserIdBean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        Gson gson = new Gson();
        String jsonParams = gson.toJson(goUserIdBean);
        String url = "delivery/findIsDirect";
        params.put("appkey", Constant.getAppKey());
        params.put("params", jsonParams);
        params.put("userId", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("accessToken", ""));

        Single.getInstance().post(Constant.getServiceUrl() + url, params, new HttpCallBack() {

            public void onSuccess(String t) {

                super.onSuccess(t);

                try {

                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");
                    final BackRespondBean backRespondBean = gson.fromJson(t, BackRespondBean.class);
                    if (backRespondBean.getCode().equals("0000")) {

                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            // Replaced only on a "0000" reply. A failure or error code keeps the
                            // previous status, or null if none has arrived yet.
                            respIsOrderAndZhiBean = gson.fromJson(jsonObject.getString("data"), RespIsOrderAndZhiBean.class);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View v = bar.getView();
                        v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                        bar.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View v = bar.getView();
                    v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                    bar.show();
                }
            }

            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                final Snackbar bar = Snackbar.make(findViewById(R.id.activity_orderdetails), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View v = bar.getView();
                v.setBackgroundColor(ContextCompat.getColor(OrderdetailsActivity.this, R.color.snackbarcolor));
                bar.show();
            }

        });
    }

    /**
     * Haversine great-circle distance on a sphere of radius EARTH_RADIUS, in metres. Note the
     * argument order: longitude, then latitude, for each point. Two points 0.004° of latitude
     * apart on one meridian give about 445.28 m.
     */
    public double getDistance(double longitude1, double latitude1, double longitude2,

                              double latitude2) {

        double Lat1 = rad(latitude1);

        double Lat2 = rad(latitude2);

        double a = Lat1 - Lat2;

        double b = rad(longitude1) - rad(longitude2);

        // s is the central angle in radians: twice the arcsine of the square root of the haversine
        // term. Multiplying by the radius turns it into an arc length.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(Lat1)

                * Math.cos(Lat2) * Math.pow(Math.sin(b / 2), 2)));

        s = s * EARTH_RADIUS;

        // Rounds to four decimal places, for example 445.27829 becomes 445.2783.
        s = Math.round(s * 10000) / 10000.0;

        return s;

    }

    /**
     * Converts degrees to radians: 180 becomes π and 90 becomes π/2.
     */
    private static double rad(double d) {

        return d * Math.PI / 180.0;

    }

    private void initPlan() {
        // Replaces any earlier listener on the shared search. Every callback except biking is
        // empty, because only riding routes are requested.
        routePlanSearch.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
            @Override
            public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

            }

            @Override
            public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

            }

            @Override
            public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

            }

            @Override
            public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

            }

            @Override
            public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

            }

            @Override
            public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
                if (bikingRouteResult != null && bikingRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
                }


                // An ambiguous start, end or waypoint address returns early, and nothing is drawn
                // for that search.
                if (bikingRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
                    //起终点或途经点地址有岐义，通过以下接口获取建议查询信息
                    bikingRouteResult.getSuggestAddrInfo();
                    return;
                }

                if (bikingRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {

                    // Draws only the first route line. The overlay also becomes the map's
                    // marker-click listener, and zoomToSpan fits the camera to that route.
                    if (bikingRouteResult.getRouteLines().size() >= 1) {
                        BikingRouteOverlay overlay = new BikingRouteOverlay(baiduMap);
                        baiduMap.setOnMarkerClickListener(overlay);
                        overlay.setData(bikingRouteResult.getRouteLines().get(0));
                        overlay.addToMap();
                        overlay.zoomToSpan();
                    }
                }

            }
        });
    }

    //设置初始位置经纬度
    private void setLocation() {
        // 重置浏览节点的路线数据
        bikingRoutePlanOption = new BikingRoutePlanOption();
        // Leg one runs from the position in the launching Intent to the pickup point. It uses the
        // coordinates that orderDetails parsed just before calling this method.
        LatLng startLatlng = new LatLng(getIntent().getDoubleExtra("latitude", 0.0), getIntent().getDoubleExtra("longitude", 0.0));
        LatLng endLatlng = new LatLng(latitudeji, longitudeji);
        startNode = PlanNode.withLocation(startLatlng);
        endNode = PlanNode.withLocation(endLatlng);
        bikingRoutePlanOption.ridingType(0);
        bikingRoutePlanOption.from(startNode);
        bikingRoutePlanOption.to(endNode);
        // The listener is installed before bikingSearch is called, so the result has somewhere to
        // go.
        initPlan();
        routePlanSearch.bikingSearch(bikingRoutePlanOption);
    }

    private void setLocation1() {
        // 重置浏览节点的路线数据
        bikingRoutePlanOption1 = new BikingRoutePlanOption();
        // Leg two runs from the pickup point to the delivery point and goes through the same
        // search instance and listener as leg one.
        LatLng startLatlng1 = new LatLng(latitudeji, longitudeji);
        LatLng endLatlng1 = new LatLng(latitudeshou, longitudeshou);
        startNode1 = PlanNode.withLocation(startLatlng1);
        endNode1 = PlanNode.withLocation(endLatlng1);
        bikingRoutePlanOption1.ridingType(0);
        bikingRoutePlanOption1.from(startNode1);
        bikingRoutePlanOption1.to(endNode1);
        initPlan();
        routePlanSearch.bikingSearch(bikingRoutePlanOption1);
    }

    /**
     * 在寄件位置设置覆盖物
     */
    public void initOverlay() {
        // Pickup marker, placed with the icon_get image at the parsed pickup coordinates.
        LatLng latLng = new LatLng(latitudeji, longitudeji);
        //Marker覆盖物图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_get);
        //Marker覆盖物属性类
        OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmap);
        //Marker覆盖物
        marker = (Marker) baiduMap.addOverlay(options);
    }

    /**
     * 在起点设置覆盖物
     */
    public void initOverlayStart() {
        // Start marker, placed at the Intent's position with the same 0.0 defaults as initMap.
        LatLng latLng = new LatLng(getIntent().getDoubleExtra("latitude", 0.0), getIntent().getDoubleExtra("longitude", 0.0));
        //Marker覆盖物图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_qi);
        //Marker覆盖物属性类
        OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmap);
        //Marker覆盖物
        marker = (Marker) baiduMap.addOverlay(options);
    }

    /**
     * 在收件位置设置覆盖物
     */
    public void initOverlayEnd() {
        // Delivery marker, placed with the icon_zhong image at the parsed receiver coordinates.
        LatLng latLng = new LatLng(latitudeshou, longitudeshou);
        //Marker覆盖物图标
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.icon_zhong);
        //Marker覆盖物属性类
        OverlayOptions options = new MarkerOptions().position(latLng).icon(bitmap);
        //Marker覆盖物
        marker = (Marker) baiduMap.addOverlay(options);
    }

    /**
     * Caches the row's child views so getView can skip findViewById on recycled rows. Each
     * instance is stored as the row view's tag.
     */
    public class ViewHolder {

        TextView specification_textview;
        TextView money_textview;
        TextView goodsnum_textview;
        TextView goodsname_textview;
        ImageView goodsimage_imageview;

    }

    /**
     * Backs the goods dialog's ListView. It keeps the list reference it is given, so addList
     * appends into that same list object, which is also the activity's list field.
     */
    public class OrderdetailsAdapter extends BaseAdapter {

        Context context;
        LayoutInflater inflater;
        List<RespOrderDetailBean.ProductListBean> list;

        public OrderdetailsAdapter(Context context, List<RespOrderDetailBean.ProductListBean> list) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.list = list;
        }

        public void addList(List<RespOrderDetailBean.ProductListBean> list) {
            this.list.addAll(list);
        }

        public void replaceList(List<RespOrderDetailBean.ProductListBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // Null-safe: an order without products yields 0 rows instead of throwing.
            return list != null ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder myViewHolder = null;
            // A new row is inflated only when there is no recycled view. Otherwise the holder is
            // read back from the tag set at creation.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_orderdetails, parent, false);
                myViewHolder = new ViewHolder();
                myViewHolder.goodsimage_imageview = (ImageView) convertView.findViewById(R.id.goodsimage_imageview);
                myViewHolder.goodsname_textview = (TextView) convertView.findViewById(R.id.goodsname_textview);
                myViewHolder.money_textview = (TextView) convertView.findViewById(R.id.money_textview);
                myViewHolder.goodsnum_textview = (TextView) convertView.findViewById(R.id.goodsnum_textview);
                myViewHolder.specification_textview = (TextView) convertView.findViewById(R.id.specification_textview);
                convertView.setTag(myViewHolder);
            } else {
                myViewHolder = (ViewHolder) convertView.getTag();
            }
            // The image URL is the service base URL followed by the product's picture path. Glide
            // shows the goodsicon placeholder until the bitmap loads.
            Glide.with(OrderdetailsActivity.this).load(Constant.getServiceUrl() + list.get(position).getPicture()).asBitmap().placeholder(R.mipmap.goodsicon).into(myViewHolder.goodsimage_imageview);
            // Amount and spec are shown as given, with fixed prefixes. Quantity is prefixed with
            // "x", so a productNum of 3 shows as "x3".
            myViewHolder.money_textview.setText("￥" + list.get(position).getAmount());
            myViewHolder.goodsname_textview.setText(list.get(position).getProductName());
            myViewHolder.goodsnum_textview.setText("x" + list.get(position).getProductNum());
            myViewHolder.specification_textview.setText("规格：" + list.get(position).getProductSpec());

            return convertView;

        }
    }

}
