package com.bradavan.lamp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One timer of a schedule list: start and end (epoch seconds and hour/minute), the weekdays
 * ("0".."6", 0 = Sunday; [""] = once), whether it is on, and for charging its power label.
 */
public class TimeBean implements Serializable {

    public long startTime;
    public long endTime;
    public int startH;
    public int startM;
    public int endH;
    public int endM;
    public int ID;
    public int position;
    public ArrayList<String> week;
    /**
     * The timer's switch; a timer made in AddTimeActivity is sent on (Valid 1), so it starts on.
     */
    public boolean is = true;
    public String power;

    public TimeBean() {
    }

    public TimeBean setStartH(int startH) {
        this.startH = startH;
        return this;
    }

    public TimeBean setStartM(int startM) {
        this.startM = startM;
        return this;
    }

    public TimeBean setEndH(int endH) {
        this.endH = endH;
        return this;
    }

    public TimeBean setEndM(int endM) {
        this.endM = endM;
        return this;
    }

    public TimeBean setIs(boolean is) {
        this.is = is;
        return this;
    }

    public TimeBean setWeek(ArrayList<String> week) {
        this.week = week;
        return this;
    }

    public TimeBean setID(int ID) {
        this.ID = ID;
        return this;
    }

    public TimeBean setPower(String power) {
        this.power = power;
        return this;
    }

    public TimeBean setPosition(int position) {
        this.position = position;
        return this;
    }
}
