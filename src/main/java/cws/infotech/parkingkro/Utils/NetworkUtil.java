package cws.infotech.parkingkro.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cws.infotech.parkingkro.config.MyApplication;

/**
 * Connectivity check for HttpRestImpl, which calls it before every request. It uses the
 * application context, so it needs no Context argument.
 */
public class NetworkUtil {

    /**
     * True when the active network is connected. Without an application instance or a
     * ConnectivityManager it answers false.
     */
    public static boolean isConnected() {
        MyApplication application = MyApplication.Companion.getApplicationInstance();
        if (application == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
