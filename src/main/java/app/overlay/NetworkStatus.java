/*
 * Sorts a connectivity snapshot into four kinds; only connected Wi-Fi and mobile networks get
 * their own kind, and any other connected type is OTHER.
 */
package app.overlay;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public enum NetworkStatus {
    NONE, WIFI, MOBILE, OTHER;

    /**
     * A null or unconnected network is NONE.
     */
    public static NetworkStatus fromNetworkInfo(NetworkInfo n) {
        if (n == null || !n.isConnected()) return NONE;
        if (n.getType() == ConnectivityManager.TYPE_WIFI) return WIFI;
        if (n.getType() == ConnectivityManager.TYPE_MOBILE) return MOBILE;
        return OTHER;
    }
}
