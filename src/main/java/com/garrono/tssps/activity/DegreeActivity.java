/*
 * Shows the level table — level, order count and commission percentage — fetched from
 * "user/selLevel" with the app key, user id and access token. onCreate attaches an empty
 * DegreeAdapter before the request is sent. A successful reply with code "0000" hands the parsed
 * list to the adapter and refreshes it. Other outcomes show a Snackbar: the server's message for
 * other codes, a network hint when parsing throws, and a failure notice from onFailure. One
 * ViewHolder field on the activity is reassigned on every row bind, while each row keeps its own
 * holder in its tag.
 */
package com.garrono.tssps.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.RespDegreeBean;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.PublicWay;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class DegreeActivity extends BaseActivity {

    ListView listview;
    private List<RespDegreeBean.DegreeBean> list=new ArrayList<RespDegreeBean.DegreeBean>();
    private DegreeAdapter degreeAdapter;
    /**
     * Only ever points at the holder of the row bound most recently; the per-row holder lives in
     * each view's tag.
     */
    private ViewHolder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_degree);
        PublicWay.activityList.add(this);
        listview=(ListView) findViewById(R.id.listview);
        // The adapter is attached before any data exists, so the list starts empty and is filled
        // later by replaceList.
        degreeAdapter=new DegreeAdapter(DegreeActivity.this,list);
        listview.setAdapter(degreeAdapter);

        initToolbar();
        degree();
    }
    /**
     * 设置toolbar
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setTitle("");
        toolbar_title.setText("等级制度");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        // 把 Toolbar 当做ActionBar给设置进去
        setSupportActionBar(toolbar);
        // 获取 ActionBar
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar相当于getActionBar
        // 要确保有设置 toolbar 哦
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void degree()
    {
        // Sets the static timeout for every HttpConfig before this instance is created.
        HttpConfig.TIMEOUT=8000;
        HttpConfig httpConfig=new HttpConfig();
        httpConfig.cacheTime=0;
        final KJHttp kjHttp=new KJHttp(httpConfig);
        HttpParams params=new HttpParams();
        final Gson gson=new Gson();
        String urlStr="user/selLevel";
        params.put("appkey", Constant.getAppKey());
        // Both user id and token fall back to empty strings when missing from the "TUSOUSOU"
        // preferences.
        params.put("userId", getSharedPreferences("TUSOUSOU",MODE_PRIVATE).getString("userId",""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU",MODE_PRIVATE).getString("accessToken",""));
        kjHttp.post(Constant.getServiceUrl().concat(urlStr), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // Stray '%' signs are escaped as "%25" so decoding does not throw; for
                    // example, "7%" becomes "7%25" and then decodes to "7%".
                    String resultjson = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean respond = gson.fromJson(resultjson, BackRespondBean.class);
                    if(respond.getCode().equals("0000")){


                        JSONObject jsonObj = new JSONObject(resultjson);

                        RespDegreeBean respDegreeBean=gson.fromJson(
                                jsonObj.getString("data"),
                                RespDegreeBean.class
                        );

                        // The activity field now holds the server's list, the same reference the
                        // adapter receives next.
                        list=respDegreeBean.getSelLevel();
                        Log.e("changdu",""+list.size());
                        // replaceList only swaps the reference, so notifyDataSetChanged is what
                        // makes the list view redraw with the new rows.
                        degreeAdapter.replaceList(list);
                        degreeAdapter.notifyDataSetChanged();
                    }else{
                        //弹出信息
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_degree), respond.getMsg(), Snackbar.LENGTH_SHORT);
                        // The Snackbar is anchored to the root view with id activity_degree and
                        // given the app's snackbar color.
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(DegreeActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Any exception, including a JSON or Gson parse error or a null code, is
                    // reported to the user as a network problem.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_degree), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(DegreeActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // onFailure covers transport errors such as the 8000 ms timeout.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_degree), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(DegreeActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    public class DegreeAdapter extends BaseAdapter {
        private Context context;//上下文
        private List<RespDegreeBean.DegreeBean> degreeBeanList;

        public DegreeAdapter(Context context, List<RespDegreeBean.DegreeBean> degreeBeanList) {
            this.context = context;
            // The passed list is not kept; the adapter starts with its own empty list and changes
            // only through addList or replaceList.
            this.degreeBeanList = new ArrayList<>();
        }

        /**
         * 添加list集合的方法
         * @param list
         */
        public void addList(List<RespDegreeBean.DegreeBean> list) {
            // Appends to whatever list is current, which after replaceList is the caller's list
            // itself.
            degreeBeanList.addAll(list);
        }

        /**
         * 替换List集合的方法
         * @param list
         */
        public void replaceList(List<RespDegreeBean.DegreeBean> list) {
            // Keeps the caller's reference without copying, so later changes to that list show
            // after the next notify.
            degreeBeanList = list;
        }

        @Override
        public int getCount() {
            return degreeBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return degreeBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent, then its three text views are cached in a holder
                // stored as the tag.
                convertView = View.inflate(context, R.layout.listview_item_degree, null);
                holder = new ViewHolder();
                holder.dengji_textview=(TextView) convertView.findViewById(R.id.dengji_textview);
                holder.danshu_textview=(TextView) convertView.findViewById(R.id.danshu_textview);
                holder.ticheng_textview=(TextView) convertView.findViewById(R.id.ticheng_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // ordersMoney is a fraction, shown as a percentage rounded to two decimals. For example,
            // "0.5" is shown as "50.0%" and "0.07" as "7.0%". A null or non-numeric value throws
            // here, outside any catch.
            double ticheng = Double.parseDouble(degreeBeanList.get(position).getOrdersMoney().toString());
            holder.dengji_textview.setText(degreeBeanList.get(position).getLevel());
            holder.danshu_textview.setText(degreeBeanList.get(position).getOrdersCount());

            holder.ticheng_textview.setText((Math.round(10000*ticheng)/100.0)+"%");

            return convertView;
        }
    }

    /**
     * Caches one row's level, order-count and commission text views.
     */
    public class ViewHolder{
        TextView dengji_textview,danshu_textview,ticheng_textview;

    }
}
