/*
 * Fetches the cities the server lists as open and shows them in a list under the current city name
 * taken from MainActivity.cityName. Tapping a row opens RealnameAuthenticationActivity with that
 * city's name and id and then closes this screen. onCreate registers the activity in
 * PublicWay.activityList, sets up the toolbar with an up arrow, then posts to "user/openCity" with
 * the app key and the stored access token. The list view gets an adapter only when the reply's
 * code is "0000". Any other code, a parse error or a network failure leaves the list empty and
 * shows no message.
 */
package com.garrono.tssps.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackCityListBean;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.CityListBean;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.PublicWay;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class CityListActivity extends BaseActivity {


    private TextView tv_cityName;
    private ListView lv_cityList;
    private CityListAdapter cityListAdapter;
    /**
     * Replaced by the server's list on success, and the adapter shares that same reference rather
     * than a copy.
     */
    private List<CityListBean> cityList=new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setTitle("");
        toolbar_title.setText("选择城市");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        // 把 Toolbar 当做ActionBar给设置进去
        setSupportActionBar(toolbar);
        // 获取 ActionBar
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar相当于getActionBar
        // 要确保有设置 toolbar 哦
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void initView() {
        tv_cityName=(TextView) findViewById(R.id.tv_cityName);
        tv_cityName.setText(MainActivity.cityName);
        lv_cityList=(ListView) findViewById(R.id.lv_cityList);
        cityList();
    }

    public void cityList() {

        HttpConfig httpConfig=new HttpConfig();
        // TIMEOUT is static (DegreeActivity assigns it through the class), so this 8000 ms value
        // applies to every HttpConfig, not just this instance; cacheTime is per instance.
        httpConfig.TIMEOUT=8000;
        httpConfig.cacheTime=0;
        final KJHttp kjHttp=new KJHttp(httpConfig);
        HttpParams params=new HttpParams();
        final Gson gson=new Gson();
        String urlStr="user/openCity";
        params.put("appkey", Constant.getAppKey());
        // The token is read from the "TUSOUSOU" preferences and falls back to an empty string when
        // none is stored, so the request is still sent.
        params.put("accessToken", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("accessToken", ""));
        kjHttp.post(Constant.getServiceUrl().concat(urlStr), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // Any '%' not followed by two hex digits is turned into "%25" so
                    // URLDecoder.decode does not throw on it. For example, "50%off" becomes
                    // "50%25off" and decodes back to "50%off", while "%E5" stays a real escape.
                    // URLDecoder also turns '+' into a space.
                    String resultjson = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean respond = gson.fromJson(resultjson, BackRespondBean.class);
                    // Only "0000" is handled; other codes fall through silently, and a null code
                    // throws into the outer catch.
                    if (respond.getCode().equals("0000")) {
                        //请求成功
                        try {
                            //开始解析json
                            JSONObject jsonObj = new JSONObject(resultjson);
                            // The "data" member is taken out as a string and parsed a second time
                            // into the city-list bean.
                            BackCityListBean cityListBean = gson.fromJson(
                                    jsonObj.getString("data"),
                                    BackCityListBean.class
                            );
                            cityList=cityListBean.getCityList();
                            // A new adapter is built per successful reply; until then the list
                            // view has no adapter and shows nothing.
                            cityListAdapter = new CityListAdapter(CityListActivity.this,cityList);
                            lv_cityList.setAdapter(cityListAdapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }





    /**
     * The toolbar's up arrow arrives as android.R.id.home and simply finishes this screen.
     */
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
    /**
     * Binds each CityListBean to a row that shows its name and, when clicked, hands the city on to
     * the authentication screen.
     */
    public class CityListAdapter extends BaseAdapter {

        List<CityListBean> cityList;
        LayoutInflater inflater;
        Context context;

        public CityListAdapter(Context context,List<CityListBean> cityList) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.cityList=cityList;
        }


        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are just list positions, so they are not stable across a new list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
            // only once, and later calls reuse the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_item_citylist, parent,false);
                holder=new ViewHolder();
                holder.tv_cityName=(TextView) convertView.findViewById(R.id.tv_cityName);
                holder.iv_select_city=(ImageView) convertView.findViewById(R.id.iv_select_city);
                holder.rl_click=(RelativeLayout) convertView.findViewById(R.id.rl_click);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_cityName.setText(cityList.get(position).getCityName());
            // The listener is set again on every bind, so a recycled row always captures the
            // position it is currently showing.
            holder.rl_click.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.iv_select_city.setImageResource(R.mipmap.icon_city_select);
                    Intent intent = new Intent(CityListAdapter.this.context,RealnameAuthenticationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Both extras are passed as strings; a null name or id throws here before the
                    // activity starts.
                    intent.putExtra("cityName",cityList.get(position).getCityName().toString());
                    intent.putExtra("cityId",cityList.get(position).getCityId().toString());
                    startActivity(intent);
                    // Finishing here keeps this list off the back stack, so leaving the next
                    // screen does not return to it.
                    CityListActivity.this.finish();
                }
            });
            return convertView;
        }


    }

    /**
     * Caches a row's name text, selection icon and clickable area so getView does not repeat
     * findViewById.
     */
    public class ViewHolder{
        TextView tv_cityName;
        ImageView iv_select_city;
        RelativeLayout rl_click;
    }

}
