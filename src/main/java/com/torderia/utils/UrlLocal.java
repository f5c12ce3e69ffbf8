/*
 * Holds the server endpoint URLs and JSON response keys, and appends device and app details to
 * request URLs. The endpoint constants end with "?", so callers can append "name=value" pairs
 * directly, as WXEntryActivity does with LOCAL_ADD_POINTS. packageURL then adds a fixed set of
 * query fields after the caller's own pairs. Those fields come from MyPhoneInfo and from package
 * metadata and version info read through the given Context's PackageManager. If a lookup fails, a
 * fallback value is used instead.
 */
package com.torderia.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class UrlLocal {
	public static final boolean RELEASE = true;
	public static final boolean IS_PLUS_VERSION = true;

	/**
	 * KEY_MESSAGE is the field WXEntryActivity reads to show the server's text in a toast.
	 */
	public static final String KEY_MESSAGE_BODY = "responseMessage";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_MESSAGE_CODE = "messageCode";
	public static final String KEY_MESSAGE_SUCCESS_CODE = "2000";
	/**
	 * Every endpoint below is built by concatenating onto this value, so changing it moves all of
	 * them at once. It ends with "/" so that paths join directly.
	 */
	public static final String HOST_NAME = "http://203.0.113.10:9696/MoneyShake/";

	// -对内接口列表-----------------------------
	// 系统
	public static final String LOCAL_GET_NOTIFICATION = HOST_NAME + "GetNotification?";
	public static final String LOCAL_GET_UPDATE_INFO = HOST_NAME + "GetUpdateInfo?";
	public static final String LOCAL_GET_TASK_BONUS = HOST_NAME + "GetTaskBonus?";
	public static final String LOCAL_GET_COMMENT_BONUS = HOST_NAME + "GetCommentBonus?";
	// 用户相关
	public static final String LOCAL_LOGIN = HOST_NAME + "Login?";
	public static final String LOCAL_SIGN_IN = HOST_NAME + "SignIn?";// 登录
	public static final String LOCAL_SIGN_UP = HOST_NAME + "UserSignUp?";// 注册
	public static final String LOCAL_SET_BONUS_ACCOUNT = HOST_NAME + "SetBonusAccount?";// 设置微信、支付宝帐号
	public static final String LOCAL_ADD_POINTS = HOST_NAME + "AddPoints?";// 用户添加积分
	public static final String LOCAL_PAY = HOST_NAME + "Pay?";// 用户充值积分
	public static final String LOCAL_BREAK_EGG = HOST_NAME + "BreakEgg?";// 砸蛋

	// LOT518
	public static final String LOCAL_LOT518_INFO = HOST_NAME + "Lot518GetInfo?";// 轮盘信息
	public static final String LOCAL_LOT518_ADD_ORDER = HOST_NAME + "Lot518AddOrder?";// 轮盘下注
	public static final String LOCAL_LOT518_ORDER_LIST = HOST_NAME + "Lot518OrderList?";// 轮盘记录

	// 红包
	public static final String LOCAL_BONUS_LIST = HOST_NAME + "BonusList?";// 红包
	public static final String LOCAL_MONEY_BONUS_ADD_ORDER = HOST_NAME + "MoneyBonusAddOrder?";// 用现金领取红包
	public static final String LOCAL_LUCKY_BONUS_ADD_ORDER = HOST_NAME + "LuckyBonusAddOrder?";// 用抽奖机会领红包
	public static final String LOCAL_LUCKY_BONUS_CONFIRM = HOST_NAME + "LuckyBonusConfirm?";// 红包抽奖
	public static final String LOCAL_LUCKY_BONUS_ORDER_LIST = HOST_NAME + "LuckyBonusOrderList?";// 我的红包（记录），我的未兑奖订单

	// 获得alipay或wechat的红包
	public static final String LOCAL_GET_BONUS = HOST_NAME + "GetBonus?";
	// 成就
	public static final String LOCAL_GET_POINT_MISSION = HOST_NAME + "GetPointMission?";


	/**
	 * These page paths have no trailing "?". If one is passed to packageURL, "&" is placed before
	 * the device fields.
	 */
	public static final String LOCAL_HELP_MAIN = HOST_NAME + "Jsp/help_main.jsp";
	public static final String LOCAL_HELP_LEVEL_HELP = HOST_NAME + "Jsp/help_levelhelp.jsp";
	public static final String LOCAL_HELP_LOT518 = HOST_NAME + "Jsp/help_lot518.jsp";
	public static final String LOCAL_HELP_LUCK_BONUS = HOST_NAME + "Jsp/help_luckybonus.jsp";

	public static final String LOCAL_SHOP_LIST = HOST_NAME + "ShopList?";// 商城


	public static final String LOCAL_GET_SCRATCH_CARD = HOST_NAME + "GetScratchCard?";// 抽奖
	public static final String LOCAL_OPEN_SCRATCH_CARD = HOST_NAME + "OpenScratchCard?";// 抽奖

	public static final String LOCAL_GET_POINT_CONFIG = HOST_NAME + "GetPointConfig?";
  //-----------------------------------------

	
	/* udid=[imei]&platform=android&mac=[macaddress]&platformVersion=[sdk]&
	 * channel=[channel]&versionName=[name]&versionCode=[code] */
	public static String packageURL(String url, Context context) {
		MyPhoneInfo mpi = new MyPhoneInfo(context);

		StringBuilder sBuilder = new StringBuilder();
		String URL_TEMP = "";
		// A URL ending in "?" has no parameters yet, so the fields follow it directly; any other
		// URL gets "&" first. For example, "...AddPoints?userID=7&token=x&requestType=wx" becomes
		// "...&requestType=wx&udid=...".
		if (url.endsWith("?")) {
			URL_TEMP = sBuilder.append(url).toString();
		} else {
			URL_TEMP = sBuilder.append(url).append("&").toString();
		}

		// Each value is appended as returned, so a null from any getter appears as the text null.
		sBuilder = new StringBuilder();
		sBuilder.append(URL_TEMP).append("udid=").append(mpi.getIMEI()).append("&").append("platform=").append("android").append("&")
				.append("mac=").append(mpi.getMAC()).append("&").append("platformVersion=").append(mpi.getSDKVersion()).append("&").append("channel=")
				.append(getMeta(context, "UMENG_CHANNEL")).append("&").append("versionName=").append(getVersionName(context)).append("&").append("versionCode=")
				.append(getVersionCode(context));

		return sBuilder.toString();
	}

	// 获取应用渠道号
	public static String getMeta(Context context, String key) {
		// Only NameNotFoundException is caught, so "error" is returned only when the package
		// itself can't be found. A key missing from the metadata bundle makes getString return
		// null.
		String s = "error";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			s = appInfo.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return s;
	}

	/** 获取应用版本名 */
	public static String getVersionName(Context context) {
		// Stays null if the package lookup throws, because every exception is caught.
		String versionName = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String getVersionCode(Context context) {
		String versionCode = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo;
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			// The int version code is turned into a string so that packageURL can append it like
			// the other fields.
			versionCode = Integer.toString(packageInfo.versionCode);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

}
