/*
 * Shows one paged history list, chosen by the integer "type" intent extra: bonus or energy
 * records, withdrawals, notices, or one of two kinds of lucky-code orders. onCreate reads the
 * type, sets the title, wires a ListView with a "more" footer button and requests the first page
 * through loadData. loadData builds a request URL for that type from the user ID, token, page and
 * page size, then fetches and parses it on a worker thread, packing each JSON field into a
 * parallel String array inside a Bundle. msgHandler receives that Bundle on the main thread, turns
 * each index into a row map appended to mData, advances page and refreshes MyAdapter, which draws
 * rows according to the same type. The type field is read by all three stages, so it must be set
 * before loadData runs.
 */
package com.torderia.moneyshake;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torderia.utils.MyHttpConnection;
import com.torderia.utils.UrlLocal;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckyBonusAllOrdersActivity extends BaseActivity {
	/**
	 * Values of the "type" intent extra. Each one selects a title, a request, a parsing branch, a
	 * row-building branch and a row layout. A value outside 0 to 6 matches no case in any of these
	 * switches, so nothing is loaded for it.
	 */
	public static final int TYPE_BONUS = 1;
	public static final int TYPE_GET = 2;
	public static final int TYPE_ENERGY = 4;
	public static final int TYPE_NOTICE = 3;
	public static final int TYPE_MONEY_BONUS_ORDER = 5;
	public static final int TYPE_MONEY_BONUS_WEEK_ORDER = 6;
	/**
	 * Set once in onCreate from the intent. It is read afterwards by the click listener, the
	 * handler, the worker threads and the adapter.
	 */
	public int type = 0;
	/**
	 * Zero-based page index, sent as pageNow. It is incremented only after a non-empty batch is
	 * appended, so an empty or failed response leaves it unchanged and the next footer tap asks
	 * for the same page again. Example: the first request sends pageNow=0; after its rows arrive
	 * page becomes 1, so the next tap sends pageNow=1.
	 */
	int page = 0;
	/**
	 * Page size, sent as pageSize, so every request asks for at most 10 rows.
	 */
	int count = 10;

	MyAdapter adapter;
	/**
	 * Backing rows for MyAdapter, one map of strings per row with keys that depend on type. Rows
	 * are appended only in msgHandler on the main thread and are never removed, so each loaded
	 * page accumulates below the previous ones.
	 */
	private List<Map<String, Object>> mData;
	/**
	 * Footer under the list. Tapping it calls loadData for the current page. After an empty batch
	 * it is relabelled and made unclickable, so it sends no further requests.
	 */
	Button btnMoreData;
	LinearLayout mLoadingLayout;

	/**
	 * Value every worker thread puts in Message.arg1 on success. The handler acts only on this
	 * value.
	 */
	protected static final int INIT_OK = 0;
	// 获取点击项
	protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		// Only notice rows react to a tap; for other types the tap does nothing. The row's map
		// values are copied into intent extras and HelpActivity is started. position indexes mData
		// directly, which matches the adapter's order because the list has no header view.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (type) {
			case TYPE_BONUS:
				break;
			case TYPE_GET:
				break;
			case TYPE_NOTICE:
				Intent intent = new Intent(LuckyBonusAllOrdersActivity.this,
						HelpActivity.class);
				// HelpActivity.type is a static field rather than an extra, so it is assigned
				// before the start, and it keeps this value for any later launch until something
				// else changes it.
				HelpActivity.type = HelpActivity.TYPE_NOTICE;
				intent.putExtra("id", (String) mData.get(position).get("id"));
				intent.putExtra("title",
						(String) mData.get(position).get("title"));
				intent.putExtra("content",
						(String) mData.get(position).get("content"));
				// The row stores this value under "createTime", but it is passed on under the
				// extra key "time".
				intent.putExtra("time", (String) mData.get(position).get("createTime"));
				intent.putExtra("status",
						(String) mData.get(position).get("status"));
				startActivity(intent);
				break;
			}
		}
	};

	// 主线程Handler
	// 全局消息接收器 处理UI
	private final Handler msgHandler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that builds the activity,
		// which is the main thread, so the list and button updates here run on the UI thread even
		// though the data comes from worker threads.
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message m) {
			switch (m.arg1) {
			case INIT_OK:
				// The inner switch on type decides which Bundle keys are read. Each branch's keys
				// must match exactly the keys put by the matching worker thread in loadData.
				switch (type) {
				// loadData starts no thread for type 0, so this branch runs only if an INIT_OK
				// message arrives while type is 0. It shows an alert whose confirm button finishes
				// the activity.
				case 0:
					makeAlert("提示", "数据异常！",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}, null);
					break;
				case TYPE_BONUS:
				case TYPE_ENERGY:
					// TYPE_BONUS and TYPE_ENERGY share this branch because their worker thread
					// produces the same five arrays. Every array is as long as "id" because all of
					// them were sized from one JSONArray, so index i across the arrays forms one
					// row. The Bundle key "create_time" becomes the map key "createTime", which
					// getView reads.
					Bundle bundle = m.getData();
					// An empty "id" array means the server returned no rows for this page. The
					// footer is then disabled and page is not advanced.
					if (bundle.getStringArray("id").length > 0) {
						for (int i = 0; i < bundle.getStringArray("id").length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", bundle.getStringArray("id")[i]);
							map.put("type", bundle.getStringArray("type")[i]);
							map.put("count", bundle.getStringArray("count")[i]);
							map.put("createTime",
									bundle.getStringArray("create_time")[i]);
							map.put("message",
									bundle.getStringArray("message")[i]);
							mData.add(map);
						}
						// page is advanced only after appending, so the next footer tap fetches
						// the following page. notifyDataSetChanged makes the ListView query
						// getCount and getView again.
						page++;
						adapter.notifyDataSetChanged();
					} else {
						btnMoreData.setText("已无更多记录");
						btnMoreData.setClickable(false);
					}
					break;
				// Withdrawal rows also carry an account, remarks, an update time and a completion
				// flag.
				case TYPE_GET:
					bundle = m.getData();
					if (bundle.getStringArray("id").length > 0) {
						for (int i = 0; i < bundle.getStringArray("id").length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", bundle.getStringArray("id")[i]);
							map.put("type", bundle.getStringArray("type")[i]);
							map.put("count", bundle.getStringArray("count")[i]);
							map.put("account",
									bundle.getStringArray("account")[i]);
							map.put("remarks",
									bundle.getStringArray("remarks")[i]);
							map.put("createTime",
									bundle.getStringArray("createTime")[i]);
							map.put("updateTime",
									bundle.getStringArray("updateTime")[i]);
							map.put("hasDone",
									bundle.getStringArray("hasDone")[i]);
							mData.add(map);
						}
						page++;
						adapter.notifyDataSetChanged();
					} else {
						btnMoreData.setText("已无更多记录");
						btnMoreData.setClickable(false);
					}
					break;
				// Notice rows keep title, content and status, which the item click listener
				// forwards to HelpActivity.
				case TYPE_NOTICE:
					bundle = m.getData();
					if (bundle.getStringArray("id").length > 0) {
						for (int i = 0; i < bundle.getStringArray("id").length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", bundle.getStringArray("id")[i]);
							map.put("title", bundle.getStringArray("title")[i]);
							map.put("content",
									bundle.getStringArray("content")[i]);
							map.put("status", bundle.getStringArray("status")[i]);
							map.put("createTime",
									bundle.getStringArray("createTime")[i]);
							mData.add(map);
						}
						page++;
						adapter.notifyDataSetChanged();
					} else {
						btnMoreData.setText("已无更多记录");
						btnMoreData.setClickable(false);
					}
					break;
				// Both order types build rows with the same keys. They differ only in the
				// requestType sent and the title prefix drawn in getView. "result" holds the raw
				// draw code, which getView turns into text.
				case TYPE_MONEY_BONUS_ORDER:
					bundle = m.getData();
					if (bundle.getStringArray("id").length > 0) {
						for (int i = 0; i < bundle.getStringArray("id").length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", bundle.getStringArray("id")[i]);
							map.put("periodID",
									bundle.getStringArray("periodID")[i]);
							map.put("bonusCount",
									bundle.getStringArray("bonusCount")[i]);
							map.put("copyID",
									bundle.getStringArray("copyID")[i]);
							map.put("result",
									bundle.getStringArray("result")[i]);
							map.put("bonusCopyID",
									bundle.getStringArray("bonusCopyID")[i]);
							map.put("createTime",
									bundle.getStringArray("createTime")[i]);
							mData.add(map);
						}
						page++;
						adapter.notifyDataSetChanged();
					} else {
						btnMoreData.setText("已无更多记录");
						btnMoreData.setClickable(false);
					}
					break;
				case TYPE_MONEY_BONUS_WEEK_ORDER:
					bundle = m.getData();
					if (bundle.getStringArray("id").length > 0) {
						for (int i = 0; i < bundle.getStringArray("id").length; i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", bundle.getStringArray("id")[i]);
							map.put("periodID",
									bundle.getStringArray("periodID")[i]);
							map.put("bonusCount",
									bundle.getStringArray("bonusCount")[i]);
							map.put("copyID",
									bundle.getStringArray("copyID")[i]);
							map.put("result",
									bundle.getStringArray("result")[i]);
							map.put("bonusCopyID",
									bundle.getStringArray("bonusCopyID")[i]);
							map.put("createTime",
									bundle.getStringArray("createTime")[i]);
							mData.add(map);
						}
						page++;
						adapter.notifyDataSetChanged();
					} else {
						btnMoreData.setText("已无更多记录");
						btnMoreData.setClickable(false);
					}
					break;
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lucky_bonus_all_order);
		// A missing extra gives 0, for which loadData shows an alert and finishes on confirm.
		type = getIntent().getIntExtra("type", 0);
		// Sets the screen title for each type; for 0 or an unknown value the title is left as the
		// layout defines it.
		switch (type) {
		case TYPE_BONUS:
			((TextView) findViewById(R.id.title)).setText("红包记录");
			break;
		case TYPE_GET:
			((TextView) findViewById(R.id.title)).setText("提现记录");
			break;
		case TYPE_NOTICE:
			((TextView) findViewById(R.id.title)).setText("通知中心");
			break;
		case TYPE_ENERGY:
			((TextView) findViewById(R.id.title)).setText("能量记录");
			break;
		case TYPE_MONEY_BONUS_ORDER:
			((TextView) findViewById(R.id.title)).setText("抢红包记录");
			break;
		case TYPE_MONEY_BONUS_WEEK_ORDER:
			((TextView) findViewById(R.id.title)).setText("超级红包记录");
			break;
		}
		mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
		// The empty click listener makes the overlay clickable, so while it is shown, taps on it
		// are consumed instead of reaching the list and buttons beneath.
		mLoadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		ListView lv = (ListView) findViewById(R.id.order_list);
		// mData and the adapter must exist before setAdapter and before the first loadData,
		// because the handler appends to mData and notifies the adapter.
		mData = new ArrayList<Map<String, Object>>();
		adapter = new MyAdapter(this);
		// Inflated without a parent; it becomes the list footer, so it scrolls as the last row
		// after all loaded records.
		btnMoreData = (Button) getLayoutInflater().inflate(
				R.layout.button_footer, null);
		btnMoreData.setText("更多记录");
		btnMoreData.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				loadData();
			}
		});

		// The footer is added before setAdapter; older Android releases reject addFooterView once
		// an adapter is set.
		lv.addFooterView(btnMoreData);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(onItemClickListener);

		Button back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Requests the first page, with page still 0.
		loadData();

		// Reports the app start to the push library for this activity.
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onResume() {
		// Paired with MobclickAgent.onPause in onPause; each resume call needs a matching pause
		// call.
		super.onResume();
		// 友盟统计代码
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计代码
		MobclickAgent.onPause(this);
	}

	/**
	 * Starts one background fetch for the current page. Each branch builds a Thread that does the
	 * network call and JSON parsing off the main thread, and only arrays are handed to msgHandler,
	 * so the list and adapter change only on the UI thread. Each branch passes its thread and
	 * mLoadingLayout to startLoading, and calls loadingOK at the end of run. page is read inside
	 * run, so the value sent is whatever page holds when the thread runs.
	 */
	public void loadData() {
		switch (type) {
		// No request exists for type 0: show an alert and finish on confirm.
		case 0:
			makeAlert("提示", "数据异常！", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}, null);
			break;
		case TYPE_BONUS:
		case TYPE_ENERGY:
			Thread runnable = new Thread(new Runnable() {
				public void run() {
					String url = UrlLocal.LOCAL_LUCKY_BONUS_ORDER_LIST
							+ "userID="
							+ User.getUserID(LuckyBonusAllOrdersActivity.this)
							+ "&token="
							+ User.getToken(LuckyBonusAllOrdersActivity.this)
							+ "&pageNow=" + page + "&pageSize=" + count;
					// type here is still the field, because the local String[] named type is
					// declared further down this run and shadows the field only from that point.
					// The same holds for count in the URL above, which is the field value 10.
					if(type==TYPE_ENERGY){
						url += "&requestType=energy";
					}else{
						url += "&requestType=bonus";
					}
					// The full query string, including requestType, is built before packageURL
					// receives it.
					url = UrlLocal.packageURL(url,
							LuckyBonusAllOrdersActivity.this);
					String result = MyHttpConnection.get(url,
							LuckyBonusAllOrdersActivity.this);
					// A null result counts as a failure and only shows a toast. No message is
					// posted, so page and the list stay as they were.
					if (result != null) {
						JSONObject jResult;
						try {
							jResult = new JSONObject(result);
							// Success needs a body object whose code string equals the success
							// code. The list array itself is then read from the top-level object,
							// not from the body.
							if (jResult.has(UrlLocal.KEY_MESSAGE_BODY)) {
								JSONObject response = jResult
										.getJSONObject(UrlLocal.KEY_MESSAGE_BODY);
								if (response.getString(UrlLocal.KEY_MESSAGE_CODE).equals(
										UrlLocal.KEY_MESSAGE_SUCCESS_CODE)) {
									JSONArray array = jResult
											.getJSONArray("shakeList");
									// Parallel arrays sized to the JSON array. A missing key
									// leaves null at that index, so every array keeps one slot per
									// entry and the indexes stay aligned. When getView joins such
									// a null with text, it shows up as "null".
									String[] id = new String[array.length()];
									String[] type = new String[array.length()];
									String[] count = new String[array.length()];
									String[] create_time = new String[array
											.length()];
									String[] message = new String[array.length()];

									for (int i = 0; i < array.length(); i++) {
										JSONObject j = array.getJSONObject(i);
										if (j.has("id")) {
											id[i] = j.getString("id");
										} else {
											id[i] = null;
										}
										if (j.has("type")) {
											type[i] = j.getString("type");
										} else {
											type[i] = null;
										}
										if (j.has("count")) {
											count[i] = j.getString("count");
										} else {
											count[i] = null;
										}
										if (j.has("create_time")) {
											create_time[i] = j
													.getString("create_time");
										} else {
											create_time[i] = null;
										}
										if (j.has("message")) {
											message[i] = j
													.getString("message");
										} else {
											message[i] = null;
										}
									}

									// obtainMessage returns a pooled Message already targeted at
									// msgHandler; arg1 = INIT_OK is what the handler checks.
									Message m = msgHandler.obtainMessage();
									Bundle b = new Bundle();
									b.putStringArray("id", id);
									b.putStringArray("type", type);
									b.putStringArray("count", count);
									b.putStringArray("create_time", create_time);
									b.putStringArray("message", message);
									m.arg1 = INIT_OK;
									m.setData(b);
									msgHandler.sendMessage(m);
								} else {
									// A failure code or a missing body shows an alert with the
									// top-level "message". If that key is absent, getString throws
									// a JSONException, which the catch below turns into a toast.
									makeAlert("提示", jResult.getString("message"),
											null, null);
								}
							} else {
								makeAlert("提示", jResult.getString("message"),
										null, null);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							makeToast("解析异常");
						}
					} else {
						makeToast("数据异常！");
					}

					// Reached after success, after the failure alert and after either toast.
					loadingOK();
				}
			});
			startLoading(runnable, mLoadingLayout);
			break;
		// Withdrawals use the same endpoint as bonus and energy records but send no requestType
		// parameter. Their entries are read from "getList".
		case TYPE_GET:
			Thread getRunnable = new Thread(new Runnable() {
				public void run() {
					String url = UrlLocal.LOCAL_LUCKY_BONUS_ORDER_LIST
							+ "userID="
							+ User.getUserID(LuckyBonusAllOrdersActivity.this)
							+ "&token="
							+ User.getToken(LuckyBonusAllOrdersActivity.this)
							+ "&pageNow=" + page + "&pageSize=" + count;
					url = UrlLocal.packageURL(url,
							LuckyBonusAllOrdersActivity.this);
					String result = MyHttpConnection.get(url,
							LuckyBonusAllOrdersActivity.this);
					if (result != null) {
						JSONObject jResult;
						try {
							jResult = new JSONObject(result);
							if (jResult.has(UrlLocal.KEY_MESSAGE_BODY)) {
								JSONObject response = jResult
										.getJSONObject(UrlLocal.KEY_MESSAGE_BODY);
								if (response.getString(UrlLocal.KEY_MESSAGE_CODE).equals(
										UrlLocal.KEY_MESSAGE_SUCCESS_CODE)) {
									// Eight fields are read per entry; each missing one is stored
									// as null at its index.
									JSONArray array = jResult
											.getJSONArray("getList");
									String[] id = new String[array.length()];
									String[] type = new String[array.length()];
									String[] count = new String[array.length()];
									String[] account = new String[array.length()];
									String[] remarks = new String[array.length()];
									String[] createTime = new String[array
											.length()];
									String[] updateTime = new String[array
											.length()];
									String[] hasDone = new String[array.length()];

									for (int i = 0; i < array.length(); i++) {
										JSONObject j = array.getJSONObject(i);
										if (j.has("id")) {
											id[i] = j.getString("id");
										} else {
											id[i] = null;
										}
										if (j.has("type")) {
											type[i] = j.getString("type");
										} else {
											type[i] = null;
										}
										if (j.has("count")) {
											count[i] = j.getString("count");
										} else {
											count[i] = null;
										}
										if (j.has("account")) {
											account[i] = j.getString("account");
										} else {
											account[i] = null;
										}
										if (j.has("remarks")) {
											remarks[i] = j.getString("remarks");
										} else {
											remarks[i] = null;
										}
										if (j.has("createTime")) {
											createTime[i] = j
													.getString("createTime");
										} else {
											createTime[i] = null;
										}
										if (j.has("updateTime")) {
											updateTime[i] = j
													.getString("updateTime");
										} else {
											updateTime[i] = null;
										}
										if (j.has("hasDone")) {
											hasDone[i] = j.getString("hasDone");
										} else {
											hasDone[i] = null;
										}
									}

									Message m = msgHandler.obtainMessage();
									Bundle b = new Bundle();
									b.putStringArray("id", id);
									b.putStringArray("type", type);
									b.putStringArray("count", count);
									b.putStringArray("account", account);
									b.putStringArray("remarks", remarks);
									b.putStringArray("createTime", createTime);
									b.putStringArray("updateTime", updateTime);
									b.putStringArray("hasDone", hasDone);
									m.arg1 = INIT_OK;
									m.setData(b);
									msgHandler.sendMessage(m);
								} else {
									makeAlert("提示", jResult.getString("message"),
											null, null);
								}
							} else {
								makeAlert("提示", jResult.getString("message"),
										null, null);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							makeToast("解析异常");
						}
					} else {
						makeToast("数据异常！");
					}

					loadingOK();
				}
			});
			startLoading(getRunnable, mLoadingLayout);
			break;
		// Notices use a different endpoint and read "noticeList", with five fields per entry.
		case TYPE_NOTICE:
			Thread noticeRunnable = new Thread(new Runnable() {
				public void run() {
					String url = UrlLocal.LOCAL_GET_NOTIFICATION
							+ "userID="
							+ User.getUserID(LuckyBonusAllOrdersActivity.this)
							+ "&token="
							+ User.getToken(LuckyBonusAllOrdersActivity.this)
							+ "&pageNow=" + page + "&pageSize=" + count;
					url = UrlLocal.packageURL(url,
							LuckyBonusAllOrdersActivity.this);
					String result = MyHttpConnection.get(url,
							LuckyBonusAllOrdersActivity.this);
					if (result != null) {
						JSONObject jResult;
						try {
							jResult = new JSONObject(result);
							if (jResult.has(UrlLocal.KEY_MESSAGE_BODY)) {
								JSONObject response = jResult
										.getJSONObject(UrlLocal.KEY_MESSAGE_BODY);
								if (response.getString(UrlLocal.KEY_MESSAGE_CODE).equals(
										UrlLocal.KEY_MESSAGE_SUCCESS_CODE)) {
									JSONArray array = jResult
											.getJSONArray("noticeList");
									String[] id = new String[array.length()];
									String[] title = new String[array.length()];
									String[] content = new String[array.length()];
									String[] status = new String[array.length()];
									String[] createTime = new String[array
											.length()];

									for (int i = 0; i < array.length(); i++) {
										JSONObject j = array.getJSONObject(i);
										if (j.has("id")) {
											id[i] = j.getString("id");
										} else {
											id[i] = null;
										}
										if (j.has("title")) {
											title[i] = j.getString("title");
										} else {
											title[i] = null;
										}
										if (j.has("content")) {
											content[i] = j.getString("content");
										} else {
											content[i] = null;
										}
										if (j.has("status")) {
											status[i] = j.getString("status");
										} else {
											status[i] = null;
										}
										if (j.has("createTime")) {
											createTime[i] = j
													.getString("createTime");
										} else {
											createTime[i] = null;
										}
									}

									Message m = msgHandler.obtainMessage();
									Bundle b = new Bundle();
									b.putStringArray("id", id);
									b.putStringArray("title", title);
									b.putStringArray("content", content);
									b.putStringArray("status", status);
									b.putStringArray("createTime", createTime);

									m.arg1 = INIT_OK;
									m.setData(b);
									msgHandler.sendMessage(m);
								} else {
									makeAlert("提示", jResult.getString("message"),
											null, null);
								}
							} else {
								makeAlert("提示", jResult.getString("message"),
										null, null);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							makeToast("解析异常");
						}
					} else {
						makeToast("数据异常！");
					}

					loadingOK();
				}
			});
			startLoading(noticeRunnable, mLoadingLayout);
			break;
		// Per-period orders append requestType=money_bonus_order and read entries from
		// "luckyCodeList".
		case TYPE_MONEY_BONUS_ORDER:
			Thread bonusRunnable = new Thread(new Runnable() {
				public void run() {
					String url = UrlLocal.LOCAL_LUCKY_BONUS_ORDER_LIST
							+ "userID="
							+ User.getUserID(LuckyBonusAllOrdersActivity.this)
							+ "&token="
							+ User.getToken(LuckyBonusAllOrdersActivity.this)
							+ "&pageNow=" + page + "&pageSize=" + count+"&requestType=money_bonus_order";
					url = UrlLocal.packageURL(url,
							LuckyBonusAllOrdersActivity.this);
					String result = MyHttpConnection.get(url,
							LuckyBonusAllOrdersActivity.this);
					if (result != null) {
						JSONObject jResult;
						try {
							jResult = new JSONObject(result);
							if (jResult.has(UrlLocal.KEY_MESSAGE_BODY)) {
								JSONObject response = jResult
										.getJSONObject(UrlLocal.KEY_MESSAGE_BODY);
								if (response.getString(UrlLocal.KEY_MESSAGE_CODE).equals(
										UrlLocal.KEY_MESSAGE_SUCCESS_CODE)) {
									JSONArray array = jResult
											.getJSONArray("luckyCodeList");
									String[] id = new String[array.length()];
									String[] periodID = new String[array.length()];
									String[] copyID = new String[array.length()];
									String[] bonusCount = new String[array.length()];
									// The JSON key "result" goes into awardResult; the different
									// name keeps it from clashing with the local String result
									// that holds the response body. It is still put into the
									// Bundle under "result".
									String[] awardResult = new String[array.length()];
									String[] bonusCopyID = new String[array.length()];
									String[] createTime = new String[array.length()];

									for (int i = 0; i < array.length(); i++) {
										JSONObject j = array.getJSONObject(i);
										if (j.has("id")) {
											id[i] = j.getString("id");
										} else {
											id[i] = null;
										}
										if (j.has("periodID")) {
											periodID[i] = j.getString("periodID");
										} else {
											periodID[i] = null;
										}
										if (j.has("copyID")) {
											copyID[i] = j.getString("copyID");
										} else {
											copyID[i] = null;
										}
										if (j.has("bonusCount")) {
											bonusCount[i] = j
													.getString("bonusCount");
										} else {
											bonusCount[i] = null;
										}
										if (j.has("result")) {
											awardResult[i] = j
													.getString("result");
										} else {
											awardResult[i] = null;
										}
										if (j.has("bonusCopyID")) {
											bonusCopyID[i] = j
													.getString("bonusCopyID");
										} else {
											bonusCopyID[i] = null;
										}
										if (j.has("createTime")) {
											createTime[i] = j
													.getString("createTime");
										} else {
											createTime[i] = null;
										}
									}
									Message m = msgHandler.obtainMessage();
									Bundle b = new Bundle();
									b.putStringArray("id", id);
									b.putStringArray("periodID", periodID);
									b.putStringArray("bonusCount", bonusCount);
									b.putStringArray("copyID", copyID);
									b.putStringArray("result", awardResult);
									b.putStringArray("bonusCopyID", bonusCopyID);
									b.putStringArray("createTime", createTime);

									m.arg1 = INIT_OK;
									m.setData(b);
									msgHandler.sendMessage(m);
								} else {
									makeAlert("提示", jResult.getString("message"),
											null, null);
								}
							} else {
								makeAlert("提示", jResult.getString("message"),
										null, null);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							makeToast("解析异常");
						}
					} else {
						makeToast("数据异常！");
					}

					loadingOK();
				}
			});
			startLoading(bonusRunnable, mLoadingLayout);
			break;
		// Parsing matches the per-period branch exactly, including the "luckyCodeList" key. Only
		// the requestType value differs.
		case TYPE_MONEY_BONUS_WEEK_ORDER:
			Thread weekBonusRunnable = new Thread(new Runnable() {
				public void run() {
					String url = UrlLocal.LOCAL_LUCKY_BONUS_ORDER_LIST
							+ "userID="
							+ User.getUserID(LuckyBonusAllOrdersActivity.this)
							+ "&token="
							+ User.getToken(LuckyBonusAllOrdersActivity.this)
							+ "&pageNow=" + page + "&pageSize=" + count+"&requestType=money_bonus_week_order";
					url = UrlLocal.packageURL(url,
							LuckyBonusAllOrdersActivity.this);
					String result = MyHttpConnection.get(url,
							LuckyBonusAllOrdersActivity.this);
					if (result != null) {
						JSONObject jResult;
						try {
							jResult = new JSONObject(result);
							if (jResult.has(UrlLocal.KEY_MESSAGE_BODY)) {
								JSONObject response = jResult
										.getJSONObject(UrlLocal.KEY_MESSAGE_BODY);
								if (response.getString(UrlLocal.KEY_MESSAGE_CODE).equals(
										UrlLocal.KEY_MESSAGE_SUCCESS_CODE)) {
									JSONArray array = jResult
											.getJSONArray("luckyCodeList");
									String[] id = new String[array.length()];
									String[] periodID = new String[array.length()];
									String[] copyID = new String[array.length()];
									String[] bonusCount = new String[array.length()];
									String[] awardResult = new String[array.length()];
									String[] bonusCopyID = new String[array.length()];
									String[] createTime = new String[array.length()];

									for (int i = 0; i < array.length(); i++) {
										JSONObject j = array.getJSONObject(i);
										if (j.has("id")) {
											id[i] = j.getString("id");
										} else {
											id[i] = null;
										}
										if (j.has("periodID")) {
											periodID[i] = j.getString("periodID");
										} else {
											periodID[i] = null;
										}
										if (j.has("copyID")) {
											copyID[i] = j.getString("copyID");
										} else {
											copyID[i] = null;
										}
										if (j.has("bonusCount")) {
											bonusCount[i] = j
													.getString("bonusCount");
										} else {
											bonusCount[i] = null;
										}
										if (j.has("result")) {
											awardResult[i] = j
													.getString("result");
										} else {
											awardResult[i] = null;
										}
										if (j.has("bonusCopyID")) {
											bonusCopyID[i] = j
													.getString("bonusCopyID");
										} else {
											bonusCopyID[i] = null;
										}
										if (j.has("createTime")) {
											createTime[i] = j
													.getString("createTime");
										} else {
											createTime[i] = null;
										}
									}
									Message m = msgHandler.obtainMessage();
									Bundle b = new Bundle();
									b.putStringArray("id", id);
									b.putStringArray("periodID", periodID);
									b.putStringArray("bonusCount", bonusCount);
									b.putStringArray("copyID", copyID);
									b.putStringArray("result", awardResult);
									b.putStringArray("bonusCopyID", bonusCopyID);
									b.putStringArray("createTime", createTime);

									m.arg1 = INIT_OK;
									m.setData(b);
									msgHandler.sendMessage(m);
								} else {
									makeAlert("提示", jResult.getString("message"),
											null, null);
								}
							} else {
								makeAlert("提示", jResult.getString("message"),
										null, null);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							makeToast("解析异常");
						}
					} else {
						makeToast("数据异常！");
					}

					loadingOK();
				}
			});
			startLoading(weekBonusRunnable, mLoadingLayout);
			break;
		}
	}

	/**
	 * Adapter over mData that draws each row with a layout chosen by type. type is fixed for the
	 * activity's life, so every row uses the same layout, and a recycled convertView always holds
	 * the ViewHolder shape its branch expects. getItem returns null and getItemId 0, so row data
	 * is read from mData by position, as the click listener also does.
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The row count follows mData. The footer button is managed by the ListView itself and
			// is not counted here.
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			switch (type) {
			case TYPE_BONUS:
			case TYPE_ENERGY:
				ViewHolder holderBonus;
				// On first use the layout is inflated and its child views are cached in a
				// ViewHolder stored as the tag. A recycled view returns the holder from its tag,
				// which avoids repeated findViewById calls.
				if (convertView == null) {
					holderBonus = new ViewHolder();
					convertView = mInflater.inflate(R.layout.cell_bonus, null);
					holderBonus.title = (TextView) convertView
							.findViewById(R.id.title);
					holderBonus.time = (TextView) convertView
							.findViewById(R.id.time);
					convertView.setTag(holderBonus);
				} else {
					holderBonus = (ViewHolder) convertView.getTag();
				}
				// Backgrounds alternate by index parity: even positions (0, 2, …) get the plain
				// background and odd ones the highlighted one. The background is set on every bind
				// because a recycled view keeps its old background.
				if (position % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.pk_list_item_bg);
				} else {
					convertView
							.setBackgroundResource(R.drawable.pk_list_item_bg_hi);
				}
				holderBonus.title.setText((String) mData.get(position).get(
						"message"));
				holderBonus.time.setText((String) mData.get(position).get(
						"createTime"));

				break;
			case TYPE_GET:
				ViewHolder holderGet;
				if (convertView == null) {
					holderGet = new ViewHolder();
					convertView = mInflater.inflate(R.layout.cell_get, null);
					holderGet.title = (TextView) convertView
							.findViewById(R.id.title);
					holderGet.info1 = (TextView) convertView
							.findViewById(R.id.account);
					holderGet.info2 = (TextView) convertView
							.findViewById(R.id.remarks);
					holderGet.time = (TextView) convertView
							.findViewById(R.id.time);
					convertView.setTag(holderGet);
				} else {
					holderGet = (ViewHolder) convertView.getTag();
				}
				if (position % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.pk_list_item_bg);
				} else {
					convertView
							.setBackgroundResource(R.drawable.pk_list_item_bg_hi);
				}
				// count is a string of hundredths, so "1250" parses to 1250.0 and is shown as
				// 12.5. hasDone is shown unchanged. If count was missing and stored as null,
				// Float.parseFloat throws.
				holderGet.title.setText("提现:"
						+ Float.parseFloat((String) mData.get(position).get(
								"count")) / 100 + "元"
						+ "      提现状态:"
						+ mData.get(position).get("hasDone"));
				holderGet.time.setText((String) mData.get(position).get(
						"createTime"));
				holderGet.info1.setText("提现账号："
						+ mData.get(position).get("account"));
				holderGet.info2.setText("备注："
						+ mData.get(position).get("remarks"));
				break;
			case TYPE_NOTICE:
				ViewHolder holderNotice;
				if (convertView == null) {
					holderNotice = new ViewHolder();
					convertView = mInflater
							.inflate(R.layout.cell_notice, null);
					holderNotice.title = (TextView) convertView
							.findViewById(R.id.title);
					holderNotice.info1 = (TextView) convertView
							.findViewById(R.id.content);
					holderNotice.time = (TextView) convertView
							.findViewById(R.id.time);
					convertView.setTag(holderNotice);
				} else {
					holderNotice = (ViewHolder) convertView.getTag();
				}
				if (position % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.pk_list_item_bg);
				} else {
					convertView
							.setBackgroundResource(R.drawable.pk_list_item_bg_hi);
				}
				holderNotice.title.setText("标题:"
						+ mData.get(position).get("title"));
				holderNotice.time.setText((String) mData.get(position).get(
						"createTime"));
				holderNotice.info1.setText("详情："
						+ mData.get(position).get("content"));
				break;
			case TYPE_MONEY_BONUS_ORDER:
				ViewHolder holderMoneyBonus;
				if (convertView == null) {
					holderMoneyBonus = new ViewHolder();
					convertView = mInflater.inflate(
							R.layout.cell_money_bonus_order, null);
					holderMoneyBonus.title = (TextView) convertView
							.findViewById(R.id.period_info);
					holderMoneyBonus.info1 = (TextView) convertView
							.findViewById(R.id.buy_info);
					holderMoneyBonus.info2 = (TextView) convertView
							.findViewById(R.id.result_info);
					holderMoneyBonus.time = (TextView) convertView
							.findViewById(R.id.time);
					convertView.setTag(holderMoneyBonus);
				} else {
					holderMoneyBonus = (ViewHolder) convertView.getTag();
				}
				if (position % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.pk_list_item_bg);
				} else {
					convertView
							.setBackgroundResource(R.drawable.pk_list_item_bg_hi);
				}
				holderMoneyBonus.title
						.setText("抢红包 第 "+mData.get(position).get("periodID")+" 期");
				// "0" and "1" map to the no-prize and won texts. Any other value, including null
				// when the key was missing, maps to the not-yet-drawn text.
				String result=(String) mData.get(position).get("result");
				if("0".equals(result)){
					result="未获奖";
				}else if("1".equals(result)){
					result="成功抢到红包";
				}else{
					result="尚未开奖";
				}
				holderMoneyBonus.info1.setText("参与幸运码："
						+ mData.get(position).get("copyID")+"  开奖结果:"+result);
				holderMoneyBonus.info2.setText("当期中奖幸运码："
						+ mData.get(position).get("bonusCopyID"));
				holderMoneyBonus.time.setText((String) mData.get(position).get(
						"createTime"));
				break;
			case TYPE_MONEY_BONUS_WEEK_ORDER:
				ViewHolder holderMoneyBonusWeek;
				if (convertView == null) {
					holderMoneyBonusWeek = new ViewHolder();
					// Weekly orders reuse the same cell layout and view IDs as per-period orders;
					// only the title prefix differs.
					convertView = mInflater.inflate(
							R.layout.cell_money_bonus_order, null);
					holderMoneyBonusWeek.title = (TextView) convertView
							.findViewById(R.id.period_info);
					holderMoneyBonusWeek.info1 = (TextView) convertView
							.findViewById(R.id.buy_info);
					holderMoneyBonusWeek.info2 = (TextView) convertView
							.findViewById(R.id.result_info);
					holderMoneyBonusWeek.time = (TextView) convertView
							.findViewById(R.id.time);
					convertView.setTag(holderMoneyBonusWeek);
				} else {
					holderMoneyBonusWeek = (ViewHolder) convertView.getTag();
				}
				if (position % 2 == 0) {
					convertView.setBackgroundResource(R.drawable.pk_list_item_bg);
				} else {
					convertView
							.setBackgroundResource(R.drawable.pk_list_item_bg_hi);
				}
				holderMoneyBonusWeek.title
						.setText("超级红包 第 "+mData.get(position).get("periodID")+" 期");
				// Reuses the local result declared in the previous case, since all cases of a
				// switch share one block scope. It is reassigned before use, so no earlier value
				// carries over.
				result=(String) mData.get(position).get("result");
				if("0".equals(result)){
					result="未获奖";
				}else if("1".equals(result)){
					result="成功抢到红包";
				}else{
					result="尚未开奖";
				}
				holderMoneyBonusWeek.info1.setText("参与幸运码："
						+ mData.get(position).get("copyID")+"  开奖结果:"+result);
				holderMoneyBonusWeek.info2.setText("当期中奖幸运码："
						+ mData.get(position).get("bonusCopyID"));
				holderMoneyBonusWeek.time.setText((String) mData.get(position).get(
						"createTime"));
				break;
			}
			return convertView;
		}
	}

	/**
	 * Cached child views for one row. Which fields are filled depends on the layout: bonus and
	 * energy rows set only title and time, and notice rows leave info2 null, so a binding branch
	 * may touch only the fields its own inflation set.
	 */
	public final class ViewHolder {
		public TextView title;
		public TextView time;
		public TextView info1;
		public TextView info2;
	}

}
