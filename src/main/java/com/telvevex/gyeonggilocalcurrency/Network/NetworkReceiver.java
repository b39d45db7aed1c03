package com.telvevex.gyeonggilocalcurrency.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

/**
 * Description: 네트워크 상태 Class 입니다.
 * 목적: 공유 전에 네트워크 연결 상태(Wi-Fi, 모바일, 없음)를 확인합니다.
 */
public class NetworkReceiver {

    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_NOT_CONNECTED = 3;

    private Context mContext;
    private ConnectivityManager.NetworkCallback networkCallback;

    public NetworkReceiver(Context context) {
        mContext = context;
    }

    /**
     * Follows connectivity changes with a NetworkCallback (API 21). A second call does nothing.
     */
    public void register() {
        try {
            if (networkCallback != null)
                return;

            ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null)
                return;

            // getConnectivityStatus reads the active network itself, so the callback keeps no state
            networkCallback = new ConnectivityManager.NetworkCallback();
            manager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        } catch (Exception e) {
            networkCallback = null;
        }
    }

    /**
     * Stops following connectivity changes; register() may follow them again.
     */
    public void unregister() {
        try {
            if (networkCallback != null)
                ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        } catch (Exception e) {
        }
        networkCallback = null;
    }

    /**
     * Reads the active network now: 1 for Wi-Fi, 2 for mobile, 3 for none (or when it can't be read).
     */
    public int getConnectivityStatus() {
        try {
            ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    int type = networkInfo.getType();
                    if (type == ConnectivityManager.TYPE_WIFI)
                        return TYPE_WIFI;
                    else if (type == ConnectivityManager.TYPE_MOBILE)
                        return TYPE_MOBILE;
                }
            }
        } catch (Exception e) {
        }
        return TYPE_NOT_CONNECTED;
    }
}
