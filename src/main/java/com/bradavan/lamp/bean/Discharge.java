/*
 * Holds a message type, a device serial number and a long time, each behind a plain getter and
 * setter with no checks.
 */
package com.bradavan.lamp.bean;

public class Discharge {
    private String MsgType;
    private String DeviceSn;
    private long Time;

    public String getMsgType() {
        return MsgType;
    }

    public void setMsgType(String msgType) {
        MsgType = msgType;
    }

    public String getDeviceSn() {
        return DeviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        DeviceSn = deviceSn;
    }

    public long getTime() {
        return Time;
    }

    public void setTime(long time) {
        Time = time;
    }
}
