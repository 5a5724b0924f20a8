package com.solrevia.prez.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionManager {
	
    private static ConnectionManager _instance;
    private static Context context;

    /**
     * Each call replaces the shared context, so isConnected always uses the context from the most
     * recent call.
     */
    public static ConnectionManager getInstance(Context c) {
        context = c;
        if (null == _instance) {
            _instance = new ConnectionManager();
        }
        return _instance;
    }

    /** Checks whether the mobile or the wifi network is connected.
     * @return true if one of them is connected
     */
    public boolean isConnected() {
        ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Other network types are not counted as connected.
        NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return ((mobile != null && mobile.isConnected()) || (wifi != null && wifi.isConnected()));
    }

}
