/*
 * Asks ConnectivityManager for the active network and returns true only when one exists and is
 * connected; no active network yields false, not an exception.
 */
package com.rennetec.yifuli.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * 判断网络是否连接
     * @param context
     * @return true 表示有网络
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
