/*
 * Holds the same device status JSON as IcanDeviceStatus, but in public fields with no accessors,
 * so Gson fills them directly and callers read or assign them in place. There is no WIFI2.4G
 * field, so that key is skipped. Power is an int here, so a fractional Power value makes parsing
 * fail where IcanDeviceStatus would accept it.
 */
package com.bradavan.lamp.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class IcanDeviceStatusBean {

    public String WIFI5G;
    public String WorkMode;
    public int DatabaseOffset;
    public int BecSVer;
    public String IP;
    public int BecAc;
    public int SingleDiffErr;
    public int Temp;
    public int AC_V;
    public String WifiName;
    public ZigbeeBean Zigbee;
    /**
     * An int, unlike IcanDeviceStatus, so 907 parses but 907.5 throws a JsonSyntaxException.
     */
    public int Power;
    public int PowerFilter;
    public int DatabasePrice;
    public String Model;
    public String Firmware;
    public int Time;
    public int Timestamp;
    public int BumHVer;
    public int BecDc;
    public int UbootVer;
    public int BattPwr;
    public int CalcPolicy;
    public String DeviceSN;
    public int Fan;
    public int BMUComErr;
    public int Usage;
    /**
     * String, so a numeric value such as 14.21 arrives as its text.
     */
    public String AC;
    public int BecHTVer;
    public int BecHVer;
    public List<SocketBean> Socket;

    public static class ZigbeeBean {
        public String netAddr;
        public int DInMi;
        public int InDemand;
        public int pdmOccupancy;
        public int utc;
        public int MeEndPoint1;
        public int multiplier;
        public int STime;
        public int CommType0;
        public int version;
        public int ch;
        public int destAddr0;
        public int KEC;
        public String EXTPAN;
        public int currency;
        public int LQI;
        public String errorFlag;
        public float Price;
        public String CurSumDe;
        public String match;
        public int PricEndPoint0;
        public int priceDp;
        public int u32Price;
        public int MeDevType;
        public String NWKPAN;
        public float Sum;
        public int MetEndPoint0;
        public String destAddr1;
        public String install;
        public int divisor;
        public String SumFor;
        public int Status;
        public int MeDeviceType1;
        public String mac;
        public int PriEndPoint1;
        public int systemStatus;
        public int ComType1;
        public float Power;
        public int MetDevType0;
    }

    /**
     * Both numeric keys, 1 and 2, are mapped, so an element with either key fills the matching
     * field and leaves the other null.
     */
    public static class SocketBean {
        /**
         * 1 : 0
         * Mode : Min
         * 2 : 0
         */

        @SerializedName("1")
        public String value1;
        @SerializedName("2")
        public String value2;
        public String Mode;
    }
}
