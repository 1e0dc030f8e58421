/*
 * Request body for a device configuration update, filled only through setters; the class has no
 * getters, so nothing here reads the fields back.
 */
package com.bradavan.lamp.bean;

/**
 * Body of app/device/updatedeviceconfig; fields left unset stay null and out of the JSON.
 */
public class SetDeviceInfoBean {

    private String AppPlatform;
    private String AppVersion;
    private String DevSn;
    private String EPName;
    private String ECAccount;
    private String ECPassword;
    /**
     * Boxed Double so that an unset coordinate stays null instead of 0.0; the setters take a
     * primitive double and box it.
     */
    private Double Longitude;
    private Double Latitude;

    public void setAppPlatform(String AppPlatform) {
        this.AppPlatform = AppPlatform;
    }

    public void setAppVersion(String AppVersion) {
        this.AppVersion = AppVersion;
    }

    public void setDevSn(String DevSn) {
        this.DevSn = DevSn;
    }

    public void setEPName(String EPName) {
        this.EPName = EPName;
    }

    public void setECAccount(String ECAccount) {
        this.ECAccount = ECAccount;
    }

    public void setECPassword(String ECPassword) {
        this.ECPassword = ECPassword;
    }

    public void setLongitude(double Longitude) {
        this.Longitude = Longitude;
    }

    public void setLatitude(double Latitude) {
        this.Latitude = Latitude;
    }
}
