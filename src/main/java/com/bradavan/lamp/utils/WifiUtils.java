/*
 * Reads Wi-Fi state: the current network's SSID, and whether the Wi-Fi network is connected.
 */
package com.bradavan.lamp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

public class WifiUtils {

    /**
     * The SSID the phone is on, without the quotes WifiInfo puts around it.
     */
    public static String getWifiSSID(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wm.getConnectionInfo().getSSID();
        // For example, "\"Home\"" becomes Home; a lone quote or an unquoted value is returned
        // unchanged.
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks about Wi-Fi alone, so an active mobile connection still gives false.
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }
}
