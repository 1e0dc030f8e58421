/*
 * Holds a pushed device update in public fields filled from matching JSON keys: online state,
 * serial, mode, usage, power, light state, a Dimming object and a Data object.
 */
package com.bradavan.lamp.bean;

public class PushBean {

    /**
     * IsOnline : 0
     * DeviceSN : DL1703115300520002A88EAA
     * Eth0 : 1.0
     * Wifi : 0.3
     * Dimming : {}
     * WorkMode : Auto
     * Usage : 0.0
     * Power : 0
     * SID : 1
     * Light : Open
     * Data : {"SID":1,"Scene":4,"Time":1494922743}
     */

    public int IsOnline;
    public String DeviceSN;
    public String Eth0;
    public String Wifi;
    public DimmingBean Dimming;
    public String WorkMode;
    public double Usage;
    public int Power;
    public int SID;
    public String Light;

    public static class DimmingBean {
        /**
         * Starts at -1, so an empty Dimming object, as in the sample, reads as no scene instead of
         * scene 0.
         */
        public int Scene = -1;
        public String Mode;
        public double RGBA;
        public int Alpha;
    }
    public DataBean Data;

    public static class DataBean {
        public int SID;
        public int Scene;
        public int Time;
    }
}
