/*
 * Holds a report summary: a URL string and three double totals, each read from the JSON key of the
 * same name through plain accessors.
 */
package com.bradavan.lamp.bean;

public class ReportGetAll {


    /**
     * URL : http://192.168.1.126/user/_report/getall
     * Total : 0.628374
     * LastWeek : 0.4
     * LastMonth : 0.1
     */

    private String URL;
    /**
     * A double keeps the sample 0.628374 to all six decimals, where a float keeps only about seven
     * significant digits.
     */
    private double Total;
    private double LastWeek;
    private double LastMonth;

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public double getTotal() {
        return Total;
    }

    public void setTotal(double Total) {
        this.Total = Total;
    }

    public double getLastWeek() {
        return LastWeek;
    }

    public void setLastWeek(double LastWeek) {
        this.LastWeek = LastWeek;
    }

    public double getLastMonth() {
        return LastMonth;
    }

    public void setLastMonth(double LastMonth) {
        this.LastMonth = LastMonth;
    }
}
