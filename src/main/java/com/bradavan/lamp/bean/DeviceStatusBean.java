/*
 * Flat status record for a device: firmware, network, power, usage, timing and temperature fields,
 * plus a nested dimming block giving mode, scene, colour and alpha.
 */
package com.bradavan.lamp.bean;

import com.google.gson.annotations.SerializedName;

public class DeviceStatusBean {

    public int UbootVer;
    public String Firmware;
    public String WorkMode;
    public String Light;
    public double Time;
    public double Usage;
    public int Power;
    public int PowerFilter;
    public String WifiName;
    /**
     * The JSON key "WIFI2.4G" contains a dot, so SerializedName maps it to a legal field name.
     */
    @SerializedName("WIFI2.4G")
    public String WIFI2_4G;
    public String Eth0;
    public String IP;
    public String DeviceSN;
    public DimmingBean Dimming;
    public int CalcPolicy;
    public String Wifi;
    public int DatabaseOffset;
    public int DatabasePrice;
    public int SID;
    public String Ac;
    public int SingleDiffErr;
    /**
     * An int timestamp, while Time here is a double.
     */
    public int Timestamp;
    public String Model;
    public int Temp;

    public static class DimmingBean {

        public String Mode;
        public int Scene;
        public int RGBA;
        public int Alpha;
    }
}
