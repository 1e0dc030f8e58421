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
    /** On or off; a new timer is on (the screens send it with Valid 1). */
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

    /** The on flag and times alone, kept by a switch toggle so that a refused one can restore them. */
    public TimeBean copyState() {
        TimeBean state = new TimeBean().setIs(is);
        state.startTime = startTime;
        state.endTime = endTime;
        return state;
    }

    /** Puts back the on flag and times of a copyState. */
    public void restore(TimeBean state) {
        is = state.is;
        startTime = state.startTime;
        endTime = state.endTime;
    }
}
