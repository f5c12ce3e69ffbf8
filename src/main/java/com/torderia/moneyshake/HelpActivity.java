/*
 * An Activity that shows one of seven screens, chosen by the static `type` that a caller sets
 * before starting it: a web page, a notice detail, an energy-level page, a new-task page, a guide
 * page, and daily and weekly money-bonus pages. Each case in onCreate loads its own layout and
 * wires a back button that calls finish(). Reward and order buttons build a URL, pass it through
 * UrlLocal.packageURL, and send it with MyHttpConnection.get on a thread handed to startLoading.
 * When a response arrives, its "message" is shown with makeToast and loadingOK is called. The two
 * bonus screens read MainActivity.signInResult, store the remaining seconds in the static
 * leftTime, and start a once-per-second countdown run by timeHandler and timeControl.
 */
package com.torderia.moneyshake;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torderia.moneyshake.wxapi.WXEntryActivity;
import com.torderia.utils.MyDateManager;
import com.torderia.utils.MyHttpConnection;
import com.torderia.utils.UrlLocal;
import com.torderia.utils.WXTools;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity {
	/**
	 * Values 0 to 6 for `type`; onCreate's switch turns each one into a different layout and set
	 * of buttons.
	 */
	public static final int TYPE_WEB = 0;
	public static final int TYPE_NOTICE = 1;
	public static final int TYPE_ENERGY_LEVEL = 2;
	public static final int TYPE_TASK_NEW = 3;
	public static final int TYPE_GUIDE = 4;
	public static final int TYPE_MONEY_BONUS = 5;
	public static final int TYPE_MONEY_BONUS_WEEK = 6;
	/**
	 * Static, so a caller sets it before startActivity and the new instance reads it in onCreate.
	 * This class only writes it at the info button, so it keeps its last value until someone
	 * changes it.
	 */
	public static int type = TYPE_WEB;
	/**
	 * Assigned only in the task-new, guide and both bonus cases. The task-new and guide reward
	 * threads use it as the startLoading target.
	 */
	LinearLayout mLoadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A value outside 0 to 6 matches no case, so no content view is set; only PushAgent runs.
		switch (type) {
		case TYPE_WEB:
			setContentView(R.layout.activity_help);
			Button back = (Button) findViewById(R.id.back);
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			WebView wv = (WebView) findViewById(R.id.content);
			// The "url" extra is loaded unchanged; the info button on the task-new screen supplies
			// it for the guide case.
			wv.loadUrl(getIntent().getStringExtra("url"));

			break;
		case TYPE_NOTICE:
			setContentView(R.layout.activity_notice_detail);
			Button back2 = (Button) findViewById(R.id.back);
			back2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			((TextView) findViewById(R.id.title)).setText("标题："
					+ getIntent().getStringExtra("title"));
			((TextView) findViewById(R.id.content)).setText("通知详情:\n"
					+ getIntent().getStringExtra("content"));
			((TextView) findViewById(R.id.time)).setText(getIntent()
					.getStringExtra("time"));

			// Calling equals on the literal means a missing "status" extra skips the read request
			// instead of throwing.
			if ("0".equals(getIntent().getStringExtra("status"))) {
				// The read-marking request runs off the main thread. Its response is ignored.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String url = "http://203.0.113.1:9696/MoneyShake/GetNotification?id="
								+ getIntent().getStringExtra("id")
								+ "&requestType=read";
						url = UrlLocal.packageURL(url, HelpActivity.this);
						MyHttpConnection.get(url, HelpActivity.this);
					}
				}).start();
			}
			break;
		case TYPE_ENERGY_LEVEL:
			setContentView(R.layout.activity_energy_level);
			Button back3 = (Button) findViewById(R.id.back);
			back3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});

			// Each of the six icons becomes a square whose side is one fifth of the screen width,
			// using integer division. For example, a width of 1080 px gives 216 px, and 1079 px
			// gives 215 px.
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			findViewById(R.id.dianle_image).getLayoutParams().width = screenWidth / 5;
			findViewById(R.id.dianle_image).getLayoutParams().height = screenWidth / 5;
			findViewById(R.id.waps_image).getLayoutParams().width = screenWidth / 5;
			findViewById(R.id.waps_image).getLayoutParams().height = screenWidth / 5;
			findViewById(R.id.miidi_image).getLayoutParams().width = screenWidth / 5;
			findViewById(R.id.miidi_image).getLayoutParams().height = screenWidth / 5;
			findViewById(R.id.m7_image).getLayoutParams().width = screenWidth / 5;
			findViewById(R.id.m7_image).getLayoutParams().height = screenWidth / 5;
			findViewById(R.id.youmi_image).getLayoutParams().width = screenWidth / 5;
			findViewById(R.id.youmi_image).getLayoutParams().height = screenWidth / 5;
			findViewById(R.id.domob_image).getLayoutParams().width = screenWidth / 5;
			findViewById(R.id.domob_image).getLayoutParams().height = screenWidth / 5;
			if (User.getAdStatus(this) != null) {
				if (User.getAdStatus(this).equals("1")) {
				}
			}
			break;
		case TYPE_TASK_NEW:
			setContentView(R.layout.activity_task_new);
			Button back4 = (Button) findViewById(R.id.back);
			back4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			// An empty click listener makes the overlay clickable, so taps on it are consumed and
			// do not reach the buttons beneath while loading.
			mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
			mLoadingLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			findViewById(R.id.info).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(HelpActivity.this,
							HelpActivity.class);
					// This must be set before startActivity, because the new HelpActivity reads
					// the static field in its own onCreate to pick the guide layout.
					HelpActivity.type = HelpActivity.TYPE_GUIDE;
					intent.putExtra("url",
							"http://mp.weixin.qq.com/s?__biz=MzA3MTg2MzE2NA==&mid=205792740&idx=1&sn=3ac5735ce11d65e518409ab7cb36ea5f#rd");
					startActivity(intent);
				}
			});
			findViewById(R.id.share).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// All three share fields come from the "wxConfig" object of the sign-in
						// result. If any key is missing, a JSONException is thrown and the user
						// gets a parse-error toast.
						String WXTimeLineTitle = MainActivity.signInResult
								.getJSONObject("wxConfig").getString(
										"WXTimeLineTitle");
						String WXTimeLineDesc = MainActivity.signInResult
								.getJSONObject("wxConfig").getString(
										"WXTimeLineDesc");
						String WXTimeLineURL = MainActivity.signInResult
								.getJSONObject("wxConfig").getString(
										"WXTimeLineURL");
						// The current time in milliseconds serves as the transaction id. The same
						// string is stored in WXEntryActivity.transID and passed to shareWeb.
						String transaction = Long.toString(System
								.currentTimeMillis());
						WXEntryActivity.transID = transaction;
						WXTools.shareWeb(MainActivity.weixinAPI,
								HelpActivity.this, R.drawable.ic_launcher,
								WXTimeLineURL, WXTimeLineTitle, WXTimeLineDesc,
								true, transaction);
					} catch (JSONException e) {
						e.printStackTrace();
						makeToast("解析异常，请退出后重试！");
					}
				}
			});
			findViewById(R.id.double2).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Sends an AddPoints request with requestType=firstTask. The server's
							// "message" is toasted, and loadingOK runs on every path after the
							// response is handled.
							startLoading(new Thread(new Runnable() {
								@Override
								public void run() {
									String url = "http://203.0.113.1:9696/MoneyShake/AddPoints?userID="
											+ User.getUserID(HelpActivity.this)
											+ "&token="
											+ User.getToken(HelpActivity.this)
											+ "&requestType=firstTask";
									url = UrlLocal.packageURL(url,
											HelpActivity.this);
									String result = MyHttpConnection.get(url,
											HelpActivity.this);
									// A null response shows "数据异常！", and a body that is not valid
									// JSON shows "解析异常". Neither case retries.
									if (result != null) {
										try {
											JSONObject jResult = new JSONObject(
													result);
											makeToast((String) jResult
													.get("message"));
										} catch (JSONException e) {
											e.printStackTrace();
											makeToast("解析异常");
										}
									} else {
										makeToast("数据异常！");
									}
									loadingOK();
								}
							}), mLoadingLayout);
						}
					});
			findViewById(R.id.power_icon_btn).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// This is the same AddPoints flow as the double2 button, but with
							// requestType=energyIcon.
							startLoading(new Thread(new Runnable() {
								@Override
								public void run() {
									String url = "http://203.0.113.1:9696/MoneyShake/AddPoints?userID="
											+ User.getUserID(HelpActivity.this)
											+ "&token="
											+ User.getToken(HelpActivity.this)
											+ "&requestType=energyIcon";
									url = UrlLocal.packageURL(url,
											HelpActivity.this);
									String result = MyHttpConnection.get(url,
											HelpActivity.this);
									if (result != null) {
										try {
											JSONObject jResult = new JSONObject(
													result);
											makeToast((String) jResult
													.get("message"));
										} catch (JSONException e) {
											e.printStackTrace();
											makeToast("解析异常");
										}
									} else {
										makeToast("数据异常！");
									}
									loadingOK();
								}
							}), mLoadingLayout);
						}
					});
			break;
		case TYPE_GUIDE:
			setContentView(R.layout.activity_help);
			// The guide screen reuses the web layout and adds a title, a loading overlay and a
			// reward button on the right.
			mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
			mLoadingLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			Button back5 = (Button) findViewById(R.id.back);
			back5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			((TextView) findViewById(R.id.title)).setText("赚红包攻略");
			findViewById(R.id.right).setVisibility(View.VISIBLE);
			// The right button is made visible only on this screen. Tapping it sends AddPoints
			// with requestType=readInfo.
			findViewById(R.id.right).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startLoading(new Thread(new Runnable() {
						@Override
						public void run() {
							String url = "http://203.0.113.1:9696/MoneyShake/AddPoints?userID="
									+ User.getUserID(HelpActivity.this)
									+ "&token="
									+ User.getToken(HelpActivity.this)
									+ "&requestType=readInfo";
							url = UrlLocal.packageURL(url, HelpActivity.this);
							String result = MyHttpConnection.get(url,
									HelpActivity.this);
							if (result != null) {
								try {
									JSONObject jResult = new JSONObject(result);
									makeToast((String) jResult.get("message"));
								} catch (JSONException e) {
									e.printStackTrace();
									makeToast("解析异常");
								}
							} else {
								makeToast("数据异常！");
							}
							loadingOK();
						}
					}), mLoadingLayout);
				}
			});
			WebView wv2 = (WebView) findViewById(R.id.content);
			wv2.loadUrl(getIntent().getStringExtra("url"));
			break;
		case TYPE_MONEY_BONUS:
			setContentView(R.layout.activity_money_bonus);
			Button back6 = (Button) findViewById(R.id.back);
			back6.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
			mLoadingLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			// This TextView is kept in a field so that timeControl can write the countdown into
			// it.
			moneyBonusLeftTimeTextView = (TextView) findViewById(R.id.left_time);
			// If there is no sign-in result or no "moneyBonus", the labels are left unset and the
			// static leftTime keeps whatever value it already had (0 at first).
			if (MainActivity.signInResult != null
					&& MainActivity.signInResult.has("moneyBonus")) {
				// The amount is the "bonusCount" string divided by 100. For example, "1250"
				// becomes 12.5, which is shown as "12.5元".
				try {
					((TextView) findViewById(R.id.period))
							.setText("幸运抢红包 第 "
									+ MainActivity.signInResult.getJSONObject(
											"moneyBonus").getString("period")
									+ " 期");
					((TextView) findViewById(R.id.money))
							.setText("本期红包金额："
									+ Float.parseFloat(MainActivity.signInResult
											.getJSONObject("moneyBonus")
											.getString("bonusCount")) / 100
									+ "元");
					((TextView) findViewById(R.id.user_count))
							.setText("当前参与人次："
									+ MainActivity.signInResult.getJSONObject(
											"moneyBonus").getString("copyID"));
					((TextView) findViewById(R.id.last_user))
							.setText("上期获奖用户："
									+ MainActivity.signInResult.getJSONObject(
											"moneyBonus")
											.getString("cellphone"));
					((TextView) findViewById(R.id.left_lucy_code))
							.setText("剩余幸运码："
									+ MainActivity.signInResult
											.getString("luckyCode"));
					// leftTime is the countdown in seconds. A missing key resets it to 0, so the
					// timer shows the new-round message at once.
					leftTime = Integer.parseInt(MainActivity.signInResult
							.getJSONObject("moneyBonus").getString("leftTime"));
				} catch (JSONException e) {
					e.printStackTrace();
					leftTime = 0;
				}
			}
			// The timer starts whether or not bonus data was found; its first tick comes one
			// second later.
			startTimer();
			findViewById(R.id.record).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(HelpActivity.this,
							LuckyBonusAllOrdersActivity.class);
					// The "type" extra tells LuckyBonusAllOrdersActivity which bonus's records to
					// list.
					intent.putExtra("type", TYPE_MONEY_BONUS);
					startActivity(intent);
					MobclickAgent.onEvent(HelpActivity.this,
							"AccessMoneyBonusRecordPage"); // 统计事件：访问幸运抢红包记录页面
				}
			});
			findViewById(R.id.moneyBonus).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Places an order through MoneyBonusAddOrder with no requestType. In
							// this handler a null response shows no toast, but loadingOK still
							// runs.
							startLoading(new Thread(new Runnable() {
								@SuppressLint("NewApi")
								@Override
								public void run() {
									String url = UrlLocal
											.packageURL(
													"http://203.0.113.1:9696/MoneyShake/MoneyBonusAddOrder?userID="
															+ User.getUserID(HelpActivity.this)
															+ "&token="
															+ User.getToken(HelpActivity.this),
													HelpActivity.this);
									if (url != null) {
										String result = MyHttpConnection.get(
												url, HelpActivity.this);
										if (result != null) {
											try {
												JSONObject jResult = new JSONObject(
														result);
												makeToast(jResult
														.getString("message"));
											} catch (JSONException e) {
												e.printStackTrace();
												makeToast("解析异常");
											}
										}
									}
									loadingOK();
								}
							}), (LinearLayout) findViewById(R.id.fullscreen_loading_indicator));
						}
					});
			break;
		case TYPE_MONEY_BONUS_WEEK:
			setContentView(R.layout.activity_money_bonus_week);
			Button back7 = (Button) findViewById(R.id.back);
			back7.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_indicator);
			mLoadingLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
			moneyBonusLeftTimeTextView = (TextView) findViewById(R.id.left_time);
			if (MainActivity.signInResult != null
					&& MainActivity.signInResult.has("moneyBonus")) {
				// These are the weekly counterparts of the daily fields and use the "Week" keys.
				// The account line also shows total task energy, remaining money divided by 100
				// (for example "300" becomes 3.0元), and remaining energy.
				try {
					((TextView) findViewById(R.id.period))
							.setText("超级红包 第 "
									+ MainActivity.signInResult.getJSONObject(
											"moneyBonus").getString("periodWeek")
									+ " 期");
					((TextView) findViewById(R.id.money))
							.setText("本期红包金额："
									+ Float.parseFloat(MainActivity.signInResult
											.getJSONObject("moneyBonus")
											.getString("bonusCountWeek")) / 100
									+ "元");
					((TextView) findViewById(R.id.user_count))
							.setText("当前参与人次："
									+ MainActivity.signInResult.getJSONObject(
											"moneyBonus").getString("copyIDWeek"));
					((TextView) findViewById(R.id.last_user))
							.setText("上期获奖用户："
									+ MainActivity.signInResult.getJSONObject(
											"moneyBonus").getString(
											"cellphoneWeek"));
					((TextView) findViewById(R.id.account))
							.setText("累计获取能量："
									+ MainActivity.signInResult
											.getString("totalTaskEnergy")
									+ "\n剩余红包："
									+ Float.parseFloat(MainActivity.signInResult
											.getString("leftMoney")) / 100
									+ "元  剩余能量 ："
									+ MainActivity.signInResult
											.getString("leftEnergy"));
					// The weekly countdown in seconds goes into the same static leftTime that the
					// daily screen uses.
					leftTime = Integer.parseInt(MainActivity.signInResult
							.getJSONObject("moneyBonus").getString("leftTimeWeek"));
				} catch (JSONException e) {
					e.printStackTrace();
					leftTime = 0;
				}
			}
			startTimer();
			findViewById(R.id.record).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(HelpActivity.this,
							LuckyBonusAllOrdersActivity.class);
					// TYPE_MONEY_BONUS_WEEK is passed so the record page shows weekly orders.
					intent.putExtra("type", TYPE_MONEY_BONUS_WEEK);
					startActivity(intent);
					MobclickAgent.onEvent(HelpActivity.this,
							"AccessMoneyBonusWeekRecordPage"); // 统计事件：访问超级红包记录页面
				}
			});
			findViewById(R.id.moneyBonusEnergy).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startLoading(new Thread(new Runnable() {
								@SuppressLint("NewApi")
								@Override
								public void run() {
									String url = UrlLocal
											.packageURL(
													"http://203.0.113.1:9696/MoneyShake/MoneyBonusAddOrder?userID="
															+ User.getUserID(HelpActivity.this)
															+ "&token="
															+ User.getToken(HelpActivity.this),
													HelpActivity.this);
									// The weekly and energy-payment parameters are added after
									// packageURL has run, so packageURL never sees them.
									url += "&requestType=week"+"&payType=energy";
									if (url != null) {
										String result = MyHttpConnection.get(
												url, HelpActivity.this);
										if (result != null) {
											try {
												JSONObject jResult = new JSONObject(
														result);
												makeToast(jResult
														.getString("message"));
											} catch (JSONException e) {
												e.printStackTrace();
												makeToast("解析异常");
											}
										}
									}
									loadingOK();
								}
							}), (LinearLayout) findViewById(R.id.fullscreen_loading_indicator));
						}
					});
			findViewById(R.id.moneyBonusMoney).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							startLoading(new Thread(new Runnable() {
								@SuppressLint("NewApi")
								@Override
								public void run() {
									String url = UrlLocal
											.packageURL(
													"http://203.0.113.1:9696/MoneyShake/MoneyBonusAddOrder?userID="
															+ User.getUserID(HelpActivity.this)
															+ "&token="
															+ User.getToken(HelpActivity.this),
													HelpActivity.this);
									// Identical to the energy order except that it uses
									// payType=money.
									url += "&requestType=week"+"&payType=money";
									if (url != null) {
										String result = MyHttpConnection.get(
												url, HelpActivity.this);
										if (result != null) {
											try {
												JSONObject jResult = new JSONObject(
														result);
												makeToast(jResult
														.getString("message"));
											} catch (JSONException e) {
												e.printStackTrace();
												makeToast("解析异常");
											}
										}
									}
									loadingOK();
								}
							}), (LinearLayout) findViewById(R.id.fullscreen_loading_indicator));
						}
					});
			break;
		}
		// Runs after the switch, whichever screen was built.
		PushAgent.getInstance(this).onAppStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng session tracking; it is paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Checked at every tick and cleared in onDestroy, so a tick posted before destruction returns
	 * without posting another.
	 */
	boolean isTimeRun = false;
	/**
	 * Created while the activity is being constructed on the main thread, so posted ticks run
	 * there and can update the TextView.
	 */
	Handler timeHandler = new Handler();
	/**
	 * Remaining seconds on the countdown, shared by both bonus screens. It is set in onCreate and
	 * decremented by timeControl.
	 */
	public static int leftTime = 0;
	TextView moneyBonusLeftTimeTextView;
	/**
	 * Only posts the first tick; each later tick is scheduled by timeControl itself.
	 */
	public void startTimer() {
		isTimeRun = true;
		timeHandler.postDelayed(timeControl, 1000);
	}

	// Counts leftTime down once per second until it reaches zero or the activity is destroyed;
	// without a sign-in result it shows nothing
	Runnable timeControl = new Runnable() {
		@Override
		public void run() {
			try {
				// Returning without posting again ends the tick chain.
				if (!isTimeRun || MainActivity.signInResult == null)
					return;
				// A status of 1 shows the time-until-draw label. Any other value shows the
				// drawing-in-progress, next-round label.
				int status = Integer.parseInt(MainActivity.signInResult
						.getJSONObject("moneyBonus").getString("status"));
				if (leftTime > 0) {
					String text = "正在开奖，距离下一轮抢红包开始还剩：";
					if (status == 1) {
						text = "距离开奖还剩：";
					}
					// The label is followed by the remaining seconds, formatted by
					// MyDateManager.secondToTime.
					moneyBonusLeftTimeTextView.setText(text
							+ "\n"
							+ MyDateManager.secondToTime(leftTime));
					// The value is decremented after it is displayed. Starting from 3, ticks at 1,
					// 2 and 3 seconds show 3, 2 and 1, and the tick at 4 seconds shows the
					// new-round text.
					HelpActivity.leftTime--;
					timeHandler.postDelayed(timeControl, 1000);
				} else {
					// No further tick is posted, so this text stays on screen until the activity
					// is recreated.
					moneyBonusLeftTimeTextView.setText("新一轮抢红包马上开始！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending callbacks are not removed from timeHandler. The next one still fires once, sees
		// the flag is false and returns.
		isTimeRun = false;
	}
}
