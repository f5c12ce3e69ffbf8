/*
 * Builds the exchange tab: a five-row ranking read from the "user" SharedPreferences, plus buttons
 * that open GetBonusActivity, share a web link through WXTools, or open the app's store page.
 * onCreateView inflates the layout, sizes the images from the screen width, fills the ranking rows
 * and then attaches listeners. The radio group listener reads the preferences again on every tab
 * change, so the rows show the values stored at that moment. Analytics events go through
 * MobclickAgent after the bonus and share clicks.
 */
package com.torderia.moneyshake.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torderia.moneyshake.BaseActivity;
import com.torderia.moneyshake.GetBonusActivity;
import com.torderia.moneyshake.MainActivity;
import com.torderia.moneyshake.R;
import com.torderia.moneyshake.User;
import com.torderia.moneyshake.wxapi.WXEntryActivity;
import com.torderia.utils.WXTools;
import com.umeng.analytics.MobclickAgent;

public class ShopFragment extends BaseFragment{
	/**
	 * Kept as a field so that listeners running after onCreateView returns can still find the
	 * ranking rows by id.
	 */
	View mainView = null;
	EditText account;
	Button   confirm;
	EditText remarks;
	@Override
	public String initContent() {
		return "这是兑换页";
	}
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_shop, container, false);
		// Screen width in pixels; every image size below is derived from it by integer division.
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		// Sets get_image to a fifth of the width, for example 1080 / 5 = 216 px. The one-seventh
		// size assigned just before returning replaces it.
		mainView.findViewById(R.id.get_image).getLayoutParams().width = screenWidth / 5;
		mainView.findViewById(R.id.get_image).getLayoutParams().height = screenWidth / 5;
		
		// Leaderboard entries are stored as "name#value"
		SharedPreferences sharedPreferences = this.getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		// A key that is missing yields null and its row keeps the layout's own text. A stored
		// entry must contain "#" followed by a number, or the split and parse below throw.
		String money1 = sharedPreferences.getString("money1", null);
		String money2 = sharedPreferences.getString("money2", null);
		String money3 = sharedPreferences.getString("money3", null);
		String money4 = sharedPreferences.getString("money4", null);
		String money5 = sharedPreferences.getString("money5", null);
		// Example: "Tom#250" splits into "Tom" and "250", and 250.0 / 100 = 2.5, giving
		// "Tom摇到红包2.5元".
		if (money1 != null) {
			((TextView) mainView.findViewById(R.id.first)).setText(money1.split("#")[0] + "摇到红包" + Float.parseFloat(money1.split("#")[1]) / 100 + "元");
		}
		if (money2 != null) {
			((TextView) mainView.findViewById(R.id.second)).setText(money2.split("#")[0] + "摇到红包" + Float.parseFloat(money2.split("#")[1]) / 100 + "元");
		}
		if (money3 != null) {
			((TextView) mainView.findViewById(R.id.third)).setText(money3.split("#")[0] + "摇到红包" + Float.parseFloat(money3.split("#")[1]) / 100 + "元");
		}
		if (money4 != null) {
			((TextView) mainView.findViewById(R.id.forth)).setText(money4.split("#")[0] + "摇到红包" + Float.parseFloat(money4.split("#")[1]) / 100 + "元");
		}
		if (money5 != null) {
			((TextView) mainView.findViewById(R.id.fifth)).setText(money5.split("#")[0] + "摇到红包" + Float.parseFloat(money5.split("#")[1]) / 100 + "元");
		}
		
		RadioGroup radioGroup = (RadioGroup) mainView.findViewById(R.id.rg_tab);
		
		// The tab listener re-renders the same five rows for whichever ranking is checked.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@SuppressLint("NewApi")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Read again here rather than reused, so that entries stored after the view was
				// created are shown.
				SharedPreferences sharedPreferences = ShopFragment.this.getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
				switch (checkedId) {
				case R.id.rb_money:
					String money1 = sharedPreferences.getString("money1", null);
					String money2 = sharedPreferences.getString("money2", null);
					String money3 = sharedPreferences.getString("money3", null);
					String money4 = sharedPreferences.getString("money4", null);
					String money5 = sharedPreferences.getString("money5", null);
					
					// Unlike the first fill, a missing entry writes "未上榜", so no row keeps text
					// from the other tab.
					if (money1 != null) {
						((TextView) mainView.findViewById(R.id.first)).setText(money1.split("#")[0] + "摇到红包" + Float.parseFloat(money1.split("#")[1]) / 100 + "元");
					} else {
						((TextView) mainView.findViewById(R.id.first)).setText("未上榜");
					}
					if (money2 != null) {
						((TextView) mainView.findViewById(R.id.second)).setText(money2.split("#")[0] + "摇到红包" + Float.parseFloat(money2.split("#")[1]) / 100 + "元");
					} else {
						((TextView) mainView.findViewById(R.id.second)).setText("未上榜");
					}
					if (money3 != null) {
						((TextView) mainView.findViewById(R.id.third)).setText(money3.split("#")[0] + "摇到红包" + Float.parseFloat(money3.split("#")[1]) / 100 + "元");
					} else {
						((TextView) mainView.findViewById(R.id.third)).setText("未上榜");
					}
					if (money4 != null) {
						((TextView) mainView.findViewById(R.id.forth)).setText(money4.split("#")[0] + "摇到红包" + Float.parseFloat(money4.split("#")[1]) / 100 + "元");
					} else {
						((TextView) mainView.findViewById(R.id.forth)).setText("未上榜");
					}
					if (money5 != null) {
						((TextView) mainView.findViewById(R.id.fifth)).setText(money5.split("#")[0] + "摇到红包" + Float.parseFloat(money5.split("#")[1]) / 100 + "元");
					} else {
						((TextView) mainView.findViewById(R.id.fifth)).setText("未上榜");
					}
					break;
				// Energy values are parsed as int and shown without scaling. For example, "Ann#37"
				// becomes "Ann获得37能量". A non-integer value throws NumberFormatException.
				case R.id.rb_energy:
					String energy1 = sharedPreferences.getString("energy1", null);
					String energy2 = sharedPreferences.getString("energy2", null);
					String energy3 = sharedPreferences.getString("energy3", null);
					String energy4 = sharedPreferences.getString("energy4", null);
					String energy5 = sharedPreferences.getString("energy5", null);
					if (energy1 != null) {
						((TextView) mainView.findViewById(R.id.first)).setText(energy1.split("#")[0] + "获得" + Integer.parseInt(energy1.split("#")[1]) + "能量");
					} else {
						((TextView) mainView.findViewById(R.id.first)).setText("未上榜");
					}
					if (energy2 != null) {
						((TextView) mainView.findViewById(R.id.second)).setText(energy2.split("#")[0] + "获得" + Integer.parseInt(energy2.split("#")[1]) + "能量");
					} else {
						((TextView) mainView.findViewById(R.id.second)).setText("未上榜");
					}
					if (energy3 != null) {
						((TextView) mainView.findViewById(R.id.third)).setText(energy3.split("#")[0] + "获得" + Integer.parseInt(energy3.split("#")[1]) + "能量");
					} else {
						((TextView) mainView.findViewById(R.id.third)).setText("未上榜");
					}
					if (energy4 != null) {
						((TextView) mainView.findViewById(R.id.forth)).setText(energy4.split("#")[0] + "获得" + Integer.parseInt(energy4.split("#")[1]) + "能量");
					} else {
						((TextView) mainView.findViewById(R.id.forth)).setText("未上榜");
					}
					if (energy5 != null) {
						((TextView) mainView.findViewById(R.id.fifth)).setText(energy5.split("#")[0] + "获得" + Integer.parseInt(energy5.split("#")[1]) + "能量");
					} else {
						((TextView) mainView.findViewById(R.id.fifth)).setText("未上榜");
					}
				// An id that matches neither tab leaves every row unchanged.
				default:
					break;
				}
			}
			
		});
		mainView.findViewById(R.id.get_bonus).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
	        	Intent intent = new Intent(ShopFragment.this.getActivity(), GetBonusActivity.class);
	        	// The static flag is cleared before the activity starts, so GetBonusActivity reads
	        	// false.
	        	BonusFragment.isNewUser = false;
	        	startActivity(intent);
	        	// Logged after startActivity returns, on every click.
	        	MobclickAgent.onEvent(ShopFragment.this.getActivity(), "AccessGetBonus");
			}
		});
		mainView.findViewById(R.id.share_to_friends).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					String WXTimeLineTitle = "给你推荐个超赞的应用";
					String WXTimeLineDesc = "没事玩玩，还能赚点小钱，快来试试！";
					String WXTimeLineURL = "http://a.app.qq.com/o/simple.jsp?pkgname=com.torderia.moneyshake";
					
					// The current time in milliseconds is passed to the share call as the
					// transaction string.
					String transaction = Long.toString(System.currentTimeMillis());					
					// The static transID is cleared before each share request.
					WXEntryActivity.transID = null;
					WXTools.shareWeb(MainActivity.weixinAPI, ShopFragment.this.getActivity(), R.drawable.ic_launcher, WXTimeLineURL, WXTimeLineTitle, WXTimeLineDesc, false, transaction);
				} catch (Exception e) {
					e.printStackTrace();
					((BaseActivity)ShopFragment.this.getActivity()).makeToast("解析异常，请退出后重试！");
				}
				// Placed outside the try, so the event is logged even when the share fails.
				MobclickAgent.onEvent(ShopFragment.this.getActivity(), "ShareWeixinTimeline");
			}
		});
		((TextView) mainView.findViewById(R.id.comment_text)).setText("好评领红包规则说明：点击好评领红包活动跳转到《应用宝》商店红包摇摇评价页面，给予5星好评和不少于10字的评价，并在评价内容中附带您的专属识别码："
		 + User.getUserID(getActivity()) + "\n好评的红包奖励会在第二天到账。若未附带专属识别码，则无法获得奖励。");
		mainView.findViewById(R.id.new_user).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// This opens the app's page in an installed store through the market scheme. If no
				// app handles it, the user is told so.
				Uri uri = Uri.parse("market://details?id=com.torderia.moneyshake");  
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		        // Needed because the view intent targets another app's activity.
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        try {
		        	ShopFragment.this.getActivity().startActivity(intent);
		        } catch (ActivityNotFoundException e) {
		        	((BaseActivity)ShopFragment.this.getActivity()).makeToast("未找到应用商店！");
		        }
			}
		});
		// Final icon sizes: each of the three images becomes a square of one seventh of the width,
		// for example 1080 / 7 = 154 px after integer truncation.
		mainView.findViewById(R.id.get_image).getLayoutParams().width = screenWidth / 7;
		mainView.findViewById(R.id.get_image).getLayoutParams().height = screenWidth / 7;
		mainView.findViewById(R.id.new_user_image).getLayoutParams().width = screenWidth / 7;
		mainView.findViewById(R.id.new_user_image).getLayoutParams().height = screenWidth / 7;
		mainView.findViewById(R.id.share_to_friends_image).getLayoutParams().width = screenWidth / 7;
		mainView.findViewById(R.id.share_to_friends_image).getLayoutParams().height = screenWidth / 7;
		// The same view stays in mainView, so the listeners keep updating it.
		return mainView;
	}
}
