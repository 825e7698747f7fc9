/*
 * Shows the signed-in user's evaluations as a paged list, with an overall star score and an avatar
 * above it. onCreate finds the views and calls initView, which wires a swipe-to-refresh layout and
 * an XListView load-more footer, then asks for page 1. Both gestures go through estimatelist. It
 * posts a JSON request with credentials read from SharedPreferences, URL-decodes the reply, and
 * either replaces or appends rows in EstimateAdapter. The pageNo field is shared state: load-more
 * increments it before the call and each failure path decrements it, while swipe refresh resets it
 * to 1.
 */
package com.garrono.tssps.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.ReqEstimateBean;
import com.garrono.tssps.bean.RespEstimateBean;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.PublicWay;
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

public class EstimateActivity extends BaseActivity {

    private EstimateAdapter estimateAdapter;
    private XListView estimate_listview;
    /**
     * Reassigned to each fetched page inside estimatelist; the adapter keeps its own reference,
     * set by its constructor and by replaceList.
     */
    private List<RespEstimateBean.EvaListBean> estimateList = new ArrayList<RespEstimateBean.EvaListBean>();
    /**
     * One holder shared by all rows: getView stores the current row's holder here before filling
     * it, so it only means anything during that call.
     */
    private ViewHolder holder;
    private String orderId = "";
    private SwipeRefreshLayout mSwipeRefreshWidget;
    /**
     * 1-based number of the page the next request asks for.
     */
    private int pageNo = 1;
    /**
     * Sent with each request; the server's echoed page size, multiplied by its page number, is
     * compared with its total count to find the last page.
     */
    private int pageSize = 10;
    private ImageView myicon_imageview;
    private TextView fen_textview;
    private RatingBar ratingbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate);
        PublicWay.activityList.add(this);
        myicon_imageview = (ImageView) findViewById(R.id.myicon_imageview);
        estimate_listview = (XListView) findViewById(R.id.estimate_listview);
        fen_textview = (TextView) findViewById(R.id.fen_textview);
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);
        // initView builds a second EstimateAdapter over the same list and reassigns
        // estimateAdapter to it, so callbacks work with that second adapter.
        estimateAdapter = new EstimateAdapter(EstimateActivity.this,estimateList);
        estimate_listview.setAdapter(estimateAdapter);
        initToolbar();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("评价管理");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in initToolbar, closes the screen; every other item goes
        // to the base class.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.item_card);
        mSwipeRefreshWidget.setColorSchemeResources(R.color.circle, R.color.main_color, R.color.triangle, R.color.main_color);
        mOnRefreshListrner myRefresh = new mOnRefreshListrner();
        mSwipeRefreshWidget.setOnRefreshListener(myRefresh);
        estimate_listview = (XListView) findViewById(R.id.estimate_listview);
        estimateAdapter = new EstimateAdapter(EstimateActivity.this,estimateList);
        // Wraps the adapter so rows animate in from the bottom, starting after a 500 ms delay; the
        // wrapper needs the list view to run its animation.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(estimateAdapter);
        swingBottomInAnimationAdapter.setInitialDelayMillis(500L);
        swingBottomInAnimationAdapter.setAbsListView(estimate_listview);
        estimate_listview.setAdapter(swingBottomInAnimationAdapter);
        // The footer's load-more starts enabled and is turned off when the last page arrives.
        // XListView's own pull-refresh is off because the SwipeRefreshLayout handles refresh.
        estimate_listview.setPullLoadEnable(true);
        estimate_listview.setPullRefreshEnable(false);
        estimate_listview.setXListViewListener(new mXListViewListener());
        // The first load replaces the rows. The spinner is switched on by hand because
        // setRefreshing does not call the refresh listener.
        estimatelist(false);
        mSwipeRefreshWidget.setRefreshing(true);
    }

    /**
     * 获取评价列表数据
     */
    private void estimatelist(final boolean isAdd) {
        // TIMEOUT is set through the class, so the 8000 ms value applies to every KJHttp client,
        // not just this one.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        // A cache time of 0 makes each call fetch fresh data instead of reusing an earlier reply.
        config.cacheTime = 0;
        final KJHttp kjHttp = new KJHttp(config);
        HttpParams params = new HttpParams();
        ReqEstimateBean reqEstimateBean = new ReqEstimateBean();
        // Read from the "TUSOUSOU" preferences, empty if absent; the same id is also sent as its
        // own form field below.
        reqEstimateBean.setUserId(EstimateActivity.this.getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        reqEstimateBean.setEvaType(1);
        reqEstimateBean.setPageNo(pageNo);
        reqEstimateBean.setPageSize(pageSize);
        final Gson gson = new Gson();
        // The request bean travels as a JSON string in the "params" form field, next to appkey,
        // userId and accessToken.
        String str_params = gson.toJson(reqEstimateBean);
        String url = "distribution/evaList";

        params.put("appkey", Constant.getAppKey());
        params.put("params",str_params);
        params.put("userId",EstimateActivity.this.getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken",EstimateActivity.this.getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));
        kjHttp.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String data) {
                super.onSuccess(data);
                try {
                    // URLDecoder throws on a '%' that is not followed by two hex digits, so those
                    // are escaped first. For example, "50%off" becomes "50%25off" and decodes back
                    // to "50%off", while "%E4" is left to decode normally.
                    String escaped = data.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String responseStr = URLDecoder.decode(escaped, "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(responseStr, BackRespondBean.class);
                    // "0000" is the success code. A null bean or null code throws here and lands
                    // in the outer catch, which shows the network-error message.
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // The "data" member is read as a JSON string and parsed again with
                            // Gson; if it is missing, the inner catch only prints the stack trace.
                            RespEstimateBean respEstimateBean = gson.fromJson(jsonObject.getString("data"), RespEstimateBean.class);
                            estimateList = respEstimateBean.getEvaList();
                            Log.e("长度",""+(estimateList == null ? 0 : estimateList.size()));
                            if (estimateList != null && estimateList.size() != 0 && !estimateList.equals("[]")) {
                                // Last-page check. With page 2, size 10 and count 17, 20 >= 17
                                // turns the footer off; with count 25, 20 < 25 leaves it on.
                                if ((respEstimateBean.getPageNo()*respEstimateBean.getPageSize())>= respEstimateBean.getCount()) {
                                    estimate_listview.setPullLoadEnable(false);
                                }
                            } else {
                                // An empty or missing page also ends load-more, until a swipe
                                // refresh turns it back on.
                                estimateList = new ArrayList<>();
                                estimate_listview.setPullLoadEnable(false);
                            }
                            // isAdd is true only from load-more, which appends. The first load and
                            // swipe refresh pass false and replace the rows.
                            if(isAdd){
                                // Appends to whatever list the adapter holds now, which after a
                                // replace is the earlier response list.
                                estimateAdapter.addList(estimateList);
                            }else{
                                estimateAdapter.replaceList(estimateList);
                            }
                            estimateAdapter.notifyDataSetChanged();
                            // Both spinners are stopped here whichever one started the request.
                            mSwipeRefreshWidget.setRefreshing(false);
                            estimate_listview.stopLoadMore();
                            // The header score and stars are refreshed on every successful page,
                            // load-more included. The value is parsed through its string form, so
                            // a null score makes parseFloat throw into the inner catch.
                            fen_textview.setText(String.valueOf(respEstimateBean.getStarLevelS()));
                            ratingbar.setRating(Float.parseFloat(String.valueOf(respEstimateBean.getStarLevelS())));
                            // The avatar URL is the service base plus the relative photo path; the
                            // default icon shows until the bitmap loads.
                            Glide.with(EstimateActivity.this).load(Constant.getServiceUrl()+respEstimateBean.getPhotoUrl()).asBitmap().placeholder(R.mipmap.myicon).into(myicon_imageview);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Shows the server's own message for a non-success code.
                        Snackbar snackbar = Snackbar.make(EstimateActivity.this.findViewById(R.id.activity_estimate), backRespondBean.getMsg(), Snackbar.LENGTH_SHORT);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(ContextCompat.getColor(EstimateActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        // No page came: the spinners stop, and a load-more gives its page
                        // number back so that the next one asks for the same page again.
                        mSwipeRefreshWidget.setRefreshing(false);
                        estimate_listview.stopLoadMore();
                        if (isAdd) pageNo--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Decoding or top-level parsing errors get the same connection message as a
                    // network failure.
                    Snackbar snackbar = Snackbar.make(EstimateActivity.this.findViewById(R.id.activity_estimate), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(ContextCompat.getColor(EstimateActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                    mSwipeRefreshWidget.setRefreshing(false);
                    estimate_listview.stopLoadMore();
                    if (isAdd) pageNo--;
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // A transport-level failure shows a retry message and stops both spinners.
                Snackbar snackbar = Snackbar.make(EstimateActivity.this.findViewById(R.id.activity_estimate), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(EstimateActivity.this, R.color.snackbarcolor));
                snackbar.show();
                mSwipeRefreshWidget.setRefreshing(false);
                estimate_listview.stopLoadMore();
                if (isAdd) pageNo--;
            }
        });
    }

    /**
     * Footer listener; onRefresh is empty because initView turns pull-refresh off.
     */
    public class mXListViewListener implements XListView.IXListViewListener {
        @Override
        public void onRefresh() {

        }
        @Override
        public void onLoadMore() {
            // Hides the swipe spinner, then moves to the next page before fetching so the request
            // asks for it.
            mSwipeRefreshWidget.setRefreshing(false);
            pageNo ++;
            estimatelist(true);
        }
    }

    public class mOnRefreshListrner implements SwipeRefreshLayout.OnRefreshListener {
        @Override
        public void onRefresh() {
            // Re-enables the footer, which a last page may have turned off, and reloads from page
            // 1, replacing all rows.
            estimate_listview.setPullLoadEnable(true);
            pageNo = 1;
            estimatelist(false);
        }
    }



    //自定义适配器
    public class EstimateAdapter extends BaseAdapter {
        /**
         * Row adapter over a list reference it does not copy, so addList changes the caller's
         * list.
         */
        private Context context;
        private List<RespEstimateBean.EvaListBean> estimateList;
        public EstimateAdapter(Context context,List<RespEstimateBean.EvaListBean> estimateList) {
            this.context = context;
            this.estimateList = estimateList;
        }
        public void addList(List<RespEstimateBean.EvaListBean> estimateList){
            this.estimateList.addAll(estimateList);
        }
        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged afterwards, as
         * estimatelist does.
         */
        public void replaceList(List<RespEstimateBean.EvaListBean> estimateList){
            this.estimateList = estimateList;
        }
        @Override
        public int getCount() {
            return estimateList.size();
        }
        @Override
        public Object getItem(int position) {
            return estimateList.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position serves as the id.
            return position;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated once, and its child views are cached in a holder kept as
            // the view's tag; a recycled view gets its holder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.listview_item_estimate, null);
                holder = new ViewHolder();
                holder.ordercode_textview = (TextView) convertView.findViewById(R.id.ordercode_textview);
                holder.peisong_ratingbar = (RatingBar) convertView.findViewById(R.id.peisong_ratingbar);
                holder.fuwu_ratingbar = (RatingBar) convertView.findViewById(R.id.fuwu_ratingbar);
                holder.yizhuo_ratingbar = (RatingBar) convertView.findViewById(R.id.yizhuo_ratingbar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The order code goes under a label and a line break; the three bars take the speed,
            // service and clear scores of the same entry.
            holder.ordercode_textview.setText("订单编号：\n"+estimateList.get(position).getOrderCode());
            holder.peisong_ratingbar.setRating(estimateList.get(position).getEvalSpeed());
            holder.fuwu_ratingbar.setRating(estimateList.get(position).getEvalServer());
            holder.yizhuo_ratingbar.setRating(estimateList.get(position).getEvalClear());
            return convertView;
        }
    }

    /**
     * Child views of one list row, cached so getView skips findViewById on recycled rows.
     */
    public class ViewHolder {
        TextView ordercode_textview;
        RatingBar peisong_ratingbar;
        RatingBar fuwu_ratingbar;
        RatingBar yizhuo_ratingbar;
    }


}
