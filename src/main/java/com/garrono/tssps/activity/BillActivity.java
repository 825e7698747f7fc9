/*
 * Shows the account detail screen as a paged list with two tabs: balance, sent as money type 2,
 * and returned points, sent as money type 1. The first load, each tab click and the swipe refresh
 * reset pageNo to 1 and replace the list. The XListView's load more raises pageNo and appends.
 * Every request goes through billList(), which reads the shared searchType, pageNo and pageSize
 * fields when it builds the body, so those must be set before the call. Its callback decides from
 * the returned page whether load more stays on. On every path it stops both loading indicators.
 */
package com.garrono.tssps.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.ReqBillBean;
import com.garrono.tssps.bean.RespBillBean;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.PublicWay;
import com.garrono.tssps.view.XListView;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

//账户明细
public class BillActivity extends BaseActivity {
    /**
     * Tab headers, and the views under them whose visibility marks the selected tab.
     */
    private LinearLayout ll_yue, ll_sousou;
    private View v_yue, v_sousou;
    private SwipeRefreshLayout mSwipeRefreshWidget;
    private XListView xlv_billList;
    private BillListAdapter billListAdapter;
    /**
     * Starts as the same list object the adapter receives in initView. The success callback later
     * reassigns this field to each fetched page.
     */
    private List<RespBillBean.FlowRecordBean> billList = new ArrayList<>(); //账户列表
    /**
     * 1-based page index sent with each request. It is raised before a load more and lowered again
     * if that load fails.
     */
    private int pageNo = 1; //页数默认
    private int pageSize = 10; //每页显示数目
    /**
     * 2 asks for balance entries and 1 for returned points entries; it is sent as the money type.
     */
    private int searchType = 2; //默认查询类型 余额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        PublicWay.activityList.add(this);

        initToolbar();
        initView();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText("账户明细");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        this.setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//为页面显示返回图标
    }

    private void initView() {
        //余额与返积分
        ll_yue = (LinearLayout) findViewById(R.id.ll_yue);
        ll_sousou = (LinearLayout) findViewById(R.id.ll_sousou);
        v_yue = findViewById(R.id.v_yue);
        v_sousou = findViewById(R.id.v_sousou);
        MyClick myClick = new MyClick();
        ll_yue.setOnClickListener(myClick);
        ll_sousou.setOnClickListener(myClick);

        //刷新控件
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.item_card);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.circle, R.color.main_color, R.color.triangle, R.color.main_color);
        mOnRefreshListrner mOnRefresh = new mOnRefreshListrner();
        mSwipeRefreshWidget.setOnRefreshListener(mOnRefresh);

        xlv_billList = (XListView)findViewById(R.id.myReFreshListView1);
        billListAdapter=new BillListAdapter(this,billList);
        // The list shows the animation wrapper, but data changes are made on billListAdapter and
        // announced through it.
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(billListAdapter);
        animationAdapter.setInitialDelayMillis(500);
        animationAdapter.setAbsListView(xlv_billList);
        xlv_billList.setAdapter(animationAdapter);
        xlv_billList.setPullLoadEnable(true); //上拉加载
        xlv_billList.setPullRefreshEnable(false); //禁止刷新,不使用
        xlv_billList.setXListViewListener(new mXListViewListener());

        // First load: page 1 of the balance tab. The swipe spinner is turned on by hand, because
        // starting the request does not show it.
        billList(false);
        mSwipeRefreshWidget.setRefreshing(true);
    }
    /**
     * 点击事件
     */
    public class MyClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            // Both tabs do the same reset. They move the indicator, set searchType, go back to
            // page 1 and replace the list. They also re-enable load more, which an earlier last
            // page may have turned off.
            switch (view.getId()){
                case R.id.ll_yue: //余额
                    v_yue.setVisibility(View.VISIBLE);
                    v_sousou.setVisibility(View.INVISIBLE);
                    searchType = 2; //默认查询类型 余额
                    pageNo=1;
                    billList(false);
                    mSwipeRefreshWidget.setRefreshing(true);
                    xlv_billList.setPullLoadEnable(true); //加载更多
                    break;
                case R.id.ll_sousou: //返积分
                    v_sousou.setVisibility(View.VISIBLE);
                    v_yue.setVisibility(View.INVISIBLE);
                    searchType = 1; //查询类型 返积分
                    pageNo=1;
                    billList(false);
                    mSwipeRefreshWidget.setRefreshing(true);
                    xlv_billList.setPullLoadEnable(true); //加载更多
                    break;
            }
        }
    }

    /**
     * 账户明细请求
     */
    private void billList(final boolean isAdd) {
        // isAdd true appends the returned page and false replaces the list. It is final so the
        // callback can read it. Each call sets the library-wide timeout and builds its own client
        // with a cache time of zero.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        // For example, page 2 of the points tab sends moneyType 1, pageNo 2 and pageSize 10
        // together with the stored user id.
        ReqBillBean goBillBean=new ReqBillBean();
        goBillBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        goBillBean.setMoneyType(searchType);
        goBillBean.setPageSize(pageSize);
        goBillBean.setPageNo(pageNo);
        final Gson gson = new Gson();
        String values = gson.toJson(goBillBean);
        System.out.println("账户明细接口----输入值："+values);
        // Unlike the award screen, this call sends only appkey and params, with no userId or
        // accessToken fields.
        String url = "user/withdrawals";
        params.put("appkey", Constant.getAppKey());
        params.put("params", values);
        System.out.println("账户明细接口----地址："+ Constant.getServiceUrl().concat(url));
        kjh.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    System.out.println("账户明细接口----返回值："+t);
                    //保留返回值中的"+"号，避免解码时变成空格
                    String data = URLDecoder.decode(t.replaceAll("\\+", "%2B"), "utf-8");
                    BackRespondBean respBean = gson.fromJson(data, BackRespondBean.class);
                    //判断返回码,成功
                    if (respBean.getCode().equals("0000")) {
                        System.out.println("账户明细接口----成功："+respBean.getMsg());
                        try {
                            // The nested data object is parsed out again and mapped to
                            // RespBillBean. That bean carries the page's records plus the pageNo,
                            // pageSize and count used for the last-page check.
                            JSONObject dataJSONObject = new JSONObject(data);
                            String dataStr=dataJSONObject.getString("data");
                            RespBillBean respBillBean = gson.fromJson(dataStr, RespBillBean.class);

                            // The field now holds just this page, and that list is what gets
                            // handed to the adapter below.
                            billList=respBillBean.getFlowRecord();
                                // An empty or missing page means there is nothing further, so load
                                // more is turned off and the page counts as empty.
                                if(billList == null || billList.size() == 0 || billList.equals("[]")){
                                billList = new ArrayList<>();
                                xlv_billList.setPullLoadEnable(false);
                                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_bill), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                // 更改 snackbar 背景颜色
                                View snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor(ContextCompat.getColor(BillActivity.this, R.color.snackbarcolor));
                                snackbar.show();
                            } else {
                                // Last page when pageNo times pageSize reaches count. With
                                // pageSize 10 and count 25, page 3 gives 30 >= 25, so load more is
                                // turned off. Page 2 gives 20 < 25 and shows the success message
                                // instead.
                                if (((Double.valueOf(respBillBean.getPageNo())) * (Double.valueOf(respBillBean.getPageSize()))) >= (Double.valueOf(respBillBean.getCount()))) {
                                    xlv_billList.setPullLoadEnable(false);
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_bill), "已经是最后一页", Snackbar.LENGTH_SHORT);
                                    // 更改 snackbar 背景颜色
                                    View snackbarView = snackbar.getView();
                                    snackbarView.setBackgroundColor(ContextCompat.getColor(BillActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                } else {
                                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_bill), "加载成功", Snackbar.LENGTH_SHORT);
                                    // 更改 snackbar 背景颜色
                                    View snackbarView = snackbar.getView();
                                    snackbarView.setBackgroundColor(ContextCompat.getColor(BillActivity.this, R.color.snackbarcolor));
                                    snackbar.show();
                                }
                            }
                            // Replacing makes the adapter hold this page's list itself. A later
                            // append then adds into that same list: after page 1 replaces, page 2
                            // is appended to it.
                            if (isAdd) {
                                billListAdapter.addList(billList);
                            } else {
                                billListAdapter.replaceList(billList);
                            }
                            //数据刷新
                            billListAdapter.notifyDataSetChanged();
                            //停止刷新与加载
                            mSwipeRefreshWidget.setRefreshing(false);
                            // Ends the footer's loading state so another load more can start.
                            xlv_billList.stopLoadMore();
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e; // the catch below reports it and stops the indicators
                        }
                    } else {
                        // A non-0000 code shows the server's own message.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_bill), respBean.getMsg(), Snackbar.LENGTH_SHORT);
                        // 更改 snackbar 背景颜色
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(BillActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        // No page came: the indicators stop, and a load more gives its page
                        // number back so that the next one asks for the same page again.
                        mSwipeRefreshWidget.setRefreshing(false);
                        xlv_billList.stopLoadMore();
                        if (isAdd) pageNo--;
                    }
                } catch (Exception e) {
                    // Reached by decode or parse failures, including those rethrown from the inner
                    // block. Each is reported as a connection problem.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_bill), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    // 更改 snackbar 背景颜色
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(BillActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                    mSwipeRefreshWidget.setRefreshing(false);
                    xlv_billList.stopLoadMore();
                    if (isAdd) pageNo--;
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Transport failure: same cleanup as the error paths above, with its own message.
                super.onFailure(errorNo, strMsg);
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_bill), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                // 更改 snackbar 背景颜色
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(BillActivity.this, R.color.snackbarcolor));
                snackbar.show();
                mSwipeRefreshWidget.setRefreshing(false);
                xlv_billList.stopLoadMore();
                if (isAdd) pageNo--;
            }
        });
    }

    /**
     * Holds a row's three TextViews in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    public class ViewHolder {
        TextView tv_content,tv_time,tv_money;
    }

    /**
     * Holds its own reference to a list of records. getCount and getView read whichever list it
     * holds at the time they run.
     */
    public class BillListAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        List<RespBillBean.FlowRecordBean> billList;

        public BillListAdapter(Context context, List<RespBillBean.FlowRecordBean> billList) {
            this.context= context;
            this.inflater = LayoutInflater.from(context);
            this.billList = billList;
        }
        /**
         * Appends into the held list in place. An empty page changes nothing.
         */
        public void addList(List<RespBillBean.FlowRecordBean> billList) {
            this.billList.addAll(billList);
        }

        /**
         * Swaps the held reference without copying. The caller must then call
         * notifyDataSetChanged, as billList() does.
         */
        public void replaceList(List<RespBillBean.FlowRecordBean> billList) {
            this.billList = billList;
        }
        @Override
        public int getCount() {
            return billList.size();
        }

        @Override
        public Object getItem(int i) {
            return billList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            //无缓存：创建holder
                     if (convertView == null) {
                         convertView = inflater.inflate(R.layout.listview_item_bill, parent, false);
                         viewHolder = new ViewHolder();
                         viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                         viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                         viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
                        convertView.setTag(viewHolder); //设置缓存
                     } else {//有缓存：取出holder
                      viewHolder = (ViewHolder) convertView.getTag();
                    }

            //数据设置
            viewHolder.tv_content.setText("" + billList.get(i).getTurnoverType());
            // The type above and the amount below are joined to an empty string, so each is shown
            // through its string form. The time is set exactly as returned.
            viewHolder.tv_time.setText(billList.get(i).getCreateTime());
            viewHolder.tv_money.setText("" + billList.get(i).getWithdrawMoney());

            return convertView;
        }

    }

    /**
     * 列表刷新
     */
    public class mOnRefreshListrner implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Load more is re-enabled because a previous last page may have turned it off. The
            // pull-down then restarts from page 1 and replaces the list.
            xlv_billList.setPullLoadEnable(true); //刷新后启用上拉加载
            pageNo=1;
            billList(false);
        }
    }

    /**
     * 列表加载更多
     */
    public class mXListViewListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            // Hides the swipe spinner so only the footer shows loading, then asks for the next
            // page with isAdd true.
            mSwipeRefreshWidget.setRefreshing(false);
            pageNo = pageNo + 1;
            billList(true);
        }
    }
}
