package com.brinero.sharedpos.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network checks use the active network reported by ConnectivityManager; a missing service or no
 * active network gives false.
 */
public class InternetConnection{

    /**
     * Checks whether the active network is a Wi-Fi or mobile connection.
     *
     * @param context context
     * @return true if the active network is Wi-Fi or mobile, false otherwise
     */
    public static boolean checkConnection(final Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo;
        if (connMgr != null) {
            activeInfo = connMgr.getActiveNetworkInfo();
            if (activeInfo != null) {
                // Only the type is tested, not the connected state, so other types such as
                // ethernet return false.
                if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    return true;
                else return activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        }
        return false;
    }

    /**
     * Unlike checkConnection, any network type counts, but it must report itself connected.
     */
    public static boolean isConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        }
        return false;
    }
}
