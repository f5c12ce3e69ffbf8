package com.torderia.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class MyPhoneInfo {
	private TelephonyManager telephonyManager;
	private String IMSI;
	private Context ctx;

	public MyPhoneInfo(Context ctx) {
		this.ctx = ctx;
		telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getNativePhoneNumber() {
		String NativePhoneNumber = null;
		NativePhoneNumber = telephonyManager.getLine1Number();
		return NativePhoneNumber;
	}

	public String getProvidersName() {
		String ProvidersName = "N/A";

		try {
			IMSI = telephonyManager.getSubscriberId();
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

	public String getPhoneInfo() {
		TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		String s = "";
		String s1 = s + "\nDeviceId(IMEI) = " + tm.getDeviceId();
		String s2 = s1 + "\nDeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion();
		String s3 = s2 + "\nLine1Number = " + tm.getLine1Number();
		String s4 = s3 + "\nNetworkCountryIso = " + tm.getNetworkCountryIso();
		String s5 = s4 + "\nNetworkOperator = " + tm.getNetworkOperator();
		String s6 = s5 + "\nNetworkOperatorName = " + tm.getNetworkOperatorName();
		String s7 = s6 + "\nNetworkType = " + tm.getNetworkType();
		String s8 = s7 + "\nPhoneType = " + tm.getPhoneType();
		String s9 = s8 + "\nSimCountryIso = " + tm.getSimCountryIso();
		String s10 = s9 + "\nSimOperator = " + tm.getSimOperator();
		String s11 = s10 + "\nSimOperatorName = " + tm.getSimOperatorName();
		String s12 = s11 + "\nSimSerialNumber = " + tm.getSimSerialNumber();
		String s13 = s12 + "\nSimState = " + tm.getSimState();
		String s14 = s13 + "\nSubscriberId(IMSI) = " + tm.getSubscriberId();
		String s15 = s14 + "\nVoiceMailNumber = " + tm.getVoiceMailNumber();
		return s15;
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
		return Build.VERSION.SDK;
	}



}
