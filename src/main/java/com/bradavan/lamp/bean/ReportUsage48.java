package com.bradavan.lamp.bean;

/**
 * Reply of app/report/usage48: the address of the 48-hour usage chart.
 */
public class ReportUsage48 {

    private String URL;

    public String getURL() {
        return URL;
    }
}
