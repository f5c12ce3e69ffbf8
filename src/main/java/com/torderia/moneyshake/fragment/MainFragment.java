/*
 * Drives the app's home screen: a shake of the phone plays a sound and an animation, then, after a
 * two-second delay, either refuses the shake locally or asks the server for a red-packet result.
 * The result's sound, toast and refreshed balances follow from that answer. Shared static fields
 * and MainActivity.signInResult carry the countdowns and user figures. initInterface seeds them,
 * timeControl counts them down once a second on the main thread, and msgHandler brings balance
 * updates back from the background shake thread. The shake listener is stopped while a shake is
 * processed and follows the fragment's pause and resume.
 */
package com.torderia.moneyshake.fragment;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torderia.moneyshake.BaseActivity;
import com.torderia.moneyshake.HelpActivity;
import com.torderia.moneyshake.MainActivity;
import com.torderia.moneyshake.R;
import com.torderia.moneyshake.ShakeListener;
import com.torderia.moneyshake.User;
import com.torderia.myview.PubScrollView;
import com.torderia.utils.MyDateManager;
import com.torderia.utils.MyHttpConnection;
import com.torderia.utils.SoundManager;
import com.torderia.utils.UrlLocal;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment{
	/**
	 * Seconds until the next shake is allowed; static, so it outlives the fragment instance.
	 * timeControl decrements it and onShake reads it to decide whether to call the server.
	 */
	public static int leftTime = 0;
	/**
	 * Second-based countdowns for the two bonus panels, seeded from the moneyBonus object in
	 * initInterface and decremented by timeControl.
	 */
	public static int moneybonusLeftTime = 0;
	public static int moneybonusWeekLeftTime = 0;
	public static String juxiaoID = "YOUR_JUXIAO_ID";// 聚效广告平台的用户ID
	public static boolean isJuxiaoTest = false;// 定义标志位，也可以根据实际情况来确定是否需要开启测试模式
	public static int count = 0;
	
	public MainFragment(){
		
	}
	
	@Override
	public String initContent(){
		return "首页";
	}

	View mainView = null;
	TextView shakeLeftTime;
	TextView moneyBonusLeftTimeView;
	TextView moneyBonusWeekLeftTimeView;
	Vibrator mVibrator;
	/**
	 * Created during field initialisation, so ticks posted here run on the thread that built the
	 * fragment. For a fragment that is the main thread, which lets timeControl touch views.
	 */
	Handler timeHandler = new Handler();
	/**
	 * Lets the self-reposting timeControl chain end: it is cleared in onDestroyView and checked by
	 * initInterface so a second chain is not started.
	 */
	boolean isTimeRun = false;
	/**
	 * loadSound fills it from four asset files on a background thread, and the shake code plays
	 * ids 1 to 4 on it.
	 */
	SoundManager sm = new SoundManager();
	public ShakeListener mShakeListener = null;
	
	 private SoundPool sndPool; 
	 private SoundPool noSndPool;
	 private HashMap<Integer, Integer> soundPoolMap = new HashMap<>(); 
	 private HashMap<Integer, Integer> noSoundPoolMap = new HashMap<>(); 
	 
	@SuppressLint("NewApi") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_main, container, false);
		shakeLeftTime = (TextView)mainView.findViewById(R.id.shake_left_time);
		moneyBonusLeftTimeView = (TextView)mainView.findViewById(R.id.moneyBonusLeftTime);
		moneyBonusWeekLeftTimeView = (TextView)mainView.findViewById(R.id.moneyBonusWeekLeftTime);
		mVibrator = (Vibrator) getActivity().getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		 
		// 上下滚动的公告
		PubScrollView p = (PubScrollView)mainView.findViewById(R.id.pub_info);
		p.initView(getActivity().getWindowManager());
		
		mImgUp = (FrameLayout) mainView.findViewById(R.id.shakeImgUp);
		mImgDn = (FrameLayout) mainView.findViewById(R.id.shakeImgDown);

		loadSound(); 
		
		// The listener is stopped at the start of each shake so another shake cannot start a
		// second request. It is restarted at the end of the background work, or by onResume.
		mShakeListener = new ShakeListener(getActivity());
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				MobclickAgent.onEvent(getActivity(), "ShakeMoney");// 友盟：摇一摇
				final MainActivity activity = (MainActivity) getActivity();
				mShakeListener.stop();
				startAnim(); 
				// Plays the shake sound right away. The result sound follows only after the server
				// answer.
				sm.play(1);
				// The two-second delay matches startAnim, whose two translations run 1000 ms each,
				// so the request starts once the plates have closed again.
				new Handler().postDelayed(new Runnable(){ 
					@Override
					public void run() {
						try{ 
							// The work runs inside the Thread handed to startLoading together with
							// the full-screen loading layout. Every path inside calls loadingOK,
							// so the indicator is taken down.
							activity.startLoading(new Thread(new Runnable(){
								@Override
								public void run(){
								try{
									// No request is sent while a countdown remains and leftEnergy
									// is under 2000. For example, leftTime 30 with leftEnergy 1500
									// stays local. With leftEnergy 2500 the server is asked even
									// though the countdown still runs.
									if(leftTime > 0 
											&& Integer.parseInt(MainActivity.signInResult.getString("leftEnergy")) < 2000){
										String contentData = "还未到摇奖时间！赶紧去攒摇摇能量，马上开摇！";
										String bonustype = "NONE";
										if(bonustype.equals("MONEY")){
											MainActivity.signInResult = new User().signIn(activity);
											sm.play(2);
										}else if("LUCKY_CODE".equals(bonustype)){
											sm.play(4);
										}else {
											
											sm.play(3);
										}
										
										// Balance text can only change on the UI thread, so the
										// refresh is sent as SHAKE_OVER to msgHandler instead of
										// being done here.
										Message msg = msgHandler.obtainMessage();
										msg.arg1 = SHAKE_OVER;
										msgHandler.sendMessage(msg);
										activity.loadingOK();
										
										activity.makeToast(contentData);
									}else{
										// 摇奖－－－－－－获取红包类型
										String userID = User.getUserID(activity);  
										String BreakEggURL = UrlLocal.LOCAL_BREAK_EGG + "userID=" + userID;
										// 发送请求操作
										BreakEggURL = UrlLocal.packageURL(BreakEggURL, activity);
										JSONObject ret = null;
										
										String responseText = null;
										String contentData = "数据异常！";
										
										// A null response skips parsing and SHAKE_OVER. The user
										// then sees the default data-error text and the loading
										// indicator is still closed.
										if((responseText = MyHttpConnection.get(BreakEggURL, activity)) != null){
											ret = new JSONObject(responseText);
											String bonustype = ret.getString("bonus_type");// ENERGY <瑶瑶能量>
											
											contentData = ret.getString("bonus_content");
											// A MONEY bonus changes balances, so the user is
											// signed in again to fetch fresh figures. A null
											// result keeps the previous signInResult rather than
											// clearing it.
											if(bonustype.equals("MONEY")){
												JSONObject signIn = new User().signIn(activity);
												if(signIn != null){
													MainActivity.signInResult = signIn;
												}
												sm.play(2);
											}else if("ENERGY".equals(bonustype)){
												sm.play(4);
											}else {
												
												sm.play(3);
											}
											
											Message msg = msgHandler.obtainMessage();
											msg.arg1 = SHAKE_OVER;
											msgHandler.sendMessage(msg);
										}
										activity.loadingOK();
										activity.makeToast(contentData);
									}
									}catch(JSONException e){
										e.printStackTrace();
										activity.loadingOK();
										activity.makeToast("解析异常");
									}
									mVibrator.cancel();
									// Listening resumes only if the fragment is still resumed.
									// Otherwise onResume restarts it later, so the sensor never
									// listens while the screen is paused.
									if(isResumed()){
										mShakeListener.start();
									}
									
								}
							}), (LinearLayout)activity.findViewById(R.id.fullscreen_loading_indicator));
						}catch(NumberFormatException e){
							e.printStackTrace();
						}
					};
				}, 2000);
				
			}
		});
		
		
		mainView.findViewById(R.id.energy5_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), HelpActivity.class);
				// HelpActivity reads the static type field, so it must be set before startActivity
				// launches the page.
				HelpActivity.type = HelpActivity.TYPE_ENERGY_LEVEL;
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "AccessPowerIconPage");// 记录：查看瑶瑶能量
			}
			
		});
		
		mainView.findViewById(R.id.moneyBonus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), HelpActivity.class);
				HelpActivity.type = HelpActivity.TYPE_MONEY_BONUS;
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "AccessMoneyBonusPage");// 记录：查看立即开抢
			}
			
		}); 
		mainView.findViewById(R.id.moneyBonusWeek).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), HelpActivity.class);
				HelpActivity.type = HelpActivity.TYPE_MONEY_BONUS_WEEK;
				startActivity(intent);
				MobclickAgent.onEvent(getActivity(), "AccessMoneyBonusWeekPage");// 记录：查看本周抢
			}
			
		});
		// Without a sign-in result the views keep their layout defaults and no countdown is
		// started.
		if(MainActivity.signInResult != null){
			initInterface();
		}
		
		
		 
		return mainView;
	}

	/**
	 * The first tick comes one second later, and each tick then reposts itself.
	 */
	@SuppressLint("UseSparseArrays") public void startTimer(){
		isTimeRun = true;
		timeHandler.postDelayed(timeControl, 1000);
	}
	
	protected static final int SHAKE_OVER = 0;
	/**
	 * Each tick refreshes the shake, bonus and weekly-bonus texts, then reposts itself for one
	 * second later while isTimeRun holds. A JSONException skips the repost, which ends the chain.
	 * The shake countdown only decreases while energy is below shakeEnergy. For example, leftTime
	 * 65 is shown through secondToTime and then becomes 64.
	 */
	Runnable timeControl = new Runnable() {
		@SuppressLint("HandlerLeak")
		@Override
		public void run() {
			try {
				if(isTimeRun){
					if(Integer.parseInt(MainActivity.signInResult.getString("leftEnergy"))
							>= Integer.parseInt(MainActivity.signInResult.getString("shakeEnergy"))){
						shakeLeftTime.setText("能量充盈，马上开始使劲摇！\n" + "剩余摇摇能量：" 
								+ MainActivity.signInResult.getString("leftEnergy"));
					}else if(leftTime > 0){
						shakeLeftTime.setText("剩余摇摇能量：" + MainActivity.signInResult.getString("leftEnergy") + "能量满"
									+ MainActivity.signInResult.getString("shakeEnergy")
									+ "即可使劲摇出大红包\n" + "距离下次摇红包还有：" 
									+ MyDateManager.secondToTime(leftTime));
						leftTime -- ;
					}else{
						if(Integer.parseInt(MainActivity.signInResult.getString("leftEnergy"))
								>= Integer.parseInt(MainActivity.signInResult.getString("shakeEnergy"))){
							shakeLeftTime.setText("能量充盈，马上开始使劲摇！\n" + "剩余摇摇能量：" 
									+ MainActivity.signInResult.getString("leftEnergy"));
						}else{
							shakeLeftTime.setText("马上摇取红包！" );
						}
					}
					

					// A status of 1 switches the label from the about-to-start wording to the
					// in-progress wording. The countdown itself is the same in both cases.
					int status = Integer.parseInt(MainActivity.signInResult.getJSONObject("moneyBonus").getString("status"));
					if(moneybonusLeftTime > 0){
						String moneyBonusWord = "即将开抢：\n";
						if(status == 1){
							moneyBonusWord = "抢夺中：\n";
						}
						moneyBonusLeftTimeView.setText(moneyBonusWord 
								+ MyDateManager.secondToTime(moneybonusLeftTime));
						moneybonusLeftTime -- ;
					}else{
						moneyBonusLeftTimeView.setText("马上开抢！");
					}
					
					int statusWeek = Integer.parseInt(MainActivity.signInResult.getJSONObject("moneyBonus").getString("statusWeek"));
					if(moneybonusWeekLeftTime > 0){
						String moneyBonusWeekWord = "即将开抢：\n";
						if(statusWeek == 1){
							moneyBonusWeekWord = "抢夺中：\n";
						}
						moneyBonusWeekLeftTimeView.setText(moneyBonusWeekWord 
								+ MyDateManager.secondToTime(moneybonusWeekLeftTime));
						moneybonusWeekLeftTime -- ;
					}else{
						moneyBonusWeekLeftTimeView.setText("马上开抢！");
					}
					// The repost happens only inside the isTimeRun check, so clearing the flag
					// lets the pending tick run once, do nothing and end the chain.
					timeHandler.postDelayed(this, 1000);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Receives SHAKE_OVER from the shake thread and redraws the balance and totals from whatever
	 * signInResult holds at that moment.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler msgHandler = new Handler() {

		@SuppressLint({ "NewApi", "HandlerLeak" })
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case SHAKE_OVER:
				if(MainActivity.signInResult != null){
					try {
						setMoney(MainActivity.signInResult.getString("leftMoney"));
						setTotalMoney(MainActivity.signInResult.getString("totalToday"), 
								MainActivity.signInResult.getString("totalMoney"));
					} catch (JSONException e) {
						e.printStackTrace();
					}				
				}
				
				break;
			}
		}
	};
	/**
	 * Opening the assets happens off the main thread. The array order fixes which sound each index
	 * in sm refers to.
	 */
	private void loadSound(){ 
		final BaseActivity activity = (BaseActivity) getActivity();
		new Thread(){
			@SuppressLint("NewApi") public void run(){
				try{
					AssetFileDescriptor src[] = new AssetFileDescriptor[4];
					src[0] = activity.getAssets().openFd("sound/shake_sound_male.mp3");  
					src[1] = activity.getAssets().openFd("sound/shake_match.mp3");
					src[2] = activity.getAssets().openFd("sound/shake_nomatch.mp3");
					src[3] = activity.getAssets().openFd("sound/shake_energy.mp3");
					sm.initSoundPool(src);
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	public void shake_activity_back(View view){
	}
	
	private FrameLayout mImgDn;
	private FrameLayout mImgUp;
	
	public void linshi(View view){
		startAnim();
		
	}
	//定义摇一摇动画动画
	public void startAnim(){  
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF,
		                0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF,
		                -0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF,
		                0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF,
		                0.5f);              
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);
		
		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF,
		                0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF,
		                0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF,
		                0f,Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF,
		                -0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}
	//定义摇一摇手机的效果
	
	public void startVibrato(){
		// The pattern alternates off and on times in milliseconds: wait 500, buzz 200, wait 500,
		// buzz 200. A repeat index of -1 plays it once.
		mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
	}
	
	@Override
	public void onPause() { 
		super.onPause();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		 
	}

	@Override
	public void onResume() { 
		super.onResume();
		if (mShakeListener != null) {
			mShakeListener.start();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
		isTimeRun = false;
	}

	/**
	 * Fills the money, totals and energy views, seeds both bonus countdowns, starts the timer once
	 * and feeds the scrolling notice. One bad field throws a JSONException and skips every later
	 * step.
	 */
	@SuppressLint("NewApi") public void initInterface(){
		try {
			setMoney(MainActivity.signInResult.getString("leftMoney"));
			setTime(MainActivity.signInResult.getString("shakeTime"));
			setTotalMoney(MainActivity.signInResult.getString("totalToday"), 
					MainActivity.signInResult.getString("totalMoney"));
			setEnergy5(MainActivity.signInResult.getString("energy5"));
			setTop();
			moneybonusLeftTime = Integer.parseInt(
					MainActivity.signInResult.getJSONObject("moneyBonus").getString("leftTime"));
			moneybonusWeekLeftTime = Integer.parseInt(
					MainActivity.signInResult.getJSONObject("moneyBonus").getString("leftTimeWeek"));
			if(!isTimeRun){
				startTimer();	
			}
			
			
			
			JSONArray buser = MainActivity.signInResult.getJSONArray("bonusList");
			StringBuffer sb = new StringBuffer();
			// Joins the messages with newlines and no trailing one. For example, three messages
			// give "a\nb\nc".
			for(int i = 0; i < buser.length(); i++){
				String message = buser.getJSONObject(i).getString("message");
				String u = message + (i + 1 == buser.length() ? "" : "\n");
				sb.append(u);
			}
			
			// 设置提示信息
			PubScrollView p = (PubScrollView)mainView.findViewById(R.id.pub_info);
			// An empty bonusList would give the scroller no text, so a fixed fallback line is
			// shown instead.
			if(sb.length() == 0){
				sb.append("未能获取到摇红包数据！");
			}
			p.initDisplayMetrics(getActivity().getWindowManager(), sb.toString());
			p.startScroll();
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * The server sends amounts in hundredths. For example, "1234" becomes 12.34.
	 */
	public void setMoney(String money){
		((TextView)mainView.findViewById(R.id.left_money))
		.setText(String.valueOf(Float.parseFloat(money) / 100));
	}
	
	public void setTotalMoney(String todayMoney, String totalMoney){
		((TextView)mainView.findViewById(R.id.total_money))
		.setText("今日红包：" + Float.parseFloat(todayMoney) / 100 
				 + " 累计红包：" + Float.parseFloat(totalMoney) / 100);
	}
	
	/**
	 * Maps the energy pool to six probability labels with inclusive upper bounds. For example,
	 * 2000 is low, 3500 is medium and 8001 is certain. Zero and negative values get the lowest
	 * label.
	 */
	public void setEnergy5(String energy5){
		String energyLevel = "能量池：" + energy5
				+ " 摇红包概率：";
		
		if(Integer.parseInt(energy5) <= 0){
			energyLevel += "极低";
		}else if(Integer.parseInt(energy5) > 0
				&& Integer.parseInt(energy5) <= 2000){
			energyLevel += "低";
		}else if(Integer.parseInt(energy5) > 2000
				&& Integer.parseInt(energy5) <= 4000){
			energyLevel += "中等";
		}else if(Integer.parseInt(energy5) > 4000
				&& Integer.parseInt(energy5) <= 6000){
			energyLevel += "高";
		}else if(Integer.parseInt(energy5) > 6000
				&& Integer.parseInt(energy5) <= 8000){
			energyLevel += "极高";
		}else if(Integer.parseInt(energy5) > 8000){
			energyLevel += "必中";
		}
		
		((TextView)mainView.findViewById(R.id.energy5))
		.setText(energyLevel);
	}
	
	public void setTime(String time){
		
	}
	
	public void setTop(){
		
	}
}
