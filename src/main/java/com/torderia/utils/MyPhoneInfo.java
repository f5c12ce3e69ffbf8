/*
 * Reads device and SIM details through TelephonyManager, WifiManager and Build, and returns them
 * as strings. The constructor fetches the telephony service once, and most getters query it each
 * time they are called. getPhoneInfo fetches its own TelephonyManager, and getMAC fetches the
 * Wi-Fi service on each call. UrlLocal.packageURL creates one instance per URL and appends
 * getIMEI, getMAC and getSDKVersion to the query string.
 */
package com.torderia.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class MyPhoneInfo {
	private TelephonyManager telephonyManager;
	/**
	 * Overwritten on each getProvidersName call, and only that method reads it.
	 */
	private String IMSI;
	private Context ctx;

	public MyPhoneInfo(Context ctx) {
		this.ctx = ctx;
		telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getNativePhoneNumber() {
		return telephonyManager.getLine1Number();
	}

	public String getProvidersName() {
		String ProvidersName = "N/A";

		try {
			IMSI = telephonyManager.getSubscriberId();
			// The carrier name is chosen by IMSI prefix. 46000 and 46002 share one name, 46001 and
			// 46003 each map to their own name, and any other prefix keeps "N/A". A null
			// subscriber ID throws on startsWith, and the catch turns that into "N/A" as well.
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ProvidersName;
	}

	/**
	 * Builds one "\nName = value" line per property. Any value that comes back null appears as the
	 * text null, because of string concatenation.
	 */
	public String getPhoneInfo() {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		return "\nDeviceId(IMEI) = " + tm.getDeviceId()
				+ "\nDeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion()
				+ "\nLine1Number = " + tm.getLine1Number()
				+ "\nNetworkCountryIso = " + tm.getNetworkCountryIso()
				+ "\nNetworkOperator = " + tm.getNetworkOperator()
				+ "\nNetworkOperatorName = " + tm.getNetworkOperatorName()
				+ "\nNetworkType = " + tm.getNetworkType()
				+ "\nPhoneType = " + tm.getPhoneType()
				+ "\nSimCountryIso = " + tm.getSimCountryIso()
				+ "\nSimOperator = " + tm.getSimOperator()
				+ "\nSimOperatorName = " + tm.getSimOperatorName()
				+ "\nSimSerialNumber = " + tm.getSimSerialNumber()
				+ "\nSimState = " + tm.getSimState()
				+ "\nSubscriberId(IMSI) = " + tm.getSubscriberId()
				+ "\nVoiceMailNumber = " + tm.getVoiceMailNumber();
	}

	public String getIMEI() {
		return telephonyManager.getDeviceId();
	}

	public String getMAC() {
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public String getSDKVersion() {
		// The platform API level, as a string.
		return Build.VERSION.SDK;
	}



}
