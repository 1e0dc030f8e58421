package com.bradavan.lamp.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The lamp's wake-up: its hour and minute, on (valid 1) or off, the scene, the weekdays and the
 * epoch seconds of the next start.
 */
public class WeakupBean implements Serializable {

    public int startH;
    public int startM;
    public int valid;
    public int scene;
    public long time;
    public long startTime;
    public ArrayList<String> week;

    public WeakupBean setValid(int valid) {
        this.valid = valid;
        return this;
    }

    public WeakupBean setScene(int scene) {
        this.scene = scene;
        return this;
    }

    public WeakupBean setTime(long time) {
        this.time = time;
        return this;
    }

    public WeakupBean setStartH(int startH) {
        this.startH = startH;
        return this;
    }

    public WeakupBean setStartM(int startM) {
        this.startM = startM;
        return this;
    }

    public WeakupBean setWeek(ArrayList<String> week) {
        this.week = week;
        return this;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
