/*
 * Carries the parameters of a usage report: device serial, report type, point count, time zone
 * text, and the app's platform and version, all as plain properties with getters and setters. No
 * value is validated, so any string or number stored is passed on unchanged.
 */
package com.bradavan.lamp.bean;

public class ReportUsage {

    /**
     * DevSn : DS001525D4EFE2AB300150010000A88EAA
     * ReportType : day
     * Points : 31
     * Timezone : 2017-06-29
     * AppPlatform : iOS
     * AppVersion : 1.0.12
     */

    private String DevSn;
    private String ReportType;
    /**
     * An int count, 31 in the sample; nothing here checks it against ReportType or limits its
     * range.
     */
    private int Points;
    private String Timezone;
    private String AppPlatform;
    private String AppVersion;

    public String getDevSn() {
        return DevSn;
    }

    public void setDevSn(String DevSn) {
        this.DevSn = DevSn;
    }

    public String getReportType() {
        return ReportType;
    }

    public void setReportType(String ReportType) {
        this.ReportType = ReportType;
    }

    public int getPoints() {
        return Points;
    }

    public void setPoints(int Points) {
        this.Points = Points;
    }

    public String getTimezone() {
        return Timezone;
    }

    public void setTimezone(String Timezone) {
        this.Timezone = Timezone;
    }

    public String getAppPlatform() {
        return AppPlatform;
    }

    public void setAppPlatform(String AppPlatform) {
        this.AppPlatform = AppPlatform;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String AppVersion) {
        this.AppVersion = AppVersion;
    }
}
