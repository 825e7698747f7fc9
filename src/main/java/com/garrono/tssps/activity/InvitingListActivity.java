/*
 * Shows a paged list of friends invited by the user whose id is stored in shared preferences.
 * initView wires a SwipeRefreshLayout for pull-to-refresh and an XListView for load-more, then
 * fetches page 1. Both paths call invitingList, which posts the user id and page to the server and
 * parses the reply. pageNo is shared state: refresh resets it to 1, load-more raises it before the
 * request, and a failed load-more lowers it again. Each reply replaces or extends the
 * InvitingAdapter's rows, stops both loading indicators and shows a Snackbar.
 */
package com.garrono.tssps.activity;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tssps.bean.BackInvitingListBean;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.GoInvitingListBean;
import com.garrono.tssps.bean.InvitingList;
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

/**
 * 已邀请的好友
 * 
 */
public class InvitingListActivity extends BaseActivity {

	private SwipeRefreshLayout mSwipeRefreshWidget;
	private List<InvitingList> invitingList = new ArrayList<>();
	private InvitingAdapter invitingAdapter;
	private XListView xlv_inviting;
	/**
	 * pageNo is 1-based and is the page the next request asks for; pageSize stays 10 and is also
	 * used to detect the last page.
	 */
	private int pageNo = 1,pageSize = 10; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inviting_list);
		// Adds this activity to PublicWay.activityList, a static list held by PublicWay.
		PublicWay.activityList.add(this);
		
		initToolbar();
		initView();
	}

	private void initView() {
		
		mSwipeRefreshWidget = (SwipeRefreshLayout)findViewById(R.id.item_card);
		mSwipeRefreshWidget.setColorSchemeResources(R.color.circle, R.color.main_color,
				R.color.triangle, R.color.main_color);
		mOnRefreshListrner myRefresh = new mOnRefreshListrner();
		mSwipeRefreshWidget.setOnRefreshListener(myRefresh);
		
		xlv_inviting = (XListView)findViewById(R.id.myReFreshListView1);
		// The adapter starts out holding the activity's initially empty list; the field is later
		// reassigned to each page the server returns.
		invitingAdapter = new InvitingAdapter(this, invitingList);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter= new SwingBottomInAnimationAdapter(
				invitingAdapter);
		swingBottomInAnimationAdapter.setInitialDelayMillis(500);
		// The animation adapter is given the list view before it is set as that view's adapter.
		swingBottomInAnimationAdapter.setAbsListView(xlv_inviting);
		xlv_inviting.setAdapter(swingBottomInAnimationAdapter);
		xlv_inviting.setPullLoadEnable(true);
		// Pull-to-refresh is off here because the surrounding SwipeRefreshLayout handles refresh,
		// which is why mXListViewListener.onRefresh does nothing.
		xlv_inviting.setPullRefreshEnable(false);
		xlv_inviting.setXListViewListener(new mXListViewListener());
		invitingList(false);
		// The spinner shows for the first load and is cleared when the response has been handled.
		mSwipeRefreshWidget.setRefreshing(true);
	}

	//获取邀请好友列表
	private void invitingList(final boolean isAdd) {
		// TIMEOUT is a static field, so this 8000 ms value is set on the class rather than on the
		// config built below.
		HttpConfig.TIMEOUT=8000;
		HttpConfig config = new HttpConfig();
		config.cacheTime = 0;
		KJHttp kjHttp = new KJHttp(config);
		HttpParams params = new HttpParams();
		GoInvitingListBean goInviting_list = new GoInvitingListBean();
		// If no userId was saved, the empty default is sent as the user id.
		SharedPreferences sharePrefe = getSharedPreferences("TUSOUSOU",
		Context.MODE_PRIVATE);
		String userId = sharePrefe.getString("userId", "");
		goInviting_list.setUserId(userId);
		goInviting_list.setPageNo(pageNo);
		goInviting_list.setPageSize(pageSize);
		final Gson gson = new Gson();
		String jsonParams = gson.toJson(goInviting_list);
		String servicepath  = "/user/invitationList";
		params.put("appkey", Constant.getAppKey());
		// The request carries two form fields: the app key, and the page query as JSON with
		// userId, pageNo and pageSize.
		params.put("params", jsonParams);
		kjHttp.post(Constant.getServiceUrl().concat(servicepath), params, new HttpCallBack() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try{
				// Any '%' not followed by two hex digits is escaped to %25 so URLDecoder does not
				// reject it; for example "50%" becomes "50%25", which decodes back to "50%".
				String json = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
				BackRespondBean back = gson.fromJson(json, BackRespondBean.class);
				// Only the code "0000" is handled as success; any other code shows the server's
				// msg text instead.
				if(back.getCode().equals("0000")){
					
					try{
						JSONObject jsonObject =new JSONObject(json);
						// The page itself is nested under the reply's data field, so it is pulled
						// out as a string and parsed a second time.
						BackInvitingListBean invitingListBean = gson.fromJson(jsonObject.getString("data"), BackInvitingListBean.class);
						invitingList = invitingListBean.getInvitingList();
						if(invitingList != null &&
								invitingList.size() != 0 &&
								!invitingList.equals("[]")){
							// The page is the last once pageNo times pageSize reaches the total
							// count; for page 2, size 10 and count 17, 20 >= 17, so load-more is
							// switched off.
							if((invitingListBean.getPageNo() * invitingListBean.getPageSize()) >= invitingListBean.getCount()){
								xlv_inviting.setPullLoadEnable(false);
								Snackbar bar = Snackbar.make(findViewById(R.id.activity_inviting_list), "已经是最后一页", Snackbar.LENGTH_SHORT);
								View v = bar.getView();
								v.setBackgroundColor(ContextCompat.getColor(InvitingListActivity.this, R.color.snackbarcolor));
								bar.show();
							}else{
								Snackbar bar = Snackbar.make(findViewById(R.id.activity_inviting_list), "加载成功", Snackbar.LENGTH_SHORT);
								View v = bar.getView();
								v.setBackgroundColor(ContextCompat.getColor(InvitingListActivity.this, R.color.snackbarcolor));
								bar.show();
							}
						}else{
							// An empty or missing page is the last one, and counts as empty.
							invitingList = new ArrayList<>();
							xlv_inviting.setPullLoadEnable(false);
							Snackbar bar = Snackbar.make(findViewById(R.id.activity_inviting_list), "已经是最后一页", Snackbar.LENGTH_SHORT);
							View v = bar.getView();
							v.setBackgroundColor(ContextCompat.getColor(InvitingListActivity.this, R.color.snackbarcolor));
							bar.show();
						}
						// A load-more appends the new page to the rows already shown, while the
						// first load and a refresh replace them.
						if(isAdd){
							invitingAdapter.addList(invitingList);
						}else{
							invitingAdapter.replaceList(invitingList);
						}
						invitingAdapter.notifyDataSetChanged();
						mSwipeRefreshWidget.setRefreshing(false);
						xlv_inviting.stopLoadMore();
					}catch(Exception e){
						e.printStackTrace();
						throw e; // the catch below reports it and stops the loading
					}
				}else{
					Snackbar bar = Snackbar.make(findViewById(R.id.activity_inviting_list), back.getMsg(), Snackbar.LENGTH_SHORT);
					View v = bar.getView();
					v.setBackgroundColor(ContextCompat.getColor(InvitingListActivity.this, R.color.snackbarcolor));
					bar.show();
					// No page came: the loading stops, and a load-more gives its page number back
					// so that the next one asks for the same page again.
					mSwipeRefreshWidget.setRefreshing(false);
					xlv_inviting.stopLoadMore();
					if (isAdd) pageNo--;
				}
			}catch(Exception e){
				e.printStackTrace();
				Snackbar bar = Snackbar.make(findViewById(R.id.activity_inviting_list), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
				View v = bar.getView();
				v.setBackgroundColor(ContextCompat.getColor(InvitingListActivity.this, R.color.snackbarcolor));
				bar.show();
				mSwipeRefreshWidget.setRefreshing(false);
				xlv_inviting.stopLoadMore();
				if (isAdd) pageNo--;
			}
			}
			
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Snackbar bar = Snackbar.make(findViewById(R.id.activity_inviting_list), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
				View v = bar.getView();
				v.setBackgroundColor(ContextCompat.getColor(InvitingListActivity.this, R.color.snackbarcolor));
				bar.show();
				mSwipeRefreshWidget.setRefreshing(false);
				xlv_inviting.stopLoadMore();
				if (isAdd) pageNo--;
			}
		});
		
	}
	
	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		toolbarTitle.setText("已邀请好友");
		toolbar.setBackgroundResource(R.color.toolbarcolor);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * A swipe refresh starts over from page 1 and turns load-more back on in case the last page
	 * had switched it off.
	 */
	public class mOnRefreshListrner implements  SwipeRefreshLayout.OnRefreshListener{
		@Override
		public void onRefresh() {
			xlv_inviting.setPullLoadEnable(true);
			pageNo = 1;
			invitingList(false);
		}
	}

	public class mXListViewListener implements XListView.IXListViewListener{
		@Override
		public void onRefresh() {}

		@Override
		public void onLoadMore() {
			mSwipeRefreshWidget.setRefreshing(false);
            // The page number goes up before the request is sent; each failure path in
            // invitingList lowers it again when isAdd is set.
            pageNo++;
            invitingList(true);
		}
	}
	
	/**
	 * The adapter holds a list reference: replaceList swaps that reference, while addList appends
	 * into the current list in place. Neither method notifies the view, so callers follow them
	 * with notifyDataSetChanged.
	 */
	public class InvitingAdapter extends BaseAdapter  {
		Context context;
		LayoutInflater inflater;
		List<InvitingList> invitingList;

		public InvitingAdapter(Context context,
				List<InvitingList> invitingList) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.invitingList = invitingList;
		}
		
		public void addList(List<InvitingList> invitingList){
			this.invitingList.addAll(invitingList);
		}
		
		public void replaceList(List<InvitingList> invitingList){
			this.invitingList = invitingList;
		}

		@Override
		public int getCount() {
			return invitingList.size();
		}

		@Override
		public Object getItem(int position) {
			return invitingList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they change when the list is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are inflated only when no recycled view is offered; recycled views bring their
			// ViewHolder through the tag, which saves repeated findViewById calls.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_item_invitinglist, parent, false);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Prefixing with an empty string turns a null name or date into the text "null"
			// instead of failing in setText.
			holder.tv_name.setText(""+invitingList.get(position).getName());
			// The phone shows its first three characters, then four stars, then everything from
			// index 7 on; "abcdefghijk" is shown as "abc****hijk".
			holder.tv_phone.setText(invitingList.get(position).getPhone().substring(0, 3)+"****"
			+invitingList.get(position).getPhone().substring(7, invitingList.get(position).getPhone().length()));
			holder.tv_time.setText(""+invitingList.get(position).getCreateDate());

			return convertView;
		}

		/**
		 * Caches the three text views of one row so a recycled row can be refilled directly.
		 */
		public class ViewHolder {
			TextView tv_name,tv_phone,tv_time;
		}
	}
	
}
