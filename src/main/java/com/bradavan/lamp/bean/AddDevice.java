/*
 * Mutable holder for a device serial number, its longitude and latitude, an integer timezone, and
 * the app's platform and version. Every field is private and set through a plain setter that does
 * no validation.
 */
package com.bradavan.lamp.bean;

public class AddDevice {
    private String DevSn;
    private double Longitude;
    private double Latitude;
    /**
     * Stored as an int, so a timezone value cannot carry a fractional part.
     */
    private int Timezone;
    private String AppPlatform;
    private String AppVersion;

    public String getDevSn() {
        return DevSn;
    }

    public void setDevSn(String devSn) {
        DevSn = devSn;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public int getTimezone() {
        return Timezone;
    }

    public void setTimezone(int timezone) {
        Timezone = timezone;
    }

    public String getAppPlatform() {
        return AppPlatform;
    }

    public void setAppPlatform(String appPlatform) {
        AppPlatform = appPlatform;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String appVersion) {
        AppVersion = appVersion;
    }
}
