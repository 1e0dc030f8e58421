package com.bradavan.lamp.wificonnect;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

/**
 * Joins the phone to a given Wi-Fi network, such as the lamp's own access point.
 */
public class WifiAutoConnectManager {

    public enum WifiCipherType {
        WIFICIPHER_WPA, WIFICIPHER_NOPASS
    }

    private final WifiManager wifiManager;

    public WifiAutoConnectManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * Blocks until the phone is on the network, for up to 10 s; true once joined.
     */
    public boolean connect(String ssid, String password, WifiCipherType type) {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipherType.WIFICIPHER_NOPASS) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + password + "\"";
        }
        int netId = wifiManager.addNetwork(config);
        if (netId == -1 || !wifiManager.enableNetwork(netId, true)) {
            return false;
        }
        wifiManager.reconnect();
        for (int i = 0; i < 20; i++) {
            if (config.SSID.equals(wifiManager.getConnectionInfo().getSSID())) {
                return true;
            }
            SystemClock.sleep(500);
        }
        return false;
    }
}
