/*
 * Shows a user's orders in a paged list filtered by a start and end time, and opens an order's
 * details when a row is tapped. The start and end values are chosen either in system date dialogs
 * or in a wheel picker popup, and each pick is checked against the other bound and the current
 * time before it is shown. orderQuery builds a JSON request from the shown bounds, pageNo and
 * pageSize, posts it with KJHttp, then replaces or appends the adapter's rows from the response.
 * Swipe refresh and the query button restart from page 1, while load more raises pageNo and
 * appends; a failed append lowers pageNo again. Toolbar setup, popup dimming and every message
 * shown to the user go through this same activity, with messages shown as Snackbars.
 */
package com.garrono.tssps.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.adapter.SwingBottomInAnimationAdapter;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.ReqOrderQueryBean;
import com.garrono.tssps.bean.RespOrderQueyBean;
import com.garrono.tssps.bean.RespOrderQueyBean.OrderListBean;
import com.garrono.tssps.timedialog.DateUtils;
import com.garrono.tssps.timedialog.JudgeDate;
import com.garrono.tssps.timedialog.ScreenInfo;
import com.garrono.tssps.timedialog.WheelMain;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.PublicWay;
import com.garrono.tssps.view.XListView;
import com.garrono.tssps.view.XListView.IXListViewListener;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class OrderQueryActivity extends BaseActivity implements
		OnClickListener {
	LinearLayout activity_orderquery;
	XListView order_listview;
	TextView tv_begintime, tv_endtime;
	Button query_button;
	/**
	 * Filled with the last picked value before it is validated, so they can hold a rejected pick;
	 * the accepted values live in tv_begintime and tv_endtime, and only those text views are sent
	 * in the request.
	 */
	String begintime = "", endtime = "";
	Context c;
	Calendar calendar;
	/**
	 * Shared by every getView call of the adapter, which sets it to the holder of the row
	 * currently being bound.
	 */
	private ViewHolder holder;
	/**
	 * Only the page last returned by the server; the rows on screen are kept in the adapter's own
	 * list.
	 */
	List<OrderListBean> orderlist;
	OrderQueryAdapter orderQueryAdapter;
	private SwipeRefreshLayout mSwipeRefreshWidget;
	private Intent intent;
	private WheelMain wheelMainDate;
	private String pickedTime;// 弹窗中选中的时间
	/**
	 * Starts at 1, is reset to 1 by swipe refresh and the query button, is raised by load more,
	 * and is lowered again when an appending request fails, so it always names the last page that
	 * was loaded.
	 */
	private int pageNo = 1;// 页面数
	private int pageSize = 10;// 页面大小
	Date currentTime = new Date();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderquery);

		PublicWay.activityList.add(this);// 把此活动添加到全局的activity的list中
		c = this;
		activity_orderquery = (LinearLayout) findViewById(R.id.activity_orderquery);
		order_listview = (XListView) findViewById(R.id.order_listview);

		tv_begintime = (TextView) findViewById(R.id.tv_begintime);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		query_button = (Button) findViewById(R.id.query_button);

		tv_begintime.setOnClickListener(this);
		tv_endtime.setOnClickListener(this);
		query_button.setOnClickListener(this);

		// initView builds a second adapter and sets it in place of this one; the item click
		// listener stays valid because it reads the tapped bean through parent.getItemAtPosition
		// rather than through this instance.
		orderQueryAdapter = new OrderQueryAdapter(c, orderlist);
		order_listview.setAdapter(orderQueryAdapter);
		order_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Passes the tapped order's id and the fixed flag "2" to
						// MyOrderDetailActivity.
						intent = new Intent();
						intent.putExtra("orderId",
								((OrderListBean) parent
										.getItemAtPosition(position)).getId());
						intent.putExtra("flag", "2");
						// view代表的是被点击的条目所对应的那个View对象，position代表被点击item
						// 通过getItemAtPosition(list的位置)来得到被点击的那个数据对象
						intent.setClass(c, MyOrderDetailActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				});
		initToolbar();
		initView();
	}

	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		TextView tv_tool_title = (TextView) findViewById(R.id.toolbar_title);
		tv_tool_title.setText("订单查询");
		toolbar.setBackgroundResource(R.color.toolbarcolor);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			retValue = true;
			break;

		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;
	}

	private void initView() {
		mSwipeRefreshWidget = (SwipeRefreshLayout) findViewById(R.id.item_card);
		mSwipeRefreshWidget.setColorSchemeResources(R.color.circle,
				R.color.main_color, R.color.triangle, R.color.main_color);
		OnRefreshListener myRefresh = new mOnRefreshListrner();
		mSwipeRefreshWidget.setOnRefreshListener(myRefresh);

		order_listview = (XListView) findViewById(R.id.order_listview);
		// This instance replaces the one made in onCreate, so orderQuery's addList, replaceList
		// and notifyDataSetChanged act on the adapter wrapped below.
		orderQueryAdapter = new OrderQueryAdapter(this, orderlist);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				orderQueryAdapter);
		swingBottomInAnimationAdapter.setInitialDelayMillis(500);
		swingBottomInAnimationAdapter.setAbsListView(order_listview);
		order_listview.setAdapter(swingBottomInAnimationAdapter);
		// Paging is driven by the list's load-more footer, while pull to refresh comes from the
		// SwipeRefreshLayout, so the list's own pull refresh is turned off.
		order_listview.setPullLoadEnable(true);
		order_listview.setPullRefreshEnable(false);
		order_listview.setXListViewListener(new mXListViewListener());

		// The result arrives through a callback, so the spinner switched on in the next line is
		// already showing when the callback turns it off.
		orderQuery(false);
		mSwipeRefreshWidget.setRefreshing(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_begintime:
			calendar = Calendar.getInstance();
			new DatePickerDialog(OrderQueryActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker dp, int year,
								int month, int day) {
							// month is zero-based in the callback, hence the +1; fields are not
							// zero padded, so year Y, month index 0, day 5 gives "Y-1-5", which
							// the "yyyy-MM-dd" parse still reads because SimpleDateFormat ignores
							// the digit count of non-adjacent numeric fields.
							begintime = year + "-" + (month + 1) + "-" + day;
							if (TextUtils.isEmpty(tv_endtime.getText()
									.toString())) {// 还没选结束时间
								try {
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd");

									Date beginDate = sdf.parse(begintime);

									// compareDate(now, begin) is true when begin is not after now;
									// a date-only parse gives midnight, so picking today passes
									// and any later day is rejected.
									if (compareDate(new Date(), beginDate)) {
										tv_begintime.setText(begintime);
									} else {
										Snackbar bar = Snackbar.make(
												findViewById(R.id.activity_orderquery),
												"开始时间应小于当前时间", Snackbar.LENGTH_SHORT);
										View v = bar.getView();
										v.setBackgroundColor(ContextCompat
												.getColor(
														OrderQueryActivity.this,
														R.color.snackbarcolor));
										bar.show();
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							} else {// 已选结束时间，开始时间须早于结束时间且不晚于当前时间
								try {
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd");

									Date beginDate = sdf.parse(begintime);
									// The shown end date is parsed with the date-only pattern.
									// DateFormat.parse does not need the whole string, so a value
									// with a trailing time still parses here.
									Date endDate = sdf.parse(tv_endtime.getText().toString());

									// compareDate is true when begin is at or after end, so a
									// begin on the same day as the end is rejected too, not only a
									// later one.
									if (compareDate(beginDate, endDate)) {
										Snackbar bar = Snackbar.make(
												findViewById(R.id.activity_orderquery),
												"开始时间必须小于结束时间",
												Snackbar.LENGTH_SHORT);
										View v = bar.getView();
										v.setBackgroundColor(ContextCompat
												.getColor(
														OrderQueryActivity.this,
														R.color.snackbarcolor));
										bar.show();
									} else {
										if (compareDate(new Date(), beginDate)) {
											tv_begintime.setText(begintime);
										} else {
											Snackbar bar = Snackbar.make(
													findViewById(R.id.activity_orderquery),
													"开始时间应小于当前时间",
													Snackbar.LENGTH_SHORT);
											View v = bar.getView();
											v.setBackgroundColor(ContextCompat
													.getColor(
															OrderQueryActivity.this,
															R.color.snackbarcolor));
											bar.show();
										}
									}

								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}
					}, calendar.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.tv_endtime:
			calendar = Calendar.getInstance();
			new DatePickerDialog(OrderQueryActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker dp, int year,
								int month, int day) {
							endtime = year + "-" + (month + 1) + "-" + day;
							if (TextUtils.isEmpty(tv_begintime.getText()
									.toString())) {// 还没选开始时间
								try {
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd");

									Date endDate = sdf.parse(endtime);

									// Same rule as for the start date: midnight of the chosen day
									// must not be after now.
									if (compareDate(new Date(), endDate)) {
										tv_endtime.setText(endtime);
									} else {
										Snackbar bar = Snackbar.make(
												findViewById(R.id.activity_orderquery),
												"结束时间应小于当前时间", Snackbar.LENGTH_SHORT);
										View v = bar.getView();
										v.setBackgroundColor(ContextCompat
												.getColor(
														OrderQueryActivity.this,
														R.color.snackbarcolor));
										bar.show();
									}
								} catch (ParseException e) {
									e.printStackTrace();
								}
							} else {// 已选开始时间，结束时间须晚于开始时间且不晚于当前时间
								try {
									SimpleDateFormat sdf = new SimpleDateFormat(
											"yyyy-MM-dd");

									// Begin comes from the shown text, which only holds an
									// accepted value, not from the begintime field that may hold a
									// rejected pick.
									Date beginDate = sdf.parse(tv_begintime.getText().toString());
									Date endDate = sdf.parse(endtime);

									// True when the shown begin is at or after the new end, so an
									// end on the same day as the begin is refused.
									if (compareDate(beginDate, endDate)) {
										Snackbar bar = Snackbar.make(
												findViewById(R.id.activity_orderquery),
												"结束时间必须大于开始时间",
												Snackbar.LENGTH_SHORT);
										View v = bar.getView();
										v.setBackgroundColor(ContextCompat
												.getColor(
														OrderQueryActivity.this,
														R.color.snackbarcolor));
										bar.show();
									} else {
										if (compareDate(new Date(), endDate)) {
											tv_endtime.setText(endtime);
										} else {
											Snackbar bar = Snackbar.make(
													findViewById(R.id.activity_orderquery),
													"结束时间应小于当前时间",
													Snackbar.LENGTH_SHORT);
											View v = bar.getView();
											v.setBackgroundColor(ContextCompat
													.getColor(
															OrderQueryActivity.this,
															R.color.snackbarcolor));
											bar.show();
										}
									}

								} catch (ParseException e) {
									e.printStackTrace();
								}
							}
						}
					}, calendar.get(Calendar.YEAR), calendar
							.get(Calendar.MONTH), calendar
							.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.query_button:
			// 新的查询从第一页开始
			order_listview.setPullLoadEnable(true);
			pageNo = 1;
			orderQuery(false);
			break;
		default:
			break;
		}
	}

	/**
	 * 弹出日期时间选择器
	 */
	@SuppressLint("InflateParams")
	public void showTimePopupWindow(final int flag) {
		// Shows a wheel date-time picker in a popup; flag 1 sets the start bound and any other
		// value sets the end bound, using the same checks as the date dialogs but with minutes
		// included.
		final PopupWindow mPopupWindow;
		// 获取屏幕宽度
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		View menuView = LayoutInflater.from(this).inflate(
				R.layout.show_time_popup_window, null);
		// The popup is 80 percent of the screen width, so a 1080 pixel wide screen gives 864
		// pixels, with height fitted to the content.
		mPopupWindow = new PopupWindow(menuView, (int) (width * 0.8),
				LayoutParams.WRAP_CONTENT);

		ScreenInfo screenInfoDate = new ScreenInfo(this);
		wheelMainDate = new WheelMain(menuView, true);
		wheelMainDate.screenheight = screenInfoDate.getHeight();
		// 默认显示当前日期
		String time = DateUtils.currentMonth();
		// Starts from the current time, and keeps it when the DateUtils value is not accepted by
		// JudgeDate or cannot be parsed, so the wheels always open on a valid time.
		Calendar calendar = Calendar.getInstance();
		if (JudgeDate.isDate(time, "yyyy-MM-DD")) {
			try {
				calendar.setTime(new Date(time));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// 初始化时间选择器
		wheelMainDate.initDateTimePicker(year, month, day, hours, minute);
		mPopupWindow.setAnimationStyle(R.style.AnimationPreviewAlpha);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		// PopupWindow needs a background drawable to be closed by an outside touch or the back
		// key.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.showAtLocation(activity_orderquery, Gravity.CENTER, 0, 0);
		mPopupWindow.setOnDismissListener(new poponDismissListener());
		// Dims the activity while the popup is up; the cancel, ensure and dismiss paths all set it
		// back to 1.0.
		backgroundAlpha(0.6f);

		TextView tv_cancle = (TextView) menuView.findViewById(R.id.tv_cancle);
		TextView tv_ensure = (TextView) menuView.findViewById(R.id.tv_ensure);
		TextView tv_pop_title = (TextView) menuView
				.findViewById(R.id.tv_pop_title);
		if (flag == 1) {
			tv_pop_title.setText("选择开始时间");
		} else {
			tv_pop_title.setText("选择结束时间");
		}

		tv_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mPopupWindow.dismiss();
				backgroundAlpha(1.0f);
			}
		});

		tv_ensure.setOnClickListener(new OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View view) {
				// The wheel's value is reformatted to "yyyy-MM-dd HH:mm", so the bounds accepted
				// here carry minutes, and the checks against now compare to the minute.
				pickedTime = wheelMainDate.getTime();
				if (flag == 1) {
					begintime = DateUtils.formateStringH(pickedTime,
							"yyyy-MM-dd HH:mm");
					if (TextUtils.isEmpty(tv_endtime.getText()
							.toString())) {// 还没选结束时间
						try {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");

							Date beginDate = sdf.parse(begintime);

							if (compareDate(new Date(), beginDate)) {
								tv_begintime.setText(begintime);
							} else {
								Snackbar bar = Snackbar
										.make(findViewById(R.id.activity_orderquery),
												"开始时间应小于当前时间",
												Snackbar.LENGTH_SHORT);
								View v = bar.getView();
								v.setBackgroundColor(ContextCompat
										.getColor(OrderQueryActivity.this,
												R.color.snackbarcolor));
								bar.show();
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {// 已选结束时间，开始时间须早于结束时间且不晚于当前时间
						try {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");

							Date beginDate = sdf.parse(begintime);
							// End is taken from the endtime field, which holds the last end that
							// was picked, accepted or not, rather than the shown text.
							Date endDate = sdf.parse(endtime);

							if (compareDate(beginDate, endDate)) {
								Snackbar bar = Snackbar
										.make(findViewById(R.id.activity_orderquery),
												"开始时间必须小于结束时间",
												Snackbar.LENGTH_SHORT);
								View v = bar.getView();
								v.setBackgroundColor(ContextCompat
										.getColor(OrderQueryActivity.this,
												R.color.snackbarcolor));
								bar.show();
							} else {
								if (compareDate(new Date(), beginDate)) {
									tv_begintime.setText(begintime);
								} else {
									Snackbar bar = Snackbar
											.make(findViewById(R.id.activity_orderquery),
													"开始时间应小于当前时间",
													Snackbar.LENGTH_SHORT);
									View v = bar.getView();
									v.setBackgroundColor(ContextCompat
											.getColor(
													OrderQueryActivity.this,
													R.color.snackbarcolor));
									bar.show();
								}
							}

						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				} else {
					endtime = DateUtils.formateStringH(pickedTime,
							"yyyy-MM-dd HH:mm");
					if (TextUtils.isEmpty(tv_begintime.getText()
							.toString())) {// 还没选开始时间
						try {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");
							Date endDate = sdf.parse(endtime);
							if (compareDate(new Date(), endDate)) {
								tv_endtime.setText(endtime);
							} else {
								Snackbar bar = Snackbar
										.make(findViewById(R.id.activity_orderquery),
												"结束时间应小于当前时间",
												Snackbar.LENGTH_SHORT);
								View v = bar.getView();
								v.setBackgroundColor(ContextCompat
										.getColor(OrderQueryActivity.this,
												R.color.snackbarcolor));
								bar.show();
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					} else {// 已选开始时间，结束时间须晚于开始时间且不晚于当前时间
						try {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm");

							Date beginDate = sdf.parse(begintime);
							Date endDate = sdf.parse(endtime);

							if (compareDate(beginDate, endDate)) {
								Snackbar bar = Snackbar
										.make(findViewById(R.id.activity_orderquery),
												"结束时间必须大于开始时间",
												Snackbar.LENGTH_SHORT);
								View v = bar.getView();
								v.setBackgroundColor(ContextCompat
										.getColor(OrderQueryActivity.this,
												R.color.snackbarcolor));
								bar.show();
							} else {
								if (compareDate(new Date(), endDate)) {
									tv_endtime.setText(endtime);
								} else {
									Snackbar bar = Snackbar
											.make(findViewById(R.id.activity_orderquery),
													"结束时间应小于当前时间",
													Snackbar.LENGTH_SHORT);
									View v = bar.getView();
									v.setBackgroundColor(ContextCompat
											.getColor(
													OrderQueryActivity.this,
													R.color.snackbarcolor));
									bar.show();
								}
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				}

				// The popup closes after ensure whether or not the pick was accepted; a rejected
				// pick only leaves its Snackbar.
				mPopupWindow.dismiss();
				backgroundAlpha(1.0f);
			}
		});
	}

	/**
	 * 设置添加屏幕的背景透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// alpha is the whole window's opacity from 0.0 to 1.0; 0.6 makes the activity behind the
		// popup look dimmed.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	/**
	 * Restores full opacity when the popup closes in any way, including an outside touch or back
	 * key, which do not pass through the cancel or ensure handlers.
	 */
	public class poponDismissListener implements OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	// 比较begintime，endtime(大小)，d1不早于d2时返回true
	public boolean compareDate(Date d1, Date d2) {
		// Calendar.compareTo compares the instants in milliseconds, so the result is true when d1
		// is at or after d2; for example d1 and d2 both at the same minute give 0 and so true.
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(d1);
		c2.setTime(d2);
		int result = c1.compareTo(c2);
		return result >= 0;
	}

	private void orderQuery(boolean isAdd) {
		// TIMEOUT is a static field, so this assignment holds for every KJHttp request made after
		// it, not only this one.
		HttpConfig.TIMEOUT = 8000;
		HttpConfig httpConfig = new HttpConfig();
		httpConfig.cacheTime = 0;
		KJHttp kjHttp = new KJHttp(httpConfig);
		final HttpParams params = new HttpParams();

		ReqOrderQueryBean reqOrderQueryBean = new ReqOrderQueryBean();
		// Without a stored userId, an empty string is sent.
		reqOrderQueryBean.setUserId(getSharedPreferences("TUSOUSOU", MODE_PRIVATE)
				.getString("userId", ""));
		// Bounds are sent as shown, so an unset bound goes as an empty string and mixed formats,
		// date only from the dialogs or with minutes from the popup, are sent as they are.
		reqOrderQueryBean.setBeginTime(tv_begintime.getText()
				.toString());
		reqOrderQueryBean.setEndTime(tv_endtime.getText().toString());
		reqOrderQueryBean.setPageNo(pageNo + "");
		reqOrderQueryBean.setPageSize(pageSize + "");
		// The "type" extra of the launching intent selects the order type, defaulting to 0 when it
		// is absent.
		reqOrderQueryBean.setType(getIntent().getIntExtra("type", 0));
		final Gson gson = new Gson();
		String jsonParams = gson.toJson(reqOrderQueryBean);
		String url = "order/sendOrderList";

		// The request body is sent as the form field "params" holding the JSON, next to the app
		// key and the stored userId and accessToken, each of which falls back to an empty string.
		params.put("appkey", Constant.getAppKey());
		params.put("params", jsonParams);
		params.put("userId", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString(
				"userId", ""));
		params.put("accessToken", getSharedPreferences("TUSOUSOU", MODE_PRIVATE)
				.getString("accessToken", ""));

		kjHttp.post(Constant.getServiceUrl().concat(url), params,
				new HttpCallBack() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							// Any "%" not followed by two hex digits becomes "%25" so URLDecoder
							// does not throw on it; "50%off" becomes "50%25off" and decodes back
							// to "50%off", and URLDecoder also turns "+" into a space.
							String json = URLDecoder.decode(
									t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"),
									"utf-8");
							BackRespondBean backRespondBean = gson.fromJson(json,
									BackRespondBean.class);
							// Only code "0000" counts as success; any other code shows the
							// server's msg and leaves the rows unchanged.
							if (backRespondBean.getCode().equals("0000")) {
								// The data object is read out as a string and parsed again by
								// Gson; a missing "data" key throws and ends in the catch below.
								JSONObject jsonObject = new JSONObject(json);
								RespOrderQueyBean respOrderQueyBean = gson
										.fromJson(jsonObject.getString("data"),
												RespOrderQueyBean.class);

								orderlist = respOrderQueyBean.getOrderList();

								// An empty page turns off load more and still goes on to
								// replaceList or addList below, so an empty first page clears the
								// list.
								if (orderlist == null
										|| orderlist.size() == 0
										|| orderlist.equals("[]")) {
									order_listview.setPullLoadEnable(false);
									Snackbar bar = Snackbar
											.make(findViewById(R.id.activity_orderquery),
													"已经是最后一页",
													Snackbar.LENGTH_SHORT);
									View v = bar.getView();
									v.setBackgroundColor(ContextCompat
											.getColor(OrderQueryActivity.this,
													R.color.snackbarcolor));
									bar.show();

								} else {
									// Last page when pageNo times pageSize reaches count: page 2
									// of size 10 with count 20 gives 20 >= 20, so load more is
									// turned off; with count 25, 20 < 25 and paging goes on.
									if ((respOrderQueyBean.getPageNo() * respOrderQueyBean
											.getPageSize()) >= respOrderQueyBean
											.getCount()) {
										order_listview.setPullLoadEnable(false);
										Snackbar bar = Snackbar
												.make(findViewById(R.id.activity_orderquery),
														"已经是最后一页",
														Snackbar.LENGTH_SHORT);
										View v = bar.getView();
										v.setBackgroundColor(ContextCompat
												.getColor(
														OrderQueryActivity.this,
														R.color.snackbarcolor));
										bar.show();
									} else {
										Snackbar bar = Snackbar
												.make(findViewById(R.id.activity_orderquery),
														"加载成功",
														Snackbar.LENGTH_SHORT);
										View v = bar.getView();
										v.setBackgroundColor(ContextCompat
												.getColor(
														OrderQueryActivity.this,
														R.color.snackbarcolor));
										bar.show();
									}
								}

								// Append for load more, replace for a new query or refresh;
								// replaceList keeps the response list itself as the adapter's
								// list.
								if (isAdd) {
									orderQueryAdapter.addList(orderlist);
								} else {
									orderQueryAdapter.replaceList(orderlist);
								}

								orderQueryAdapter.notifyDataSetChanged();

								// Both spinners are stopped on every outcome, success, error code,
								// exception or network failure, so none is left running.
								mSwipeRefreshWidget.setRefreshing(false);
								order_listview.stopLoadMore();
							} else {

								System.out
										.println("订单查询接口----失败："
												+ backRespondBean.getMsg());
								Snackbar bar = Snackbar.make(
										findViewById(R.id.activity_orderquery),
										backRespondBean.getMsg(),
										Snackbar.LENGTH_SHORT);
								View v = bar.getView();
								v.setBackgroundColor(ContextCompat.getColor(
										OrderQueryActivity.this,
										R.color.snackbarcolor));
								bar.show();
								mSwipeRefreshWidget.setRefreshing(false);
								order_listview.stopLoadMore();
								if (isAdd) {
									// Undoes the pageNo++ done in onLoadMore, so the next load
									// more asks for the same page again.
									pageNo--;
								}

							}
						} catch (Exception e) {
							// Any failure while decoding or parsing, including a null response
							// bean, is reported as a network problem.
							e.printStackTrace();
							Snackbar bar = Snackbar
									.make(findViewById(R.id.activity_orderquery),
											"请检查您的网络连接！", Snackbar.LENGTH_SHORT);
							View v = bar.getView();
							v.setBackgroundColor(ContextCompat.getColor(
									OrderQueryActivity.this,
									R.color.snackbarcolor));
							bar.show();
							mSwipeRefreshWidget.setRefreshing(false);
							order_listview.stopLoadMore();
							if (isAdd) {
								pageNo--;
							}
						}

					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						Snackbar bar = Snackbar.make(
								findViewById(R.id.activity_orderquery),
								"网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
						View v = bar.getView();
						v.setBackgroundColor(ContextCompat.getColor(
								OrderQueryActivity.this,
								R.color.snackbarcolor));
						bar.show();
						mSwipeRefreshWidget.setRefreshing(false);
						order_listview.stopLoadMore();
						if (isAdd) {
							// Same rollback as on an error code: the failed page was never added,
							// so pageNo goes back to the last loaded page.
							pageNo--;
						}
					}
				});
	}

	/**
	 * Backs the order list with its own list, which starts empty whatever list is passed in and is
	 * changed only by addList and replaceList.
	 */
	public class OrderQueryAdapter extends BaseAdapter {
		private Context c;
		private List<OrderListBean> orderlist;

		public OrderQueryAdapter(Context c, List<OrderListBean> orderlist) {
			this.c = c;
			this.orderlist = new ArrayList<OrderListBean>();
		}

		public void addList(List<OrderListBean> orderlist) {
			if (orderlist != null) {
				this.orderlist.addAll(orderlist);
			}
		}

		/**
		 * Unlike addList, this swaps the list reference, so rows added earlier are dropped.
		 */
		public void replaceList(List<OrderListBean> orderlist) {
			// 服务端可能不返回列表，此时显示空列表
			this.orderlist = orderlist != null ? orderlist
					: new ArrayList<OrderListBean>();
		}

		@Override
		public int getCount() {
			return orderlist.size();
		}

		@Override
		public Object getItem(int position) {
			return orderlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// Rows are recycled: a new row is inflated and its views are looked up once, then the
			// holder stored in the tag is reused.
			if (view == null) {
				view = View.inflate(c, R.layout.listview_item_ordersearch, null);
				holder = new ViewHolder();

				holder.ordercode_textview = (TextView) view
						.findViewById(R.id.ordercode_textview);
				holder.earnmoney_textview = (TextView) view
						.findViewById(R.id.earnmoney_textview);
				holder.address_textview = (TextView) view
						.findViewById(R.id.address_textview);
				holder.time_textview = (TextView) view
						.findViewById(R.id.time_textview);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			OrderListBean orderListBean = orderlist.get(position);
			holder.ordercode_textview.setText(orderListBean.getOrderCode());

			// userType is read from preferences on every bind; "3" shows the commission, "4" shows
			// zero, and any other value leaves the text untouched, so a recycled row keeps the
			// amount it showed before.
			if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userType", "0")
					.equals("3")) {
				holder.earnmoney_textview.setText("￥"
						+ orderListBean.getCommission());
			} else if (getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString(
					"userType", "0").equals("4")) {
				holder.earnmoney_textview.setText("￥0.0");
			}

			holder.address_textview.setText(orderListBean.getAddress());
			holder.time_textview.setText(orderListBean.getArriveTime());

			return view;
		}
	}

	public class ViewHolder {
		TextView ordercode_textview, earnmoney_textview, address_textview,
				time_textview;
	}

	public class mXListViewListener implements IXListViewListener {
		/**
		 * Left empty because pull refresh on the list is turned off in initView; refresh comes
		 * from the SwipeRefreshLayout.
		 */
		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			// Hides the swipe spinner so only the list's load-more footer shows progress.
			mSwipeRefreshWidget.setRefreshing(false);
			// pageNo is raised before the request (and lowered again if it fails), and isAdd true
			// makes the next page append to the current rows.
			pageNo++;
			orderQuery(true);
		}
	}

	public class mOnRefreshListrner implements OnRefreshListener {
		@Override
		public void onRefresh() {
			// A refresh restarts from page 1 with load more turned back on, since an earlier last
			// page may have turned it off.
			order_listview.setPullLoadEnable(true);
			pageNo = 1;
			orderQuery(false);
		}
	}
}
