/*
 * Reports whether mobile, Wi-Fi or Bluetooth is connected, using ConnectivityManager. It works
 * either through a lazily created shared instance with per-type checks, or through the static
 * connectCheck, which returns one of the four int codes.
 */
package com.welrelio.apps.playstoreno2.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkModule {
	Context context;
	NetworkInfo mobile;
	NetworkInfo wifi;
	NetworkInfo bt;
	ConnectivityManager cManager;
	
	private static NetWorkModule mInstance = null;
	public static final int DISCONNECT   = 0;
	public static final int CONNECT_3G   = 1;
	public static final int CONNECT_WIFI = 2;
	public static final int CONNECT_BLUETOOTH = 3;
	
	/**
	 * Only a call made while mInstance is null builds the instance from its context. Later calls
	 * return that instance and ignore their context argument.
	 */
	public static NetWorkModule getInstance(Context context) {
		if (null == mInstance) {
			synchronized (NetWorkModule.class) {
				mInstance = new NetWorkModule(context);
			}
		}
		return mInstance;
	}
	
	private NetWorkModule(Context context) {
		this.context = context;
		cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		bt = cManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
	}
	
	public boolean isNetworkConnected() {
		// Unlike the per-type checks, this re-fetches the ConnectivityManager before querying. It
		// returns true if any of the three types is connected.
		cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		bt = cManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
		return ((mobile != null) && (mobile.isConnected())) || ((wifi != null) && (wifi.isConnected())) || ((bt != null) && (bt.isConnected()));
	}
	
	public boolean is3GConnected() {
		// Reuses the manager obtained in the constructor and refreshes the stored NetworkInfo,
		// which is null when the device does not support that type.
		mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		return (mobile != null) && (mobile.isConnected());
	}
	
	public boolean isWifiConnected() {
		wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (wifi != null) && (wifi.isConnected());
	}

	public boolean isBTConnected() {
		bt = cManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
		return (bt != null) && (bt.isConnected());
	}
	
	/**
	 * Checks in a fixed order (mobile, then Wi-Fi, then Bluetooth) and returns the first connected
	 * type. With mobile and Wi-Fi both up, it returns CONNECT_3G.
	 */
	public static int connectCheck(Context context) {
		ConnectivityManager cManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = cManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		
		if ((mobile != null) && (mobile.isConnected())) {
			return CONNECT_3G;
		}
		
		NetworkInfo wifi = cManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ((wifi != null) && (wifi.isConnected())) {
			return CONNECT_WIFI;
		}
		
		NetworkInfo bt = cManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
		if ((bt != null) && (bt.isConnected())) {
			return CONNECT_BLUETOOTH;
		}
		return DISCONNECT;
	}
}
