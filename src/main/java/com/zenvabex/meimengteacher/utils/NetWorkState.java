/*
 * Classifies the active network as WIFI, MOBILE or NONE through ConnectivityManager; a missing
 * service or a network that is not connected both give NONE, and every other connected type counts
 * as MOBILE.
 */
package com.zenvabex.meimengteacher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkState {
	public static final int WIFI = 1;
	public static final int MOBILE = 2;
	public static final int NONE = 3;

	// 1 WIFI，2 手机网络，3 无网络
	public static int getState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NONE;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
	}
}
